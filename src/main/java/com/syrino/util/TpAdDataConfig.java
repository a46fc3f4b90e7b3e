/*
 * Loads advertisement entries from an XML file into four lists (banner, notice, popup, browser)
 * plus a data version, and offers two static parsers for ten-character date-hour strings.
 * load_data opens the file through TpUtilXml, replaces the lists with fresh empty ones, reads the
 * version and then each section in a fixed order, and closes the parser in a finally block. Each
 * reader moves the parser's shared context path to an element before calling a get_*_data helper,
 * which reads fields relative to that context. Banner, notice and popup entries may receive one
 * nested child ad, chosen by their action value.
 */
package com.syrino.util;

import com.jalvalia.zsTP.GameGlobalVar;
import com.syrino.ixvanor.BannerData;
import com.syrino.ixvanor.BaseAdData;
import com.syrino.ixvanor.BrowserData;
import com.syrino.ixvanor.NoticeData;
import com.syrino.ixvanor.OpenAppData;
import com.syrino.ixvanor.PopupData;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class TpAdDataConfig 
{
	/**
	 * Path given to the latest load_data call; it is replaced on each call, even when the new path
	 * is null.
	 */
	private String cfg_file_path = null;
	/**
	 * Parser shared by every reader and get_*_data helper; each load_data creates a new one and
	 * closes it at the end, so the helpers only work while load_data is running.
	 */
	private TpUtilXml xml = null;
	
	public int getAd_data_version() {
		return ad_data_version;
	}
	protected void setAd_data_version(int ad_data_version) {
		this.ad_data_version = ad_data_version;
	}
	/**
	 * Set from AdDataVersion by read_version; it is 0 before loading, after set_empty_value, or
	 * when reading the version fails.
	 */
	private int ad_data_version;
	private ArrayList<BaseAdData> banner_data;
	private ArrayList<BaseAdData> notice_data;
	private ArrayList<BaseAdData> popup_data;
	private ArrayList<BaseAdData> browser_data;
	
	public ArrayList<BaseAdData> getBanner_data() 
	{
		// Returns null both before any load and when the section produced no entries, so callers
		// need only a null check; otherwise the field's own list is returned. The other three
		// getters follow the same rule.
		if (banner_data != null)
			if (banner_data.size() > 0)
				return banner_data;
			else
				return null;
		else
			return banner_data; 
	}
	public ArrayList<BaseAdData> getNotice_data() 
	{
		if (notice_data != null)
			if (notice_data.size() > 0)
				return notice_data;
			else
				return null; 
		else
			return notice_data;
	}
	public ArrayList<BaseAdData> getPopup_data() 
	{
		if (popup_data != null)
			if (popup_data.size() > 0)
				return popup_data;
			else
				return null;
		else
			return popup_data; 
	}
	public ArrayList<BaseAdData> getBrowser_data() 
	{
		if (browser_data != null)
			if (browser_data.size() > 0)
				return browser_data;
			else
				return null;
		else
			return browser_data;
	}
	protected TpAdDataConfig()
	{
		// Starts with all lists null, so every getter returns null until load_data runs.
		set_empty_value();
	}

	
	private void init_value()
	{
		// Creates new lists rather than clearing the old ones, so a list already handed out by a
		// getter is not changed by a reload.
		ad_data_version = 0;
		banner_data = new ArrayList<BaseAdData>();
		notice_data = new ArrayList<BaseAdData>();
		popup_data = new ArrayList<BaseAdData>();
		browser_data = new ArrayList<BaseAdData>();
	}
	public void set_empty_value()
	{
		// Drops all loaded data; afterwards the getters return null and the version reads 0.
		ad_data_version = 0;
		banner_data = null;
		popup_data = null;
		browser_data = null;
		notice_data = null;
	}
	
	/**
	 * 加载全部ad数据
	 */
	protected int load_data(String file_path)
	{
		// Returns 1 on success, -3 for a null path, -1 when the file is missing or any reader
		// throws, and -2 when the parser cannot open the file. The section readers' return values
		// are not checked, so an empty popup or browser section still yields 1.
		int hresult;
		this.cfg_file_path = file_path;
		if (cfg_file_path == null)
		{
			EasyLog.eOut("error!load data: 文件路径为null");
			return -3;
		}
		
		File cfg_file = new File(cfg_file_path);
		if (!cfg_file.exists())
		{
			EasyLog.eOut("要加载的广告信息文件\n" + cfg_file_path + "不存在");
			return -1;
		}
		xml = new TpUtilXml();
		if (xml.open(cfg_file_path) == false)
			return -2;
		// The tag is pushed only after open succeeds, so the early returns above have nothing to
		// pop.
		EasyLog.pushLogTag("read_AdData");
		try 
		{
			// Nulling and then allocating means that sections not reached after a failure hold
			// empty lists, never data from an earlier load.
			set_empty_value();
			init_value();
			// read_version rethrows its failure, so a bad version aborts the remaining sections
			// and load_data returns -1.
			read_version();
			read_banner_data();
			read_notice_data();
			read_popup_data();
			read_browser_data();
			hresult = 1;
		}
		catch (Exception e)
		{
			hresult = -1;
			EasyLog.tdOut("read cfg exception");
			e.printStackTrace();
		}
		finally 
		{
			xml.close();
		}
		EasyLog.popLogTag();
		return hresult;
	}
	
	//读取以下普通广告信息
	//广告ID、广告来源、显示权重
	//是否可关闭、窗体显示类别、点击次数、广告图片路径、点击行为
	private boolean get_banner_data(BannerData bd)
	{
		// Reads one banner entry relative to the parser's current context, which the caller must
		// already have set to that entry. Any exception is printed and reported as false, and the
		// caller then skips the entry. TpServiceSetting.CONFIG_PATH is prepended to PicPath.
		boolean r;
		try
		{
			bd.AdId = xml.get_int_ex("AdId", 0);
			bd.AdSource = xml.get_int_ex("AdSource", 0);
			bd.ShowWeights = xml.get_int_ex("ShowWeights", 0);
			bd.EnableClose = xml.get_int_ex("EnableClose", 0);
			bd.WindowType = xml.get_int_ex("ShowType", 0);
			bd.clicktimes = xml.get_int_ex("ClickTimes", 0);
			bd.PicPath = TpServiceSetting.CONFIG_PATH + xml.get_string_ex("PicPath", 0);	
			//action behon
			bd.action = xml.get_int_ex("action", 0);
			r = true;
		} catch (Exception e) {
			e.printStackTrace();
			r = false;
		}
		
		return r;
	}
	
	private boolean get_notice_data(NoticeData nd)
	{
		// Unlike banner and popup entries, PicPath is kept exactly as read, with no CONFIG_PATH
		// prefix.
		boolean r;
		try
		{
			nd.AdId = xml.get_int_ex("AdId", 0);
			nd.ShowWeights = xml.get_int_ex("ShowWeights", 0);
			nd.clicktimes = xml.get_int_ex("ClickTimes", 0);
			nd.PicPath = xml.get_string_ex("PicPath", 0);
			nd.clicktimes = xml.get_int_ex("ClickTimes", 0);
			nd.action = xml.get_int_ex("action", 0);
			r = true;
		}
		catch (Exception e)
		{
			r = false;
			e.printStackTrace();
		}
		return r;
	}
	
	private boolean get_popup_data(PopupData pd)
	{
		boolean r;
		try 
		{
			pd.AdId = xml.get_int_ex("AdId", 0);
			pd.ShowWeights = xml.get_int_ex("ShowWeights", 0);
			pd.PicPath = TpServiceSetting.CONFIG_PATH + xml.get_string_ex("PicPath", 0);
			pd.EnableClose = xml.get_int_ex("ShowType", 0);
			pd.WindowType = xml.get_int_ex("WindowType", 0);
			pd.clicktimes = xml.get_int_ex("ClickTimes", 0);
			pd.action = xml.get_int_ex("action", 0);
			r = true;
		}
		catch (Exception e)
		{
			r = false;
			e.printStackTrace();
		}
		return r;
	}
	
	private boolean get_browser_data(BrowserData bd)
	{
		// Browser entries have no action field, so they never carry a child ad.
		boolean r;
		try
		{
			bd.AdId = xml.get_int_ex("AdId", 0);
			bd.ShowWeights = xml.get_int_ex("ShowWeights", 0);
			bd.ShowType = xml.get_int_ex("ShowType", 0);
			bd.clicktimes = xml.get_int_ex("ClickTimes", 0);
			bd.BrowserType = xml.get_int_ex("BrowserType", 0);
			bd.Url = xml.get_string_ex("Url", 0);
			r = true;
		}
		catch (Exception e)
		{
			r = false;
			e.printStackTrace();
		}
		return r;
	}
	
	private boolean get_openapp_data(OpenAppData od)
	{
		// Reads AppName and Url from whatever context is current. Callers do not move the context
		// first, so these elements sit inside the parent banner, notice or popup element.
		boolean r;
		try
		{
			od.AppName = xml.get_string_ex("AppName", 0);
			od.URL = xml.get_string_ex("Url", 0);
			r = true;
		}
		catch (Exception e)
		{
			r = false;
			e.printStackTrace();
		}
		return r;
	}

	private void read_version() throws Exception
	{
		// Sets the context to the document root. On failure it logs, resets the version to 0 and
		// rethrows, so load_data stops.
		xml.set_context_ex("root/0/");
		try {
			ad_data_version = xml.get_int_ex("AdDataVersion", 0);
		} catch (Exception e) {
			EasyLog.dOut("read version error!");
			ad_data_version = 0;
			e.printStackTrace();
			throw new Exception("read version exception!");
		}
	}
	
	private int read_banner_data() throws Exception
	{
		if (!banner_data.isEmpty())
		{
			banner_data.clear();
		}
		// Entry i is at root/0/BannerDataSection/0/BannerData/i/, so for i = 2 the path ends in
		// BannerData/2/. The context is reset for each entry because the child branches below move
		// it.
		String bdsc = "root/0/BannerDataSection/0/";
		xml.set_context_ex(bdsc);
		int bdcount = xml.get_value_count("BannerData");
		
		for (int i=0; i<bdcount; i++)
		{
			BannerData bd = new BannerData();
			String bdc = bdsc + "BannerData/" + i + "/";
			xml.set_context_ex(bdc);
			// Entries whose fields fail to read are skipped, so list positions can differ from XML
			// indexes.
			if (get_banner_data(bd) == true)
			{
				// A popup child is read from PopupData/0/ under the entry; only that first popup
				// element is used.
				if (bd.action == GameGlobalVar.ACTION_OPEN_POPUP)
				{
					xml.set_context_ex(bdc + "PopupData/" + 0 + "/");
					PopupData pd = new PopupData();
					
					if (get_popup_data(pd) == true)
					{
						bd.ChildAdData = pd;
						
						// The context still points at the popup element here, so an open-app
						// grandchild is read from inside PopupData/0/.
						if (pd.action == GameGlobalVar.ACTION_OPEN_APP)
						{
							OpenAppData od = new OpenAppData();
							if (get_openapp_data(od) == true)
							{
								pd.ChildAdData = od;
							}
							else
								pd.set_null_child_ad();
						}
						else
							pd.set_null_child_ad();
					}
					else 
						bd.set_null_child_ad();
				}
				
				else if (bd.action == GameGlobalVar.ACTION_OPEN_BROWSER)
				{
					xml.set_context_ex(bdc + "BrowserData/" + 0 + "/");
					BrowserData brd = new BrowserData();
					if (get_browser_data(brd))
						bd.ChildAdData = brd;
					else
						bd.set_null_child_ad();
				}
				
				else if (bd.action == GameGlobalVar.ACTION_OPEN_APP)
				{
					// The open-app child is read from the banner entry's own context, which was
					// set at the top of this iteration.
					OpenAppData oad = new OpenAppData();
					
					if (get_openapp_data(oad))
						bd.ChildAdData = oad;
					else
						bd.set_null_child_ad();
				}
				else 
					bd.set_null_child_ad();
				
				// Added whether or not a child was attached; entries without one have had
				// set_null_child_ad applied.
				banner_data.add(bd);
			}
		}
		return 1;
	}
	
	private int read_notice_data() throws Exception
	{
		// Element names must match the XML exactly as spelled here. This reader does not clear the
		// list first and relies on init_value having just created an empty one; child handling
		// mirrors read_banner_data.
		String ndcs = "root/0/NotifacationDataSection/0/";
		xml.set_context_ex(ndcs);
		int ndcount = xml.get_value_count("NotifacationData");
		for (int i=0; i<ndcount; i++)
		{
			String nd_context = ndcs + "NotifacationData/" + i + "/";
			xml.set_context_ex(nd_context);
			NoticeData nd = new NoticeData();
			if (get_notice_data(nd) == true)
			{
				if (nd.action == GameGlobalVar.ACTION_OPEN_POPUP)
				{
					xml.set_context_ex(nd_context + "PopupData/0/");
					PopupData pd = new PopupData();
					
					if (get_popup_data(pd) == true)
					{
						nd.ChildAdData = pd;
						
						if (pd.action == GameGlobalVar.ACTION_OPEN_APP)
						{
							OpenAppData od = new OpenAppData();
							if (get_openapp_data(od))
								pd.ChildAdData = od;
							else
								pd.set_null_child_ad();
						}
						else 
							pd.set_null_child_ad();
					}
					else
						nd.set_null_child_ad();
				}
				else if (nd.action == GameGlobalVar.ACTION_OPEN_BROWSER)
				{
					xml.set_context_ex(nd_context + "BrowserData/0/");
					BrowserData bd = new BrowserData();
					
					if (get_browser_data(bd))
						nd.ChildAdData = bd;
					else
						nd.set_null_child_ad();
				}
				else if (nd.action == GameGlobalVar.ACTION_OPEN_APP)
				{
					OpenAppData oad = new OpenAppData();
					if (get_openapp_data(oad))
						nd.ChildAdData = oad;
					else
						nd.set_null_child_ad();
				}
				else
					nd.set_null_child_ad();
				
				notice_data.add(nd);
			}
		}
		return 1;
	}
	
	private int read_popup_data() throws Exception
	{
		int result = 1;
		if (!popup_data.isEmpty())
			popup_data.clear();
		
		String pds_context = "root/0/PopupDataSection/0/";
		// set_context reports a missing section as false, giving -3, and an empty section gives
		// -2; load_data ignores both values.
		if (xml.set_context(pds_context) == false)
		{
			result = -3;
			return result;
		}
		
		int pd_count = xml.get_value_count("PopupData");
		
		if (pd_count < 1)
		{
			result = -2;
			return result;
		}

		for (int j=0; j<pd_count; j++)
		{
			PopupData pd = new PopupData();
			String pd_context = pds_context + "PopupData/" + j + "/";
			xml.set_context_ex(pd_context);
			if (get_popup_data(pd) == true)
			{
				// A popup may not open another popup, so nesting stops at one popup level.
				if (pd.action == GameGlobalVar.ACTION_OPEN_POPUP)
				{
					EasyLog.dOut("popup点击后不再产生新的popup");
					pd.set_null_child_ad();
				}
				else if (pd.action == GameGlobalVar.ACTION_OPEN_BROWSER)
				{
					xml.set_context_ex(pd_context + "BrowserData/0/");
					BrowserData bd = new BrowserData();
					
					if (get_browser_data(bd))
						pd.ChildAdData = bd;
					else
						pd.set_null_child_ad();
				}
				else if (pd.action == GameGlobalVar.ACTION_OPEN_APP)
				{
					// Read from the popup entry's own context, set at the top of this iteration.
					OpenAppData oad = new OpenAppData();
					
					if (get_openapp_data(oad))
						pd.ChildAdData = oad;
					else
						pd.set_null_child_ad();
				}
				else
				{
					EasyLog.dOut("unsupport action type");
					pd.set_null_child_ad();
				}
				popup_data.add(pd);
			}
		}
		
		return result;
	}
	
	private int read_browser_data() throws Exception
	{
		int result = 1;
		if (!browser_data.isEmpty())
			browser_data.clear();
		
		String bds_context = "root/0/BrowserDataSection/0/";
		xml.set_context_ex(bds_context);
		int bd_count = xml.get_value_count("BrowserData");
		// An empty section returns -1 with the list left empty.
		if (bd_count < 1)
		{
			result = -1;
			return result;
		}
		for (int j=0; j<bd_count; j++)
		{
			BrowserData bd = new BrowserData();
			String bd_context = bds_context + "BrowserData/" + j + "/";
			xml.set_context_ex(bd_context);
			if (get_browser_data(bd) == true)
				browser_data.add(bd);
		}
		return result;
	}
	
	//取得日期，不抛出异常，如果错误，返回null
	public static Date parse_date(String s)
	{
		// Expects exactly ten characters laid out as yyyyMMddHH: year from characters 0-3, month
		// from 4-5 (1-based, stored minus one), day from 6-7 and hour from 8-9. A non-numeric
		// field yields null, while a null s throws NullPointerException from length(). Field
		// values are not range-checked here.
		Date date = null;
		
		if (s.length() != 10)
		{
			EasyLog.dOut("date string length != 10");
			return null;
		}
		// Starts from the current time, so minutes, seconds and milliseconds keep their current
		// values. The day goes to 1 first, so that today's 29th-31st cannot roll the month over.
		date = new Date();
		
		try
		{
			int year = Integer.parseInt(s.substring(0, 4));
			int month = Integer.parseInt(s.substring(4, 6));
			int day = Integer.parseInt(s.substring(6, 8));
			int hour = Integer.parseInt(s.substring(8, 10));
			
			date.setDate(1);
			date.setYear(year - 1900);
			date.setMonth(month - 1);
			date.setDate(day);
			date.setHours(hour);
		}
		catch (NumberFormatException e)
		{
			EasyLog.dOut("parse date error, set it null");
			e.printStackTrace();
			date = null;
		}
		return date;
	}

	//取得日期，出错时抛出异常
	public static Date parse_date_exception(String s) throws Exception
	{
		// Same layout and steps as parse_date, but a wrong length or non-numeric field throws a
		// plain Exception instead of returning null; minutes, seconds and milliseconds still come
		// from the current time.
		if (s.length() != 10)
		{
			EasyLog.dOut("date string length != 10");
			throw new Exception("date string length != 10");
		}
		Date date = new Date();
		
		try
		{
			int year = Integer.parseInt(s.substring(0, 4));
			int month = Integer.parseInt(s.substring(4, 6));
			int day = Integer.parseInt(s.substring(6, 8));
			int hour = Integer.parseInt(s.substring(8, 10));
			
			date.setDate(1);
			date.setYear(year - 1900);
			date.setMonth(month - 1);
			date.setDate(day);
			date.setHours(hour);
		}
		catch (NumberFormatException e)
		{
			EasyLog.dOut("parse date error");
			e.printStackTrace();
			throw new Exception("parse date string error!");
		}
		return date;
	}
}
