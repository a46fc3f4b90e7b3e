/*
 * Loads a global XML config file into holder objects for banner placement, notification pushing,
 * popup and browser scheduling, along with a config version and two intervals. The constructor
 * seeds every field with a default. load_data opens the file through TpUtilXml and reads the keys
 * that come before any set_context call. For each section it then moves the XML context there and
 * overwrites that section's fields, falling back to defaults and applying minimums when the
 * section is missing or a read throws. The getters return the same mutable section objects, so
 * callers see whatever the latest load_data left in them.
 */
package com.syrino.util;

import java.io.File;

public class TpGlobalConfig {
	/**
	 * 6*24*60 = 8640; it is used only when reading PostStatisticsInterval throws.
	 */
	private static final int POST_STATISTICS_INTERVAL_DEF = 6*24*60;
	private static final int REQUEST_UPDATE_INTERVAL_DEF = 3*24*60;
	
	public class BannerPositionCfg {
		public int x = 1;
		public int y = 1;
		public int width = -1;
		public int height = 50;
		public int switch_time = 30;

		protected BannerPositionCfg() {
		}
	}

	public class NotificationCfg {
		public int running = 1;
		public int auto_cancel = 1;
		public int push_rule = 1;
		public int num = 2;
		public int time = 30;

		protected NotificationCfg() {
		}
	}

	public class PopupOption {
		public int pop_rule = 2;
		public int hour = 30;
		/**
		 * The constructor fills one slot with 12, and load_data replaces the whole array under
		 * PopRule 1, so its length follows the number of time entries in the file.
		 */
		public int[] time = new int[1];

		protected PopupOption() {
			time[0] = 12;
		}
	}

	public class BrowserOption {
		public int pop_rule = 2;
		public int hour = 30;
		public int[] time = new int[1];

		BrowserOption() {
			time[0] = 12;
		}
	}

	private String global_cfg_file;
	/**
	 * Reset to 0 by set_version_zero and by load_data when the file does not exist.
	 */
	private int config_version = 0;
	private int request_update_interval;
	private int PostStatisticsInterval;

	private TpUtilXml xml;

	private final BannerPositionCfg banner_cfg;
	private final NotificationCfg notification_cfg;
	private final PopupOption popup_option;
	private final BrowserOption browser_option;

	protected TpGlobalConfig() {
		config_version = 0;
		request_update_interval = REQUEST_UPDATE_INTERVAL_DEF;
		PostStatisticsInterval = POST_STATISTICS_INTERVAL_DEF;
		banner_cfg = new BannerPositionCfg();
		notification_cfg = new NotificationCfg();
		popup_option = new PopupOption();
		browser_option = new BrowserOption();
	}

	protected void set_version_zero() {
		config_version = 0;
	}

	/**
	 * Reads index 0 of key as an int; any exception (missing key, unparsable text) yields defvalue
	 * instead.
	 */
	private int safe_get(String key, int defvalue) {
		int value;
		try {
			value = xml.get_int_ex(key, 0);
		} catch (Exception e) {
			value = defvalue;
		}
		return value;
	}

	/**
	 * Floors value at defvalue: checkmin(12, 30) gives 30, and checkmin(45, 30) gives 45.
	 */
	private int checkmin(int value, int defvalue) {
		return value >= defvalue ? value : defvalue;
	}

	/**
	 * Returns -5 for a null path, -1 when the file does not exist (config_version becomes 0), -2
	 * when TpUtilXml cannot open it, and 1 otherwise; on -1 and -2 the other fields keep their
	 * earlier values.
	 */
	public int load_data(String path) {
		EasyLog.printThreadInfo();
		global_cfg_file = path;
		if (global_cfg_file == null) {
			EasyLog.eOut("全局xml配置文件路径为空");
			return -5;
		}

		File cfg_file = new File(global_cfg_file);
		if (!cfg_file.exists()) {
			config_version = 0;
			return -1;
		}

		xml = new TpUtilXml();
		boolean res = xml.open(global_cfg_file);
		if (!res)
			return -2;

		config_version = safe_get("ConfigVersion", 0);
		// A negative version such as -3 is stored as 0.
		config_version = checkmin(config_version, 0);

		// The interval comes from the key named hour.
		request_update_interval = safe_get("hour", REQUEST_UPDATE_INTERVAL_DEF);
		PostStatisticsInterval = safe_get("PostStatisticsInterval", POST_STATISTICS_INTERVAL_DEF);

		// If the context cannot be set, only switch_time is reset; x, y, width and height keep
		// their earlier values.
		res = xml.set_context("root/0/BannerPosition/0/");
		if (res) {
			try {
				banner_cfg.x = xml.get_int_ex("x", 0);
				banner_cfg.y = xml.get_int_ex("y", 0);
				banner_cfg.width = xml.get_int_ex("width", 0);
				banner_cfg.height = xml.get_int_ex("height", 0);
				// If an earlier read throws, the fields already read keep their new values and the
				// later ones keep their old ones.
				banner_cfg.switch_time = xml.get_int_ex("SwitchTime", 0);
			} catch (Exception e) {
				banner_cfg.switch_time = 30;
			} finally {
				// The finally runs after both success and the catch, so a SwitchTime of 10 from
				// the file becomes 30.
				banner_cfg.switch_time = checkmin(banner_cfg.switch_time, 30);
			}
		} else {
			EasyLog.dOut("set banner context error");
			banner_cfg.switch_time = 30;
		}

		res = xml.set_context("root/0/NotificationOption/0/");
		if (res) {
			try {
				notification_cfg.running = xml.get_int_ex("running", 0);
				notification_cfg.auto_cancel = xml.get_int_ex("AutoCancel", 0);
				notification_cfg.push_rule = xml.get_int_ex("PushRule", 0);
				// Only one of num or time is read, chosen by PushRule; any other rule is turned
				// into rule 2 with time 30.
				if (notification_cfg.push_rule == 1) {
					notification_cfg.num = xml.get_int_ex("num", 0);
				} else if (notification_cfg.push_rule == 2) {
					notification_cfg.time = xml.get_int_ex("time", 0);
				} else {
					EasyLog.dOut("server error: unexpected notification cfg push rule");
					notification_cfg.push_rule = 2;
					notification_cfg.time = 30;
				}
			} catch (Exception e) {
				notification_cfg.push_rule = 2;
				notification_cfg.time = 30;
			} finally {
				// The 30 floor applies only under rule 2; num under rule 1 is stored as read.
				if (notification_cfg.push_rule == 2) {
					notification_cfg.time = checkmin(notification_cfg.time, 30);
				}
			}
		} else {
			EasyLog.dOut("set notice context error");
			notification_cfg.push_rule = 2;
			notification_cfg.time = 30;
		}

		res = xml.set_context("root/0/PopupOption/0/");
		if (res) {
			try {
				popup_option.pop_rule = xml.get_int_ex("PopRule", 0);
				// Under PopRule 1 every time entry is read by index, so three entries give a
				// 3-element array; any other rule reads a single hour instead.
				if (popup_option.pop_rule == 1) {
					int count;
					count = xml.get_value_count("time");
					popup_option.time = new int[count];
					for (int i = 0; i < count; ++i) {
						popup_option.time[i] = xml.get_int_ex("time", i);
					}
				} else {
					popup_option.hour = xml.get_int_ex("hour", 0);
				}
			} catch (Exception e) {
				// The rule is forced to 2 even if it was 1, and time may be left as a partly
				// filled new array.
				popup_option.pop_rule = 2;
				popup_option.hour = 30;
			} finally {
				// Rule 1 keeps its time values as read; any other rule has hour floored at 30.
				if (popup_option.pop_rule == 1) {
				} else {
					popup_option.hour = checkmin(popup_option.hour, 30);
				}
			}
		} else {
			EasyLog.dOut("set popup context error");
			popup_option.pop_rule = 2;
			popup_option.hour = 30;
		}

		// Parsed exactly like the popup section, into browser_option.
		res = xml.set_context("root/0/BrowserOption/0/");
		if (res) {
			try {
				browser_option.pop_rule = xml.get_int_ex("PopRule", 0);
				if (browser_option.pop_rule == 1) {
					int count;
					count = xml.get_value_count("time");
					browser_option.time = new int[count];
					for (int i = 0; i < count; ++i) {
						browser_option.time[i] = xml.get_int_ex("time", i);
					}
				} else {
					browser_option.hour = xml.get_int_ex("hour", 0);
				}
			} catch (Exception e) {
				browser_option.pop_rule = 2;
				browser_option.hour = 30;
			} finally {
				if (browser_option.pop_rule == 1) {
				} else {
					browser_option.hour = checkmin(browser_option.hour, 30);
				}
			}
		} else {
			EasyLog.dOut("set browser context error");
			browser_option.pop_rule = 2;
			browser_option.hour = 30;
		}

		xml.close();
		return 1;
	}

	protected void setConfig_version(int config_version) {
		this.config_version = config_version;
	}

	public int getConfig_version() {
		return config_version;
	}

	public int getRequest_update_interval() {
		return request_update_interval;
	}

	public int getPostStatisticsInterval() {
		return PostStatisticsInterval;
	}

	public BannerPositionCfg getBanner_cfg() {
		return banner_cfg;
	}

	public NotificationCfg getNotification_cfg() {
		return notification_cfg;
	}

	public PopupOption getPopup_option() {
		return popup_option;
	}

	public BrowserOption getBrowser_option() {
		return browser_option;
	}
	
}
