/*
 * Popup ad record: ShowAdData shows a custom view and gives it PicPath as its background.
 */
package com.syrino.ixvanor;

public class PopupData extends BaseAdData
{
	public String PicPath;
	public int EnableClose;
	public int WindowType;
}
