/*
 * Notice ad record: ShowAdData sets PicPath as the notification background, then sends it.
 */
package com.syrino.ixvanor;

public class NoticeData extends BaseAdData
{
	//"title#p#content"
	public String PicPath;
}
