package com.syrino.ixvanor;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalvalia.zsTP.R;

public class TpPopupWindow extends BaseShowType
{
	public int ShowCustomView()
	{
		LayoutInflater inflater = (LayoutInflater) m_info.GetContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View popupView = inflater.inflate(R.layout.vlist, null); 
		PopupWindow mPopupWindow = new PopupWindow(popupView,				
							ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// The context must be an Activity, because its decor view anchors the popup. The popup
		// spans the full width and sits at the bottom right.
		mPopupWindow.showAtLocation(((Activity)m_info.GetContext()).getWindow().getDecorView(), Gravity.RIGHT|Gravity.BOTTOM, 0,0);
		return 0;
	}
	
}
