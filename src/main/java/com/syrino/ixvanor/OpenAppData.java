package com.syrino.ixvanor;

/**
 * The app a download-type ad starts, or downloads from URL when it is not installed.
 */
public class OpenAppData extends BaseAdData
{
	public String AppName;
	public String URL;
}
