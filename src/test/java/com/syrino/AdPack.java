/*
 * Builds a small ad pack for the tests as a map from file name to bytes: a Config.xml, an
 * AdData.xml with banner, notice, popup and browser records, and two pictures read from the
 * project's drawable folder. The records nest child records built by popup and browser. writeTo
 * lays these files out in a directory, and zip packs them into a zip file. Both take the version
 * written into ConfigVersion and AdDataVersion. The drawable paths are relative, so the tests must
 * run with the project root as the working directory.
 */
package com.syrino;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An ad pack as the ad server hands it out: Config.xml, AdData.xml and the pictures it names. */
public class AdPack {
	/**
	 * Banner 11 has ClickTimes 1 and carries popup 12 (clicks 0, action 0, no child) as its child
	 * record; TpConfigTest reuses this string as the first banner of its own file.
	 */
	public static final String BANNER = "<BannerData><AdId>11</AdId><AdSource>1</AdSource><ShowWeights>5</ShowWeights>"
			+ "<EnableClose>1</EnableClose><ShowType>2</ShowType><ClickTimes>1</ClickTimes><PicPath>banner.png</PicPath>"
			+ "<action>1</action>" + popup(12, 0, 0, "") + "</BannerData>";

	/**
	 * child is pasted raw before the closing tag, so it must already be well-formed XML or the
	 * empty string.
	 */
	public static String popup(int id, int clicks, int action, String child) {
		return "<PopupData><AdId>" + id + "</AdId><ShowWeights>1</ShowWeights><PicPath>popup.png</PicPath><ShowType>1</ShowType>"
				+ "<WindowType>2</WindowType><ClickTimes>" + clicks + "</ClickTimes><action>" + action + "</action>" + child + "</PopupData>";
	}

	/**
	 * url is inserted without escaping, so it must not contain XML special characters such as & or
	 * <.
	 */
	public static String browser(int id, String url) {
		return "<BrowserData><AdId>" + id + "</AdId><ShowWeights>1</ShowWeights><ShowType>1</ShowType><ClickTimes>0</ClickTimes>"
				+ "<BrowserType>1</BrowserType><Url>" + url + "</Url></BrowserData>";
	}

	/**
	 * A LinkedHashMap keeps insertion order, so both the directory and the zip get Config.xml,
	 * AdData.xml, banner.png and popup.png in that order; version 3 writes 3 into both version
	 * elements.
	 */
	private static Map<String, byte[]> files(int version) throws Exception {
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		files.put("Config.xml", ("<root><ConfigVersion>" + version + "</ConfigVersion></root>").getBytes("UTF-8"));
		// The notice's PicPath holds a title and a text split by #p#, which TpServiceTest expects
		// back as the notification's title and text; popup 31 has ClickTimes 1 and action 2, with
		// browser 32 as its child.
		files.put("AdData.xml", ("<root><AdDataVersion>" + version + "</AdDataVersion><BannerDataSection>" + BANNER
				+ "</BannerDataSection><NotifacationDataSection><NotifacationData><AdId>21</AdId><ShowWeights>1</ShowWeights>"
				+ "<ClickTimes>0</ClickTimes><PicPath>新服开启#p#点击领取礼包</PicPath><action>2</action>"
				+ browser(22, "http://server.example/gift.html") + "</NotifacationData></NotifacationDataSection><PopupDataSection>"
				+ popup(31, 1, 2, browser(32, "http://server.example/popup.html")) + "</PopupDataSection><BrowserDataSection>"
				+ browser(41, "http://server.example/ad.html") + "</BrowserDataSection></root>").getBytes("UTF-8"));
		// Files.readAllBytes throws if the picture is missing, which fails whichever test builds
		// the pack.
		files.put("banner.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
		files.put("popup.png", Files.readAllBytes(Paths.get("src/main/res/drawable/close.png")));
		return files;
	}

	/** Writes the pack's files into dir. */
	public static void writeTo(File dir, int version) throws Exception {
		// The result of mkdirs is ignored, so an existing directory is fine; files of the same
		// name are overwritten by Files.write.
		dir.mkdirs();
		for (Map.Entry<String, byte[]> f : files(version).entrySet()) {
			Files.write(new File(dir, f.getKey()).toPath(), f.getValue());
		}
	}

	/** The pack as a zip file. */
	public static void zip(File zip, int version) throws Exception {
		// getParentFile returns null for a bare file name, so the zip path must include a parent
		// directory.
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (Map.Entry<String, byte[]> f : files(version).entrySet()) {
			out.putNextEntry(new ZipEntry(f.getKey()));
			out.write(f.getValue());
		}
		// close finishes the last entry and writes the zip's central directory; if the loop
		// throws, the stream is left open.
		out.close();
	}
}
