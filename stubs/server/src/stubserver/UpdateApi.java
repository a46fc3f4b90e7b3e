/*
 * Stand-in for the game's update server: updates.example/resapi.php, the launcher's update check
 * (com.melvarex.DownloadUtils, asked with platform, appid, appver and resver). It answers in JSON
 * from the real files in <folder>/updates.example/, which the stand-in also serves for download:
 * - "apk": the newest <name>_<version>.apk there whose version is above appver (url and true size);
 * - "res": the resource packs, every *.zip there (url, name, true size, and in "sub" the unpacked
 *   size of each file in it), when the resource version differs from resver. The resource version
 *   is the text of the res_version.txt one pack carries (it unpacks beside the game's res/ and so
 *   marks the card current); that pack is listed last. No pack carries it: no packs to fetch.
 * No updates.example folder: no answer (404).
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UpdateApi {
	private static final Pattern APK = Pattern.compile(".*_(\\d+(\\.\\d+)*)\\.apk");

	public static void register(StubServer s) {
		s.handle("updates.example/resapi.php", UpdateApi::resapi);
	}

	static String resapi(StubServer server, String host, Map<String, String> params) throws IOException {
		File[] files = new File(server.root, host).listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files);
		StringBuilder answer = new StringBuilder("{");
		File apk = null;
		String version = params.getOrDefault("appver", "0");
		for (File f : files) {
			Matcher m = APK.matcher(f.getName());
			if (f.isFile() && m.matches() && newer(m.group(1), version)) {
				apk = f;
				version = m.group(1);
			}
		}
		if (apk != null) {
			answer.append("\"apk\":{\"url\":\"http://").append(host).append('/').append(apk.getName())
					.append("\",\"size\":").append(apk.length()).append("},");
		}
		StringBuilder packs = new StringBuilder();
		String last = null, resver = null;
		for (File f : files) {
			if (!f.isFile() || !f.getName().endsWith(".zip")) {
				continue;
			}
			StringBuilder sub = new StringBuilder();
			String packVersion = null;
			try (ZipFile zip = new ZipFile(f)) {
				for (ZipEntry e : Collections.list(zip.entries())) {
					if (!e.isDirectory()) {
						sub.append(sub.length() == 0 ? "" : ",").append(e.getSize());
					}
					if (e.getName().equals("res_version.txt")) {
						packVersion = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).trim();
					}
				}
			}
			String pack = "{\"name\":\"" + f.getName() + "\",\"url\":\"http://" + host + "/" + f.getName() + "\",\"size\":"
					+ f.length() + ",\"sub\":[" + sub + "]}";
			if (packVersion != null) {
				resver = packVersion;
				last = pack;
			} else {
				packs.append(pack).append(',');
			}
		}
		answer.append("\"res\":[");
		if (resver != null && !resver.equals(params.get("resver"))) {
			answer.append(packs).append(last);
		}
		return answer.append("]}").toString();
	}

	/** Whether dotted version a is above b (2.10 is above 2.9). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}
}
