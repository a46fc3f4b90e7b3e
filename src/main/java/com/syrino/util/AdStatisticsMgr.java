/*
 * Counts how many times each ad is shown and clicked, keyed by ad id, in one shared instance, and
 * turns those counts into a request URL that DownloadInstall sends from a background thread. The
 * static count_show_times and count_click_times entry points bump the counters and set
 * is_need_save_data. A click on an app-opening ad also starts a DownloadInstall thread that
 * launches or fetches the app. After a failed post the counters go to SharedPreferences, and after
 * a successful one they are reset in place; the old_ methods read and write an older XML file
 * layout.
 */
package com.syrino.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Xml;

import com.jalvalia.zsTP.GameGlobalVar;
import com.syrino.ixvanor.BaseAdData;
import com.syrino.ixvanor.OpenAppData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.xmlpull.v1.XmlSerializer;

@SuppressLint("UseSparseArrays")
public final class AdStatisticsMgr {
	/**
	 * Used only by old_load_ad_statistics and old_save_ad_statistics; a ".bak" sibling holds the
	 * previous copy while a save runs.
	 */
	private static final String AD_STAT_FILE = TpServiceSetting.DATA_PATH
	    + "AdStat.xml";
	/**
	 * Lazily created by getASMgr, through which every static entry point and DownloadInstall reach
	 * the counters.
	 */
	private static AdStatisticsMgr me = null;

	// 统计信息--点击次数信息
	private final Map<Integer, AdStatistics> m_statistics_info = new HashMap<Integer, AdStatistics>();
	/**
	 * Its fields fill the AID, ROM, ADV, LOC, IMSI and IMEI parameters of the post URL.
	 */
	private final TpBaseClientInfo m_base_info = new TpBaseClientInfo();
	/**
	 * Only the XML methods touch these; a failed XML load sets both back to empty.
	 */
	private String m_stat_begin_time = "";
	private String m_stat_end_time = "";
	/**
	 * Set when a show or click is counted or a post fails, cleared after a successful post;
	 * old_save_ad_statistics writes the counters only while it is true.
	 */
	public boolean is_need_save_data;

	/**
	 * Resets each entry through reset_statistics but keeps the entries, so the set of ad ids in
	 * the map never shrinks.
	 */
	public void reset_ad_statistics() {
		Iterator<Entry<Integer, AdStatistics>> iter = m_statistics_info.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<Integer, AdStatistics> entry = iter.next();
			AdStatistics value = entry.getValue();
			value.reset_statistics();
		}
	}

	public boolean load_ad_statistics() {
		return true;
	}

	/**
	 * Counters are loaded only when save_data is "1", and ad_id_count says how many indexed
	 * records to read. Loaded entries replace entries with the same id. Returns true once the file
	 * opened and parsed, even when save_data was "0"; on failure both time strings are cleared and
	 * false is returned, while entries already put stay in the map.
	 */
	public boolean old_load_ad_statistics() {
		boolean ok = false;

		TpUtilXml xml = new TpUtilXml();
		try {
			// A missing or unreadable file takes the same catch path as a parse error.
			if (!xml.open(AD_STAT_FILE)) {
				throw new Exception();
			}

			xml.set_context_ex("root/0/");
			StringBuilder sb = new StringBuilder();
			if (xml.get_string("save_data", 0, sb) && "1".equals(sb.toString())) {
				m_stat_begin_time = xml.get_string_ex("begin_stat_time", 0);
				m_stat_end_time = xml.get_string_ex("end_stat_time", 0);
				int m_ad_id_count = xml.get_int_ex("ad_id_count", 0);

				// The index i picks the i-th ad_id, show_time and click_time inside the one
				// section, so those three tags at the same index form one record.
				xml.set_context_ex("root/0/stat_info_section/0/");
				for (int i = 0; i < m_ad_id_count; i++) {
					AdStatistics adsi = new AdStatistics(xml.get_int_ex("ad_id", i));
					adsi.set_show_time(xml.get_int_ex("show_time", i));
					adsi.set_click_time(xml.get_int_ex("click_time", i));
					m_statistics_info.put(adsi.get_ad_id(), adsi);
				}
			}
			ok = true;
		} catch (Exception e) {
			m_stat_begin_time = "";
			m_stat_end_time = "";
			EasyLog.dOut("error load saved ad statistics file!\n");
			e.printStackTrace();
		}

		return ok;
	}

	/**
	 * Writes HaveAdStat, BufferAdCount and, per ad id, two long keys suffixed with the id: for ad
	 * 7, "aids7" gets the click count and "aidc7" the show count. It does not look at
	 * is_need_save_data.
	 */
	public boolean save_ad_statistics() {
		boolean saved = false;
		SharedPreferences sp = TpAppConfig.getContext().getSharedPreferences("Teamtop3Rowan",
		    Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (m_statistics_info.size() > 0) {
			editor.putBoolean("HaveAdStat", true);
			editor.putInt("BufferAdCount", m_statistics_info.size());
			Iterator<Entry<Integer, AdStatistics>> iter = m_statistics_info.entrySet()
			    .iterator();
			while (iter.hasNext()) {
				Entry<Integer, AdStatistics> entry = iter.next();
				AdStatistics adsi = entry.getValue();
				editor.putLong("aids" + adsi.get_ad_id(), adsi.get_click_time());
				editor.putLong("aidc" + adsi.get_ad_id(), adsi.get_show_time());
			}
		} else {
			editor.putBoolean("HaveAdStat", false);
			editor.putInt("BufferAdCount", 0);
		}
		// commit writes synchronously and returns whether the write succeeded.
		saved = editor.commit();
		return saved;
	}

	/**
	 * The previous file is renamed to ".bak" before writing and renamed back if writing fails.
	 * With is_need_save_data false only save_data "0" is written, which old_load_ad_statistics
	 * reads as no data.
	 */
	public boolean old_save_ad_statistics() {
		boolean res = false;

		BufferedWriter writer = null;
		File xmlFile = new File(AD_STAT_FILE);
		File backupFile = new File(AD_STAT_FILE + ".bak");

		if (xmlFile.exists()) {
			// If the current file cannot be moved aside nothing is written, so it is never
			// overwritten without a backup.
			if (!xmlFile.renameTo(backupFile)) {
				EasyLog.wtfOut("备份文stat.xml文件失败");
				return false;
			}
		}

		try {
			File data_dir = new File(TpServiceSetting.DATA_PATH);
			data_dir.mkdirs();
			if (!data_dir.exists() && !data_dir.mkdirs()) {
				EasyLog.wtfOut("fatal error, mkdirs data for stat.xml error");
			}
			FileOutputStream outStream = new FileOutputStream(xmlFile);
			OutputStreamWriter outStreamWriter = new OutputStreamWriter(outStream,
			    "UTF-8");
			writer = new BufferedWriter(outStreamWriter);

			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "root");
			serializer.startTag("", "save_data");
			if (is_need_save_data) {
				serializer.text("1");
			} else {
				serializer.text("0");
			}
			serializer.endTag("", "save_data");
			if (is_need_save_data) {
				serializer.startTag("", "begin_stat_time");
				serializer.text(m_stat_begin_time);
				serializer.endTag("", "begin_stat_time");
				serializer.startTag("", "end_stat_time");
				serializer.text(m_stat_end_time);
				serializer.endTag("", "end_stat_time");
				serializer.startTag("", "ad_id_count");
				// Written ahead of the records so the loader knows how many indexed tags to read.
				serializer.text(m_statistics_info.size() + "");
				serializer.endTag("", "ad_id_count");

				// With no entries the section is left out; ad_id_count is then 0 and the loader's
				// loop does not run.
				if (m_statistics_info.size() > 0) {
					serializer.startTag("", "stat_info_section");
					Iterator<Entry<Integer, AdStatistics>> iter = m_statistics_info
					    .entrySet().iterator();
					while (iter.hasNext()) {
						Entry<Integer, AdStatistics> entry = iter.next();
						AdStatistics adsi = entry.getValue();
						serializer.startTag("", "ad_id");
						serializer.text(adsi.get_ad_id() + "");
						serializer.endTag("", "ad_id");
						serializer.startTag("", "show_time");
						serializer.text(adsi.get_show_time() + "");
						serializer.endTag("", "show_time");
						serializer.startTag("", "click_time");
						serializer.text(adsi.get_click_time() + "");
						serializer.endTag("", "click_time");
					}
					serializer.endTag("", "stat_info_section");
				}
			}

			serializer.endTag("", "root");
			serializer.endDocument();
			res = true;
		} catch (Exception e) {
			EasyLog.dOut("write adstat.xml exception!");
			e.printStackTrace();
			res = false;
		} finally {
			try {
				if (writer != null)
					writer.close();
				// Only a failed write restores the backup; after success the ".bak" copy stays on
				// disk.
				if (!res) {
					EasyLog.dOut("恢复旧版的文件");
					backupFile.renameTo(xmlFile);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * False for an empty map or when every entry has zero shows and zero clicks, which makes
	 * build_post_string return null.
	 */
	protected boolean have_valid_stat() {

		if (!m_statistics_info.isEmpty()) {
			Iterator<Entry<Integer, AdStatistics>> iter = m_statistics_info.entrySet()
			    .iterator();
			while (iter.hasNext()) {
				AdStatistics ads = iter.next().getValue();
				if (ads.get_click_time() != 0 || ads.get_show_time() != 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds a GET URL: base address, CMDID=2, client ids, device fields, then AdData as
	 * id,shows,clicks records joined by '@'. For ad 5 (3 shows, 1 click) and ad 9 (0 shows, 2
	 * clicks) AdData reads 5,3,1@9,0,2, in HashMap iteration order. Returns null when
	 * have_valid_stat is false.
	 */
	protected String build_post_string() {
		String s = null;
		if (have_valid_stat()) {
			StringBuilder result = new StringBuilder();
			result.append(TpServiceSetting.BASE_SERVER_ADDRESS);
			result.append("?CMDID=2");
			result.append("&MID=" + TpBaseClientInfo.mid);
			result.append("&CID=" + TpBaseClientInfo.cid);
			result.append("&VID=" + TpBaseClientInfo.sdk_version_id);
			result.append("&GameID=");
			result.append("&AID=" + m_base_info.android_id);
			result.append("&ROM=" + m_base_info.rom);
			result.append("&ADV=" + m_base_info.android_version);
			result.append("&LOC=" + m_base_info.location);
			result.append("&IMSI=" + m_base_info.imsi);
			result.append("&IMEI=" + m_base_info.imei);
			result.append("&AdData=");
			if (m_statistics_info.size() > 0) {
				Iterator<Entry<Integer, AdStatistics>> iter = m_statistics_info
				    .entrySet().iterator();
				while (iter.hasNext()) {
					AdStatistics ads = iter.next().getValue();
					result.append(String.valueOf(ads.get_ad_id()));
					result.append(',');
					result.append(String.valueOf(ads.get_show_time()));
					result.append(',');
					result.append(String.valueOf(ads.get_click_time()));
					result.append('@');
				}
				// Drops the '@' after the last record; have_valid_stat guarantees at least one
				// record was appended.
				result.deleteCharAt(result.length() - 1);

				EasyLog.iOut("post string is\n");
				EasyLog.iOut(result.toString());

				return result.toString();
			}
		}
		return s;
	}

	/**
	 * Creates the entry on first use, so any id counted once appears in every later post.
	 */
	private void increase_ad_show_time(int ad_id) {
		AdStatistics asi = m_statistics_info.get(ad_id);
		if (asi == null) {
			asi = new AdStatistics(ad_id);
			m_statistics_info.put(ad_id, asi);
		}
		asi.increase_show_time();
	}

	private void increase_ad_click_time(int ad_id) {
		AdStatistics asi = m_statistics_info.get(ad_id);
		if (asi == null) {
			asi = new AdStatistics(ad_id);
			m_statistics_info.put(ad_id, asi);
		}
		asi.increase_click_time();
	}

	public static AdStatisticsMgr getASMgr() {
		if (me == null) {
			me = new AdStatisticsMgr();
		}
		return me;
	}

	/**
	 * When MID equals "10000" the interval check is skipped. Returns 2 when it is too early to
	 * post, otherwise 1, whether or not a thread was started.
	 */
	public static int start_post_ad_statistics() {
		if (!TpServiceSetting.MID.equals("10000")) {
			boolean time_to_post = TpAppInfo.canUpdateNow(TpAppInfo.ActionID.postStat);
			if (!time_to_post) {
				return 2;
			}
		}
		// The flag is cleared after starting the thread and set back to true at the end of
		// DownloadInstall.run, so calls made in between start no second post.
		if (DownloadInstall.canStartPostAdS) {
			DownloadInstall di = new DownloadInstall();
			di.setPostAdsArg();
			di.start();

			DownloadInstall.canStartPostAdS = false;
			return 1;
		}
		return 1;
	}

	/**
	 * Every path pushes and pops the log tag so the tag stack stays balanced. Always returns 0,
	 * null input included, which only logs an error.
	 */
	public static int count_show_times(BaseAdData ad_info) {
		EasyLog.pushLogTag("process_show");
		if (ad_info == null) {
			EasyLog.teOut("ad_info shouldn't be null");
			EasyLog.popLogTag();
			return 0;
		}
		EasyLog.tdOut("count show times " + ad_info.AdId);
		getASMgr().increase_ad_show_time(ad_info.AdId);
		getASMgr().is_need_save_data = true;

		EasyLog.popLogTag();
		return 0;
	}

	/**
	 * Counts a click like count_show_times does for shows. For ads whose action is ACTION_OPEN_APP
	 * it also starts a DownloadInstall thread to launch or fetch the app, unless
	 * canStartDownloadApk is false, in which case the click is counted but nothing is launched.
	 */
	public static int count_click_times(BaseAdData ad_info) {
		EasyLog.pushLogTag("process_click");
		if (ad_info == null) {
			EasyLog.teOut("count click time: ad_info shouldn't be null,");
			EasyLog.popLogTag();
			return 0;
		}
		EasyLog.tdOut("count click times " + ad_info.AdId);
		getASMgr().increase_ad_click_time(ad_info.AdId);
		getASMgr().is_need_save_data = true;

		if (ad_info.action == GameGlobalVar.ACTION_OPEN_APP) // download
		{
			if (DownloadInstall.canStartDownloadApk) {
				EasyLog.tdOut("action == 3, 启动下载安装处理  广告id是" + ad_info.AdId);
				DownloadInstall di = new DownloadInstall();
				// ChildAdData is cast to OpenAppData; a null child only logs an error and leaves
				// canStartDownloadApk true.
				if (ad_info.ChildAdData != null) {
					di.setStartApkArg((OpenAppData) ad_info.ChildAdData);
					EasyLog.tdOut("in count click time\n" + "准备启动运行下载线程");
					di.start();
					DownloadInstall.canStartDownloadApk = false;
				} else {
					EasyLog
					    .teOut("读数据时可能出错了," + "action = 3" + "但是子广告为null");
				}
			} else {
				EasyLog.tdOut("可能已经启动了下载过程," + "忽略本次点击下载");
			}
		}

		EasyLog.popLogTag();
		return 0;
	}
}
