/*
 * Checks how TpAdDataConfig and TpGlobalConfig read their XML files, written into a temporary
 * folder. The ad data test checks that nested records are kept, incomplete ones dropped, empty or
 * absent sections read as null, and that errors come back as -1 or -2. The global config test
 * checks that out-of-range values are raised and absent ones defaulted. The date test formats
 * parsed dates back to the same digits.
 */
package com.syrino.util;

import static org.junit.Assert.*;

import com.syrino.AdPack;
import com.syrino.ixvanor.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad config (AdData.xml, Config.xml) read through libtt3_utils. */
@RunWith(RobolectricTestRunner.class)
public class TpConfigTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String write(String name, String xml) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		return f.getPath();
	}

	@Test
	public void adDataReadsRecordsWithTheirChildrenAndSkipsIncompleteOnes() throws Exception {
		TpAppConfig.setContext(RuntimeEnvironment.getApplication());
		// Banner 11 comes from AdPack, banner 13 has a popup with action 3 carrying an app name
		// and Url, and banner 15 has no PicPath or other fields and is dropped as incomplete,
		// leaving two records.
		String banners = AdPack.BANNER
				+ "<BannerData><AdId>13</AdId><AdSource>1</AdSource><ShowWeights>1</ShowWeights><EnableClose>2</EnableClose>"
				+ "<ShowType>2</ShowType><ClickTimes>0</ClickTimes><PicPath>b.png</PicPath><action>1</action>"
				+ AdPack.popup(14, 0, 3, "<AppName>com.example.other</AppName><Url>http://server.example/o.apk</Url>")
				+ "</BannerData><BannerData><AdId>15</AdId><ShowWeights>1</ShowWeights><action>0</action></BannerData>";
		TpAdDataConfig cfg = new TpAdDataConfig();
		// load_data returns 1 on success; here the notice section is empty and the popup section
		// is absent.
		assertEquals(1, cfg.load_data(write("AdData.xml", "<root><AdDataVersion>4</AdDataVersion><BannerDataSection>" + banners
				+ "</BannerDataSection><NotifacationDataSection/><BrowserDataSection>" + AdPack.browser(41, "http://a/")
				+ "</BrowserDataSection></root>")));
		assertEquals(4, cfg.getAd_data_version());
		ArrayList<BaseAdData> list = cfg.getBanner_data();
		assertEquals(2, list.size());
		// PicPath comes back prefixed with CONFIG_PATH.
		assertEquals(TpServiceSetting.CONFIG_PATH + "banner.png", ((BannerData) list.get(0)).PicPath);
		assertEquals(12, list.get(0).ChildAdData.AdId);
		// Popup 12 has action 0, so it has no child.
		assertNull(list.get(0).ChildAdData.ChildAdData);
		// a popup child's action 3 takes the app from the popup's own node
		assertEquals("com.example.other", ((OpenAppData) list.get(1).ChildAdData.ChildAdData).AppName);
		// Empty and absent sections both read as null, not as empty lists.
		assertNull(cfg.getNotice_data());
		assertNull(cfg.getPopup_data());
		assertEquals("http://a/", ((BrowserData) cfg.getBrowser_data().get(0)).Url);
		// a section the reader needs is missing, the file is broken or absent
		assertEquals(-1, cfg.load_data(write("a.xml", "<root><AdDataVersion>4</AdDataVersion></root>")));
		assertNull(cfg.getBanner_data());
		assertEquals(-2, cfg.load_data(write("b.xml", "<root>")));
		assertEquals(-1, cfg.load_data(tmp.getRoot() + "/none.xml"));
	}

	@Test
	public void configDatesKeepTheirYearAndMonth() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHH");
		// Formatting the parsed date with yyyyMMddHH gives back the input, so year and month are
		// kept.
		assertEquals("2024121510", f.format(TpAdDataConfig.parse_date("2024121510")));
		assertEquals("2025030109", f.format(TpAdDataConfig.parse_date_exception("2025030109")));
	}

	@Test
	public void globalConfigKeepsDefaultsAndMinimums() throws Exception {
		TpGlobalConfig g = new TpGlobalConfig();
		assertEquals(1, g.load_data(write("Config.xml", "<root><ConfigVersion>-4</ConfigVersion><hour>60</hour>"
				+ "<BannerPosition><x>0</x><y>5</y><width>320</width><height>48</height><SwitchTime>10</SwitchTime></BannerPosition>"
				+ "<NotificationOption><running>1</running><AutoCancel>0</AutoCancel><PushRule>2</PushRule><time>12</time>"
				+ "</NotificationOption><PopupOption><PopRule>1</PopRule><time>9</time><time>21</time></PopupOption>"
				+ "<BrowserOption><PopRule>2</PopRule></BrowserOption></root>")));
		// The negative version -4 is raised to 0.
		assertEquals(0, g.getConfig_version());
		assertEquals(60, g.getRequest_update_interval());
		// Absent from the file, the statistics interval defaults to 6 days in minutes: 6 × 24 × 60
		// = 8640.
		assertEquals(6 * 24 * 60, g.getPostStatisticsInterval());
		// A SwitchTime of 10 is raised to the minimum of 30.
		assertEquals(30, g.getBanner_cfg().switch_time);
		assertEquals(30, g.getNotification_cfg().time);
		// Both popup time elements are kept, in file order.
		assertArrayEquals(new int[] { 9, 21 }, g.getPopup_option().time);
		assertEquals(2, g.getBrowser_option().pop_rule);
		// BrowserOption has no hour element, so hour takes its default of 30.
		assertEquals(30, g.getBrowser_option().hour);
	}
}
