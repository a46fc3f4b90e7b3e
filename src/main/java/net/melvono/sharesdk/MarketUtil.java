/*
 * Finds installed apps that can open a market details page for this package and opens the best one
 * for rating. getMarkAppList builds one explicit intent per matching activity and reports each to
 * analytics. gotoMarket sorts these intents, starts the first and records its package in
 * preferences as already used, so a later call prefers a market that has not been used. valueofPkg
 * supplies the sort weight by passing a built-in default through UmentUtil.getWeightsofMarket.
 */
package net.melvono.sharesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MarketUtil {

	/**
	 * @param context
	 * @return
	 */
	public static List<Intent> getMarkAppList(final Context context) {

		String selfPkgName = context.getPackageName();
		LogUtil.d("pkgname = " + selfPkgName);

		List<Intent> marketIntents = new ArrayList<Intent>();
		if (context == null)
			return marketIntents;

		PackageManager pManager = context.getPackageManager();
		String pn = context.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + pn));

		List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(intent, 0);
		 int size  = resolveInfos.size();
		for (int i = 0 ; i < size;i++) {
			ResolveInfo rInfo = resolveInfos.get(i);	
			String pkgName = rInfo.activityInfo.packageName;
			String className = rInfo.activityInfo.name;
			
			Intent item=new Intent(Intent.ACTION_VIEW);
			item.setData(Uri.parse("market://details?id=" + pn));
			// Each copy targets one resolved activity by package and class name, so starting it
			// opens that market directly instead of showing a chooser.
			item.setClassName(pkgName, className);
			marketIntents.add(item);			
			MobclickAgent.onEvent(context, "market", pkgName);
			
		}
		return marketIntents;
	}

	public static void gotoMarket(final Context context) {
		List<Intent> markets = getMarkAppList(context);
		final int size = markets.size();
		// With no market installed, the user sees a toast and nothing is started or recorded.
		if(size<=0){
			ToastUtil.center("对不起，没有在手机中发现电子市场", context);
			return;
		}
		// markets not yet rated come first, then lower weight first
		Comparator<Intent> cwjComparator = new Comparator<Intent>() {
           @Override
			public int compare(Intent a, Intent b) {
				int rt = -1;
				
				String aName = a.getComponent().getPackageName();
				String bName = b.getComponent().getPackageName();
				
				final int avaulue = valueofPkg(context,aName);
				final int bvaulue = valueofPkg(context, bName);
				
				if(PreferencesUtil.isFeedbackedMarket(context,aName)
						&& !PreferencesUtil.isFeedbackedMarket(context, bName)){
					rt = 1;
				}
				else if(!PreferencesUtil.isFeedbackedMarket(context,aName) &&
						PreferencesUtil.isFeedbackedMarket(context, bName)){
					rt = -1;
				}
				else{
					// Among markets in the same used or unused state, the lower weight wins: a
					// market weighted 1 sorts before one weighted 100.
					rt = avaulue > bvaulue?1:(avaulue < bvaulue?-1:0);
				}
				return rt;
			}
		};
		
		
		
		Collections.sort(markets, cwjComparator);
		
		Intent startIntent = markets.get(0);
		
		try {
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startIntent);
		} catch (Exception e) {
			LogUtil.e(new Throwable().getStackTrace()[0].toString()+" Exception ", e);
		}		
		// The market is recorded even if startActivity threw, since that exception is only logged.
		String pkgname = startIntent.getComponent().getPackageName();
		MobclickAgent.onEvent(context, "rate", pkgname);		
		if(!PreferencesUtil.isFeedbackedMarket(context, pkgname)){
			PreferencesUtil.setFeedbackMarket(context, pkgname);
		}
	}
	public static int valueofPkg(Context context,String pkgname){
		// Listed packages get weights from 1 to 50 and any other package gets 100; this is only
		// the default handed to getWeightsofMarket, whose result is returned.
		int defval = 100;
		String marketName="";
		if("com.android.vending".equalsIgnoreCase(pkgname)){
			defval =1;
		}
		else if("com.hiapk.marketpho".equalsIgnoreCase(pkgname)){
			defval = 10;
		}
		else if("cn.goapk.market".equalsIgnoreCase(pkgname)){
			defval = 20;
		}
		else if("com.tencent.android.qqdownloader".equalsIgnoreCase(pkgname)){
			defval = 30;
		}
		else if("com.yingyonghui.market".equalsIgnoreCase(pkgname)){
			defval = 35;
		}
		else if("com.eoemobile.netmarket".equalsIgnoreCase(pkgname)){
			defval = 40;
		}
		else if("com.nduoa.nmarket".equalsIgnoreCase(pkgname)){
			defval = 50;
		}
		
		return UmentUtil.getWeightsofMarket(context, marketName, defval);
	}
}
