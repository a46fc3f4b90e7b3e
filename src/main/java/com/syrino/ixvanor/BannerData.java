/*
 * An ad record with the banner's source, close flag, window type and picture path.
 */
package com.syrino.ixvanor;

public class BannerData extends BaseAdData
{
	public int AdSource;
	public int EnableClose;
	public int WindowType;
	public String PicPath;
}
