/*
 * Holds the one IWXAPI instance and the activity it was created with, and shares the API with
 * WXEntryActivity through GetApi. init must run before Login or Pay. Those two send requests whose
 * results come back later in WXEntryActivity.onResp. ReqState ties a login response to a request
 * from this process.
 */
package com.telnoren.library.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telnoren.library.AndroidBridge;
import com.telnoren.library.JsonUtils;

import java.util.HashMap;

public class WeiXinUtils 
{
	public static String TAG=AndroidBridge.TAG;
	private static IWXAPI _api;
	private static Activity _activity;
	
	/**
	 * Fixed when the class loads from the current clock, so every login in the process uses the
	 * same value, and WXEntryActivity compares responses against it.
	 */
	public static String ReqState="zhouse"+System.currentTimeMillis();
	
	public static IWXAPI GetApi()
    {
		return _api;
    }

	/**
	 * Only the first call creates and registers the API; later calls, even with another activity
	 * or appId, just return the current supported API level. The return is 0 when setup throws.
	 */
	public static int init(Activity activity,final String appId)
	{
		if(_activity!=null)
			return _api.getWXAppSupportAPI();
		
		_activity=activity;
		try 
		{
			// The true argument asks the SDK to check the app signature.
			_api = WXAPIFactory.createWXAPI(activity, appId, true);
			int wxAppSupportAPI= _api.getWXAppSupportAPI();
			Log.e(TAG,"createWXAPI isWXAppInstalled: "+_api.isWXAppInstalled()+" WXAppSupportAPI: "+wxAppSupportAPI);
			_api.registerApp(appId);
			// re-register whenever WeChat asks apps to refresh
			BroadcastReceiver receiver = new BroadcastReceiver()  
			{
				@Override
				public void onReceive(Context context, Intent intent) {
					_api.registerApp(appId);
				}
			};
			
			// The receiver is tied to the activity passed on the first call. WeChat sends the
			// broadcast from its own app, so from Android 13 the receiver is registered as exported.
			IntentFilter filter = new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
			else
				activity.registerReceiver(receiver, filter);

			return wxAppSupportAPI;
		} 
		catch (Exception e) 
		{
			Log.e(TAG,"createWXAPI Error: "+e.getMessage());
			return 0;
		}
	}
  
	/**
	 * Asks for the snsapi_userinfo scope; the auth code comes back through
	 * WXEntryActivity.onLogin.
	 */
	public static void Login()
	{
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = ReqState;
		Log.e(TAG,"SendAuth.Req "+ReqState);
		_api.sendReq(req);
	}

	/**
	 * Needs the lowercase JSON keys appid, partnerid, prepayid, packagevalue, noncestr, timestamp
	 * and sign; a missing key throws NullPointerException before any request is sent.
	 */
	public static void  Pay(String msg)
	{
		Log.e(TAG,"SendAuth.Pay "+msg);
		HashMap<String,Object> msgDict = JsonUtils.fromJson(msg,HashMap.class);

		String appId=msgDict.get("appid").toString();
		String partnerId=msgDict.get("partnerid").toString();
		String prepayId=msgDict.get("prepayid").toString();
		String packageValue=msgDict.get("packagevalue").toString();
		String noncestr=msgDict.get("noncestr").toString();
		String timestamp=msgDict.get("timestamp").toString();
		String sign=msgDict.get("sign").toString();

		PayReq req = new PayReq();
		req.appId			= appId;
		req.partnerId		= partnerId;
		req.prepayId		= prepayId;
		req.packageValue	= packageValue;
		req.nonceStr		= noncestr;
		req.timeStamp		= timestamp;
		req.sign			= sign;

		// The result comes back through WXEntryActivity.onPay.
		_api.sendReq(req);
	}
}
