/*
 * Takes a prepaid game or phone card payment: the user picks a card type and one of nine fixed
 * amounts, enters card number and password, and the activity posts them to a payment server.
 * onCreate wires the views and preselects the amount passed in the intent. The commit button
 * checks the network and the input fields before calling PayInYeePay. That method reports the
 * outcome through TpPayPlatformActivity.UpdateMsg and the TpSSO handler, then closes the activity.
 * Local errors go through mhandler as toast codes.
 */
package com.IxvaNor;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class TpYeePayActivity extends Activity{
	/**
	 * Container holding the card number and password fields; it is resized in onCreate.
	 */
	RelativeLayout CardAndPsd;
	protected ArrayAdapter<String> adapter;
	private Button m_btnCommit = null;
	private Button m_btnBack = null;
	private EditText m_editCardNo = null;
	private EditText m_editCardPsd = null;
	/**
	 * Holds the nine price buttons in the same order as money_value, so list index i means
	 * money_value[i] yuan.
	 */
	private ArrayList<RadioButton> m_lstRadioBtnPrice = null;
	protected Spinner  m_spiCardType = null;
	
	/**
	 * Display names and server channel ids are parallel lists: the entry at index n in one matches
	 * index n in the other.
	 */
	protected ArrayList<String> m_ChannelNameList = new ArrayList<String>();
	protected ArrayList<String> m_ChannelIdList = new ArrayList<String>();
	
	/**
	 * Channel id sent as pd_FrpId; it stays null until the spinner's first onItemSelected callback
	 * fires.
	 */
	private String m_strChannelId = null;
	private int m_money = 0;
	private boolean setclick = false;
	private View tempview = null;
	/**
	 * Amounts in yuan. They must stay in step with the nine button labels set in onCreate.
	 */
	int[] money_value = {10,20,30,50,100,200,300,500,1000};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configuration cf = this.getResources().getConfiguration(); 
		int ori = cf.orientation ;
		// The view is inflated only once per activity instance and reused.
		if(tempview==null){
			LayoutInflater mInflater = LayoutInflater.from(this);
			tempview = mInflater.inflate(R.layout.yeepay_l, null);
		}
		// Both orientations get the same layout.
		if(ori == cf.ORIENTATION_LANDSCAPE)
			setContentView(tempview);
		else if (ori==cf.ORIENTATION_PORTRAIT){
			setContentView(tempview);
		}
		CardAndPsd = (RelativeLayout) findViewById(R.id.relativeLayout1);
		m_btnBack = (Button)findViewById(R.id.button2);
		m_btnBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Leaving through the back button reports the order as cancelled (error flag true)
				// before closing.
				TpPayPlatformActivity.UpdateMsg("你已经取消了此笔订单支付,如需购买,请重新支付.", true);
				finish();
			}
		});
	
		AddSpinnerItem();
		
		m_editCardNo = (EditText)findViewById(R.id.editText2);
		m_editCardNo.setText("");
		m_editCardPsd = (EditText)findViewById(R.id.editText3);
		m_editCardPsd.setText("");
		
		// The buttons sit in a table rather than one radio group, so exclusive selection is
		// enforced here. Every button except the clicked one is unchecked, and m_money is set from
		// the clicked index. For example, clicking the sixth button sets m_money to money_value[5]
		// = 200.
		View.OnClickListener listener = new View.OnClickListener() {           
            public void onClick(View v) {   
            	RadioButton rbtn = ((RadioButton)v);
            	for(int i=0;i<9;++i){
            		if(rbtn == m_lstRadioBtnPrice.get(i)){
            			m_lstRadioBtnPrice.get(i).setChecked(true);
            			m_money = money_value[i];
            		}else{
            			m_lstRadioBtnPrice.get(i).setChecked(false);
            		}
            	}
            }
        };
		m_lstRadioBtnPrice = new ArrayList<RadioButton>();
		m_lstRadioBtnPrice.add((RadioButton) findViewById(R.id.radioButton1));
		m_lstRadioBtnPrice.add((RadioButton) findViewById(R.id.radioButton2));
		m_lstRadioBtnPrice.add((RadioButton) findViewById(R.id.radioButton3));
		m_lstRadioBtnPrice.add((RadioButton) findViewById(R.id.radioButton4));
		m_lstRadioBtnPrice.add((RadioButton) findViewById(R.id.radioButton5));
		m_lstRadioBtnPrice.add((RadioButton) findViewById(R.id.radioButton6));
		m_lstRadioBtnPrice.add((RadioButton) findViewById(R.id.radioButton7));
		m_lstRadioBtnPrice.add((RadioButton) findViewById(R.id.radioButton8));
		m_lstRadioBtnPrice.add((RadioButton) findViewById(R.id.radioButton9));
		for(int i=0;i<9;++i){
			m_lstRadioBtnPrice.get(i).setOnClickListener(listener);
		}
		m_lstRadioBtnPrice.get(0).setText("10元");
		m_lstRadioBtnPrice.get(1).setText("20元");
		m_lstRadioBtnPrice.get(2).setText("30元");
		
		m_lstRadioBtnPrice.get(3).setText("50元");
		m_lstRadioBtnPrice.get(4).setText("100元");
		m_lstRadioBtnPrice.get(5).setText("200元");
		
		m_lstRadioBtnPrice.get(6).setText("300元");
		m_lstRadioBtnPrice.get(7).setText("500元");
		m_lstRadioBtnPrice.get(8).setText("1000元");
		// The requested amount comes from the intent extra "Money". It is -1 when absent, which
		// matches no button and so leads to the fallback below.
		m_money = getIntent().getIntExtra("Money", -1);
		setclick = false;
		for(int i=0; i< 9;++i){
			if(m_money == money_value[i]){
				m_lstRadioBtnPrice.get(i).setChecked(true);
				setclick = true;
			}
		}
		// fall back to 100 when the requested amount is not one of the offered values
		if(!setclick){
			m_lstRadioBtnPrice.get(4).setChecked(true);
			setclick = true;
			m_money = 100;
		}
		m_btnCommit = (Button)findViewById(R.id.button1);
		m_btnCommit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// A nonzero result from CheckNetState means no usable network; the user gets the
				// network-error toast (10000) and nothing is sent.
				if(TpLoginProtocol.GetInstance().CheckNetState(TpYeePayActivity.this) != 0){
					mhandler.sendEmptyMessage(10000);
				}else{
					if(m_money>0){
						Log.v("LEO", "m_money="+m_money +",CardNo="+m_editCardNo.getText().toString()+",CardT="+m_strChannelId);
						// Both card number and password must be non-empty, or toast 10004 is shown
						// and nothing is sent.
						if(m_editCardNo.getText().toString() == null || m_editCardNo.getText().toString().equals("") || m_editCardPsd.getText().toString() ==null || m_editCardPsd.getText().toString().equals("")){
							mhandler.sendEmptyMessage(10004);
						}else
							PayInYeePay(0);
					}else{
						finish();
					}
				}
			}
		});

		 // Positions and sizes are scaled from an 800x480 reference layout using integer division.
		 // On a 1280x720 screen the commit button becomes 1280*90/800 = 144 by 720*40/480 = 60
		 // pixels, with margins of 264 left and 510 top.
		 DisplayMetrics dm = TpPayUtil.GetDisplayMetrics(getApplicationContext());
		 int screenWidth = dm.widthPixels;
		 int screenHeight = dm.heightPixels;
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(screenWidth*90/800,screenHeight*40/480);
		params2.setMargins(screenWidth*165/800,screenHeight*340/480, 0, 0);
		m_btnCommit.setLayoutParams(params2);
		
		TableLayout m_moneyTable = (TableLayout)findViewById(R.id.tableLayout1);
		 RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(screenWidth*300/800,screenHeight*200/480);
		 params7.setMargins(screenWidth*450/800, screenHeight*200/480, 0, 0);
		 m_moneyTable.setLayoutParams(params7);
		 
		 RelativeLayout.LayoutParams paramback = new RelativeLayout.LayoutParams(screenWidth*90/800,screenHeight*40/480);
		 paramback.setMargins(screenWidth*5/800, screenHeight*5/480, 0, 0);
		 m_btnBack.setLayoutParams(paramback);
		 
		 RelativeLayout.LayoutParams param5 = new RelativeLayout.LayoutParams(screenWidth*350/800,screenHeight*200/480);
		 param5.setMargins(screenWidth*50/800, screenHeight*160/480, 0, 0);
		 CardAndPsd.setLayoutParams(param5);
	}
	
	/**
	 * Fills both channel lists in matching order, binds the names to the spinner, and keeps
	 * m_strChannelId in sync with the selected position. Always returns 0.
	 */
	protected int AddSpinnerItem(){
		m_ChannelNameList.add("骏网一卡通");
		m_ChannelIdList.add("JUNNET");
		m_ChannelNameList.add("盛大卡");
		m_ChannelIdList.add("SNDACARD");
		m_ChannelNameList.add("移动神州行");
		m_ChannelIdList.add("SZX");
		m_ChannelNameList.add("征途卡");
		m_ChannelIdList.add("ZHENGTU");
		m_ChannelNameList.add("Q币卡");
		m_ChannelIdList.add("QQCARD");
		m_ChannelNameList.add("联通卡");
		m_ChannelIdList.add("UNICOM");
		m_ChannelNameList.add("久游卡");
		m_ChannelIdList.add("JIUYOU");
		m_ChannelNameList.add("易宝e卡通");
		m_ChannelIdList.add("YPCARD");
		m_ChannelNameList.add("网易卡");
		m_ChannelIdList.add("NETEASE");
		m_ChannelNameList.add("完美卡");
		m_ChannelIdList.add("WANMEI");
		m_ChannelNameList.add("搜狐卡");
		m_ChannelIdList.add("SOHU");
		m_ChannelNameList.add("电信卡");
		m_ChannelIdList.add("TELECOM");
		m_ChannelNameList.add("纵游一卡通");
		m_ChannelIdList.add("ZONGYOU");
		m_ChannelNameList.add("天下一卡通");
		m_ChannelIdList.add("TIANXIA");
		m_ChannelNameList.add("天宏一卡通");
		m_ChannelIdList.add("TIANHONG");		
		m_spiCardType = (Spinner) findViewById(R.id.spinner1);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, m_ChannelNameList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spiCardType.setAdapter(adapter);
		m_spiCardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView parent, View view,int position, long id) {
				// The position indexes the id list, which works only while both lists are filled
				// in the same order.
				m_strChannelId = m_ChannelIdList.get(position);
				parent.setVisibility(View.VISIBLE);
			}

			public void onNothingSelected(AdapterView parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		// Returning false leaves the touch unconsumed, so the spinner still opens its drop-down
		// normally.
		m_spiCardType.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});
		m_spiCardType.setOnFocusChangeListener( new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				v.setVisibility(View.VISIBLE);
			}	
		});
		return 0;
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:{
			TpPayPlatformActivity.UpdateMsg("你已经取消了此笔订单支付,如需购买,请重新支付.", true);
		}break;
		}
		return super.onKeyDown(keyCode,event);
	}
	
	/**
	 * Runs the HTTP POST synchronously on the calling thread, which is the UI thread when called
	 * from the commit button. Always returns 0.
	 */
	public int PayInYeePay(int position) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(
				"https://api.shop-backend.example/yeepay/req.php");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			Log.v("LEO","Yepay money======="+String.valueOf(m_money));
			nameValuePairs.add(new BasicNameValuePair("p3_Amt", String.valueOf(m_money)));
			nameValuePairs.add(new BasicNameValuePair("pd_FrpId", m_strChannelId));
			
			// A fresh order id is generated for each attempt and stored in TpSSO before the
			// request, so other code can read it back through getStrOrderId.
			String strOrderId = TpPayUtil.getOutTradeNo();
			TpSSO.GetInstance().setStrOrderId(strOrderId);
			nameValuePairs.add(new BasicNameValuePair("p2_Order", strOrderId));
			nameValuePairs.add(new BasicNameValuePair("pa8_cardNo",m_editCardNo.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("pa9_cardPwd",m_editCardPsd.getText().toString()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			// Only status 200 counts as success. The body is read but not inspected, so any 200
			// reply is reported as a submitted order and MESSAGE_PAY_COMPLETE is posted to the
			// TpSSO handler.
			if (response.getStatusLine().getStatusCode() == 200) {
				EntityUtils.toString(response.getEntity());
				Message msg2 = TpSSO.GetInstance().GetHandler().obtainMessage(TpSSO.MESSAGE.MESSAGE_PAY_COMPLETE.ordinal());
				TpSSO.GetInstance().GetHandler().sendMessage(msg2);
				TpPayPlatformActivity.UpdateMsg( "您的订单提交已经成功,请稍等1-2分钟,充值金额即会到账.", false);
				finish();
			} else {
				// Any other status is reported as a failed submission with the error flag set, and
				// the activity closes.
				TpPayPlatformActivity.UpdateMsg( "您的订单提交尚未未成功,请稍后再试,或者选用其他支付方式支付.", true);
				finish();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// An I/O failure leaves the activity open and shows the network toast so the user can
			// retry.
			mhandler.sendEmptyMessage(10000);
		}
		return 0;
	}
	
	
	/**
	 * Maps local error codes to toasts: 10000 network, 10002 wrong credentials, 10003 length rule,
	 * 10004 empty fields. Other codes are ignored.
	 */
	private final Handler mhandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10000:
				Toast.makeText(TpYeePayActivity.this, "网络异常,请检查网络状态", Toast.LENGTH_LONG).show();
				break;
			case 10002:
				Toast.makeText(TpYeePayActivity.this, "用户名密码错误,请重新输入", Toast.LENGTH_LONG).show();
				break;
			case 10003:
				Toast.makeText(TpYeePayActivity.this, "账号密码必须5-16位", Toast.LENGTH_LONG).show();
				break;
			case 10004:
				Toast.makeText(TpYeePayActivity.this, "账号密码不能为空.", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onPause(){
		super.onPause();
		// Forwards the pause and resume lifecycle to the TCAgent analytics agent.
		TCAgent.onPause(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		TCAgent.onResume(this);
	}
}
