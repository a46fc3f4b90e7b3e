/*
 * Stand-in for the ad server: server.example/index.php (com.syrino.util.TpServiceSetting.BASE_SERVER_ADDRESS).
 * - CMDID=1, the ad config update check (TpRequestInfo: MID, CID, VID, AID, IMSI, IMEI, SMSC, NetworkType,
 *   ConfigVersion, AdDataVersion, Gamedata). The ad pack is the first *.zip (by name) in
 *   <folder>/server.example/ads/, holding Config.xml, AdData.xml and the pictures AdData.xml names. No pack
 *   there: "5" (no ads). The pack's versions (Config.xml <ConfigVersion>, AdData.xml <AdDataVersion>) equal the
 *   client's: "2" (current). Else "1#http://server.example/ads/<pack>?name=ads/<pack>&size=<bytes>#": the pack
 *   url, then the separator that closes the item (the client reads the answer line with its line end).
 * - CMDID=2, the ad statistics post (AdStatisticsMgr.build_post_string: MID, CID, VID, GameID, AID, ROM, ADV,
 *   LOC, IMSI, IMEI, AdData=<id>,<shows>,<clicks>@...): the line is appended to <folder>/server.example/stat.txt,
 *   answered "1".
 */
package stubserver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AdApi {
	public static void register(StubServer s) {
		s.handle("server.example/index.php", AdApi::index);
	}

	public static String index(StubServer server, String host, Map<String, String> params) throws IOException {
		if ("2".equals(params.get("CMDID"))) {
			try (Writer out = new FileWriter(server.file(host, "stat.txt"), StandardCharsets.UTF_8, true)) {
				out.write("MID=" + params.get("MID") + "&AID=" + params.get("AID") + "&AdData=" + params.get("AdData") + "\n");
			}
			return "1";
		}
		if (!"1".equals(params.get("CMDID"))) {
			return null;
		}
		File[] packs = server.file(host, "ads").listFiles((dir, name) -> name.endsWith(".zip"));
		if (packs == null || packs.length == 0) {
			return "5";
		}
		Arrays.sort(packs);
		File pack = packs[0];
		try (ZipFile zip = new ZipFile(pack)) {
			if (version(zip, "Config.xml", "ConfigVersion").equals(params.get("ConfigVersion"))
					&& version(zip, "AdData.xml", "AdDataVersion").equals(params.get("AdDataVersion"))) {
				return "2";
			}
		}
		String name = "ads/" + pack.getName();
		return "1#http://" + host + "/" + name + "?name=" + name + "&size=" + pack.length() + "#";
	}

	/** The number in <tag> of the pack's file, "" when absent. */
	private static String version(ZipFile zip, String file, String tag) throws IOException {
		ZipEntry entry = zip.getEntry(file);
		if (entry == null) {
			return "";
		}
		try (InputStream in = zip.getInputStream(entry)) {
			Matcher m = Pattern.compile("<" + tag + ">\\s*(\\d+)\\s*</" + tag + ">")
					.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			return m.find() ? m.group(1) : "";
		}
	}
}
