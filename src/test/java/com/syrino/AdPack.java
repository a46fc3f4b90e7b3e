package com.syrino;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An ad pack as the ad server hands it out: Config.xml, AdData.xml and the pictures it names. */
public class AdPack {
	public static final String BANNER = "<BannerData><AdId>11</AdId><AdSource>1</AdSource><ShowWeights>5</ShowWeights>"
			+ "<EnableClose>1</EnableClose><ShowType>2</ShowType><ClickTimes>1</ClickTimes><PicPath>banner.png</PicPath>"
			+ "<action>1</action>" + popup(12, 0, 0, "") + "</BannerData>";
	public static final String NOTICE = "<NotifacationData><AdId>21</AdId><ShowWeights>1</ShowWeights><ClickTimes>0</ClickTimes>"
			+ "<PicPath>新服开启#p#点击领取礼包</PicPath><action>2</action>" + browser(22, "http://server.example/gift.html")
			+ "</NotifacationData>";

	public static String popup(int id, int clicks, int action, String child) {
		return "<PopupData><AdId>" + id + "</AdId><ShowWeights>1</ShowWeights><PicPath>popup.png</PicPath><ShowType>1</ShowType>"
				+ "<WindowType>2</WindowType><ClickTimes>" + clicks + "</ClickTimes><action>" + action + "</action>" + child + "</PopupData>";
	}

	public static String browser(int id, String url) {
		return "<BrowserData><AdId>" + id + "</AdId><ShowWeights>1</ShowWeights><ShowType>1</ShowType><ClickTimes>0</ClickTimes>"
				+ "<BrowserType>1</BrowserType><Url>" + url + "</Url></BrowserData>";
	}

	public static String adData(int version) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><AdDataVersion>" + version + "</AdDataVersion>"
				+ "<BannerDataSection>" + BANNER + "</BannerDataSection><NotifacationDataSection>" + NOTICE
				+ "</NotifacationDataSection><PopupDataSection>" + popup(31, 1, 2, browser(32, "http://server.example/popup.html"))
				+ "</PopupDataSection><BrowserDataSection>" + browser(41, "http://server.example/ad.html") + "</BrowserDataSection></root>";
	}

	public static String config(int version) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><ConfigVersion>" + version + "</ConfigVersion></root>";
	}

	/** Writes the pack's files into dir. */
	public static void writeTo(File dir, int version) throws Exception {
		dir.mkdirs();
		Files.write(new File(dir, "Config.xml").toPath(), config(version).getBytes("UTF-8"));
		Files.write(new File(dir, "AdData.xml").toPath(), adData(version).getBytes("UTF-8"));
		Files.copy(Paths.get("src/main/res/drawable/icon.png"), new File(dir, "banner.png").toPath());
		Files.copy(Paths.get("src/main/res/drawable/close.png"), new File(dir, "popup.png").toPath());
	}

	/** Zips the pack's files as zip. */
	public static void zip(File zip, int version) throws Exception {
		File dir = Files.createTempDirectory("pack").toFile();
		writeTo(dir, version);
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (File f : dir.listFiles()) {
			out.putNextEntry(new ZipEntry(f.getName()));
			out.write(Files.readAllBytes(f.toPath()));
		}
		out.close();
	}
}
