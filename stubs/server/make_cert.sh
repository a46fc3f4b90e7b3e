#!/usr/bin/env bash
# Stand-in for the pay hosts' real certificate: a self-signed one for the https stand-in server,
# and a trust store holding it for the client (-Djavax.net.ssl.trustStore). Made once per build folder.
set -e
dir=$1
mkdir -p "$dir"
[ -f "$dir/server.jks" ] && exit 0
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.payhost.example" \
	-ext "SAN=dns:api.payhost.example,dns:api.shop-backend.example" -keystore "$dir/server.jks" -storepass changeit -keypass changeit -noprompt
keytool -exportcert -alias stub -keystore "$dir/server.jks" -storepass changeit -file "$dir/server.cer"
keytool -importcert -alias stub -file "$dir/server.cer" -keystore "$dir/truststore.jks" -storepass changeit -noprompt
