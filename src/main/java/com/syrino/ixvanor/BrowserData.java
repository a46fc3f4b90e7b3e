/*
 * Browser ad record: ShowAdData picks the view by BrowserType and then opens Url.
 */
package com.syrino.ixvanor;

public class BrowserData extends BaseAdData
{
	public int ShowType;
	public int BrowserType;
	public String Url;
}
