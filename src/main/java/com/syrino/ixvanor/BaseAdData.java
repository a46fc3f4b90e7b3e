package com.syrino.ixvanor;

/**
 * One ad record of the config; ChildAdData is what its action opens (popup, browser or app).
 */
public class BaseAdData
{
	public int AdId;
	public int ShowWeights;
	public int clicktimes;
	public int action;
	public BaseAdData ChildAdData = null;
	
	public void set_null_child_ad()
	{
		ChildAdData = null;
	}
}
