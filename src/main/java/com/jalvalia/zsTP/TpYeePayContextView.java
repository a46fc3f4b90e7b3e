package com.jalvalia.zsTP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.IxvaNor.TpPayUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * A card payment form laid over the activity's content, with a channel list, nine amount buttons
 * and a close button.
 */
public class TpYeePayContextView 
{
	View m_PayView;  //平台自定义视图
	private Context m_context = null;
	private RelativeLayout adLinLayout = null;
	private Button m_btnCommit = null;
	private EditText m_editCardNo = null;
	private EditText m_editCardPsd = null;
    private ArrayList<RadioButton> m_lstRadioBtnPrice = null;
    protected Spinner m_spiCardType = null;
    protected ArrayAdapter<String> adapter;
    protected ArrayList<String> m_ChannelNameList = new ArrayList<String>();
    protected ArrayList<String> m_ChannelIdList   = new ArrayList<String>();
    private String m_strChannelId = null;
	
    /**
     * cnt must be an Activity, or the casts below throw ClassCastException. The outer layout is
     * kept between calls, but each call adds a fresh pay view and another close button.
     */
    public int ShowInApp(Context cnt)
    {
        if(adLinLayout == null)
        {
        	adLinLayout = new RelativeLayout(cnt);
        }
    	m_context = cnt;
    	m_PayView = null;
		LayoutInflater factory = LayoutInflater.from(m_context);
		m_PayView = factory.inflate(R.layout.yeepay, null);
		// This must follow the inflate, because Init looks up children of m_PayView.
		Init();
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) m_context).getWindowManager().getDefaultDisplay().getMetrics(dm);		
		int widthPixels = dm.widthPixels;//获取屏幕宽
		int heightPixels= dm.heightPixels;//获取屏幕高
		//设置全屏
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		//设置view宽高		
		LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(430,100);//设置view在父容器中的属性		
		new LinearLayout(m_context);		
		// The close button is added after the pay view so that it is drawn on top of it.
		adLinLayout.addView(m_PayView);
		//构建关闭按纽
		AddCloseButton();
		((Activity) m_context).getWindow().addContentView(adLinLayout, p);
		InputMethodManager inputMethodManager = (InputMethodManager)m_context.getSystemService( Context.INPUT_METHOD_SERVICE);
		// This is only an implicit request, so the system may leave the keyboard hidden.
		inputMethodManager.showSoftInput(m_editCardNo, InputMethodManager.SHOW_IMPLICIT);
        return 0;
    }
    
	public int AddCloseButton()
	{
		Button btnClose = new Button(m_context);
		btnClose.setBackgroundResource(R.drawable.close);
		btnClose.setOnClickListener(new View.OnClickListener() 
		{
	        public void onClick(View v) 
	        {
	        	Log.i("TpPayPlatform", "TpBanner:Button have been click!");          
				CloseView();
	        }
	    });
		// The button is a square one fifteenth of the screen width, e.g. 72 px on a 1080 px wide
		// screen. The shared manager only reads metrics here and attaches no overlay.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				TpTopFrameMgr.GetInstance().GetDisplayMetrics(m_context).widthPixels/GameGlobalVar.SCALE_BUTTON_CLOSE, 
				TpTopFrameMgr.GetInstance().GetDisplayMetrics(m_context).widthPixels/GameGlobalVar.SCALE_BUTTON_CLOSE);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);	
		adLinLayout.addView(btnClose,p);
		return 0;
	}
    
    /**
     * Only the pay view is removed. The close button and the outer layout stay in the window.
     */
    public int CloseView()
    {
    	if(adLinLayout != null)
    	{
    		adLinLayout.removeView(m_PayView);
    	}
    	return 0;
    }
    
	/**
	 * The view IDs must exist in the yeepay layout with these widget types, or the casts and
	 * setters fail.
	 */
	protected void Init()
	{
		//设置单项选择
		AddSpinnerItem();
		
		m_editCardNo = (EditText)m_PayView.findViewById(R.id.editText2);	
		m_editCardNo.setText("<CARD_NUMBER>");
		m_editCardPsd = (EditText)m_PayView.findViewById(R.id.editText3);
		m_editCardPsd.setText("<CARD_PASSWORD>");
		// Exclusive selection is done by hand: all nine are cleared, then the clicked one is
		// checked. The list is built below, before any click can happen.
		View.OnClickListener listener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				RadioButton rbtn = (RadioButton)v;
				// The count 9 must match the number of buttons added below. Change both loops
				// together.
				for(int i=0;i<9;i++)
				{
					m_lstRadioBtnPrice.get(i).setChecked(false);	
				}
				rbtn.setChecked(true);
			}
		};
	    m_lstRadioBtnPrice = new ArrayList<RadioButton>();
	    m_lstRadioBtnPrice.add((RadioButton)m_PayView.findViewById(R.id.radioButton1));
		m_lstRadioBtnPrice.add((RadioButton)m_PayView.findViewById(R.id.radioButton2));
		m_lstRadioBtnPrice.add((RadioButton)m_PayView.findViewById(R.id.radioButton3));
		m_lstRadioBtnPrice.add((RadioButton)m_PayView.findViewById(R.id.radioButton4));
		m_lstRadioBtnPrice.add((RadioButton)m_PayView.findViewById(R.id.radioButton5));
		m_lstRadioBtnPrice.add((RadioButton)m_PayView.findViewById(R.id.radioButton6));
		m_lstRadioBtnPrice.add((RadioButton)m_PayView.findViewById(R.id.radioButton7));
		m_lstRadioBtnPrice.add((RadioButton)m_PayView.findViewById(R.id.radioButton8));
		m_lstRadioBtnPrice.add((RadioButton)m_PayView.findViewById(R.id.radioButton9));
		
		for(int i=0;i<9;i++)
		{
			m_lstRadioBtnPrice.get(i).setOnClickListener(listener);	
		}
		// Labels follow list order, radioButton1 through radioButton9.
		m_lstRadioBtnPrice.get(0).setText("10元");
		m_lstRadioBtnPrice.get(1).setText("20元");
		m_lstRadioBtnPrice.get(2).setText("30元");
		m_lstRadioBtnPrice.get(3).setText("50元");
		m_lstRadioBtnPrice.get(4).setText("100元");
		m_lstRadioBtnPrice.get(5).setText("200元");
		m_lstRadioBtnPrice.get(6).setText("300元");
		m_lstRadioBtnPrice.get(7).setText("500元");
		m_lstRadioBtnPrice.get(8).setText("1000元");
        
		m_btnCommit = (Button)m_PayView.findViewById(R.id.button1);
		m_btnCommit.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				PayInYeePay(0);
			}
		});
	}

	/*
	 * 构建支付渠道列表控件
	 */
	protected int AddSpinnerItem()
	{
		m_ChannelNameList.add("骏卡");
		m_ChannelIdList.add("JUNNET");
		m_ChannelNameList.add("盛大卡");
		m_ChannelIdList.add("SNDACARD");
		m_ChannelNameList.add("神州行");
		m_ChannelIdList.add("SZX");
		m_ChannelNameList.add("征途卡");
		m_ChannelIdList.add("ZHENGTU");
		m_ChannelNameList.add("QQ卡");
		m_ChannelIdList.add("QQCARD");
		m_ChannelNameList.add("联通卡");
		m_ChannelIdList.add("UNICOM");
		m_ChannelNameList.add("久游卡");
		m_ChannelIdList.add("JIUYOU");
		m_ChannelNameList.add("\u93c4\u64b3\u7582e\u9357\uffe0\ufffd");
		m_ChannelIdList.add("YPCARD");
		m_ChannelNameList.add("网游卡");
		m_ChannelIdList.add("NETEASE");
		m_ChannelNameList.add("完美卡");
		m_ChannelIdList.add("WANMEI");
		m_ChannelNameList.add("搜狐卡");
		m_ChannelIdList.add("SOHU");
		m_ChannelNameList.add("电信卡");
		m_ChannelIdList.add("TELECOM");
		m_ChannelNameList.add("纵游卡");
		m_ChannelIdList.add("ZONGYOU");
		m_ChannelNameList.add("天下卡");
		m_ChannelIdList.add("TIANXIA");
		m_ChannelNameList.add("天宏卡");
		m_ChannelIdList.add("TIANHONG");
		
		m_spiCardType = (Spinner)m_PayView.findViewById(R.id.spinner1);
		adapter = new ArrayAdapter<String>(m_context,android.R.layout.simple_spinner_item, m_ChannelNameList); 
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//绑定adapter 
		m_spiCardType.setAdapter(adapter);
		// These listeners only keep the spinner visible.
		m_spiCardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView parent, View view, int position, long id) 
			{
				parent.setVisibility(View.VISIBLE);
			}

			public void onNothingSelected(AdapterView parent) 
			{
				parent.setVisibility(View.VISIBLE);
			}
		});
		m_spiCardType.setOnTouchListener(new Spinner.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Returning false leaves the touch to the spinner's normal handling.
				return false;
			}
		});
		m_spiCardType.setOnFocusChangeListener(new Spinner.OnFocusChangeListener() 
		{
			public void onFocusChange(View v, boolean hasFocus) 
			{
				v.setVisibility(View.VISIBLE);
			}
		});
		
		return 0;
	}
	
	/**
	 * This sends a blocking form POST. A 200 reply shows its body in a toast and a dialog, and any
	 * other status shows the status line. Protocol and IO errors are only printed, and 0 is
	 * returned in every case.
	 */
	public int PayInYeePay(int position)
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://api.payhost.example/yeepay/req.php");
		try 
		{
			// The capacity of 2 is only a hint, and the list grows to five pairs.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("p3_Amt", "0.1"));
			nameValuePairs.add(new BasicNameValuePair("pd_FrpId", m_strChannelId));
			nameValuePairs.add(new BasicNameValuePair("p2_Order", TpPayUtil.getOutTradeNo()));
			nameValuePairs.add(new BasicNameValuePair("pa8_cardNo", m_editCardNo.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("pa9_cardPwd", m_editCardPsd.getText().toString()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				final String strResult = EntityUtils.toString(response.getEntity());
				Toast.makeText(m_context,strResult, Toast.LENGTH_LONG).show();
				new AlertDialog.Builder(m_context)  
	                .setTitle("\u93c0\ue219\u7caf\u93bb\u612a\u6c26\u93b4\u612c\u59db")  
	                .setIcon(android.R.drawable.ic_dialog_info)  
	                .setMessage("\u93c0\ue219\u7caf\u7f01\u64b4\u7049\u951b\ufffd"+strResult)  
	                .setPositiveButton("\u7ead\ue1bc\u757e", new DialogInterface.OnClickListener() {         	
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
					}})
	                .show(); 
			}
			else
			{
				Toast.makeText(m_context,"Error Response"+response.getStatusLine().toString(), Toast.LENGTH_LONG).show();
			}
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return 0;
	}	
}
