/*
 * Activity that WeChat opens to deliver results back to the app. It passes its intent to the
 * IWXAPI shared by WeiXinUtils, which calls onReq or onResp on this activity. onResp turns login
 * and pay responses into Unity callbacks and then closes the activity. WeiXinUtils.init has to run
 * first; otherwise _api is null.
 */
package com.telnoren.library.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.telnoren.library.AndroidBridge;
import com.telnoren.library.OnBackCode;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
  public static String TAG=WeiXinUtils.TAG;

  /**
   * Set from WeiXinUtils.GetApi in onCreate; null if WeiXinUtils.init has not run.
   */
  private IWXAPI _api;

  
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
      super.onCreate(savedInstanceState);
      Log.e(TAG,"WXEntryActivity onCreate");
      _api=WeiXinUtils.GetApi();
      try
        {
          Intent intent=getIntent(); 
          Log.e(TAG,"WXEntryActivity handleIntent");
          // If this throws, the exception is only printed and the activity stays open, because
          // finish is called only in onReq and onResp.
          _api.handleIntent(intent, this);
        }
      catch (Exception e)
        {
          e.printStackTrace();
        }
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
      super.onNewIntent(intent);
      Log.e(TAG,"WXEntryActivity onNewIntent");
      // Replaces the stored intent so that getIntent returns the newest one.
      setIntent(intent);
      _api.handleIntent(intent, this);
  }

  @Override
  public void onReq(BaseReq req)
  {
    Log.e(TAG,"WXEntryActivity onReq Type:"+req.getType());
    // Requests started from WeChat are only logged before the activity closes.
    finish();
  }

  @Override
  public void onResp(BaseResp resp)
  {
    // Response types other than login and pay produce no Unity callback, but the activity still
    // finishes.
    int Type=resp.getType();
    boolean success=(resp.errCode==BaseResp.ErrCode.ERR_OK);
    Log.e(TAG,"WXEntryActivity onResp Type="+Type+",success="+success+",Code="+resp.errCode);
    if(Type==ConstantsAPI.COMMAND_SENDAUTH)
      onLogin((SendAuth.Resp) resp,success);
    else if(Type==ConstantsAPI.COMMAND_PAY_BY_WX)
      onPay((PayResp) resp,success);
    finish();
  }

  /**
   * Sends the code with true only when errCode is ERR_OK and state matches ReqState; otherwise it
   * sends errCode with false, which is ERR_OK itself when only the state differed.
   */
  private void onLogin(SendAuth.Resp resp,boolean success)
  {
    if(success)
      {
      String code=resp.code;
      Log.e(TAG,"WXEntryActivity onResp state="+resp.state+", Code="+code);
      // only accept responses to the request issued by this app
      if(resp.state.equals(WeiXinUtils.ReqState))
        {
        Log.e(TAG,"state equals");
        AndroidBridge.callUnity(OnBackCode.WxLogin,code,true);
        return;
        }
      }
    AndroidBridge.callUnity(OnBackCode.WxLogin,resp.errCode,false);
  }
    
  /**
   * On success Unity gets openId; on failure it gets errCode, and errStr is only logged.
   */
  private void onPay(PayResp resp,boolean success)
  {
    if(success)
      {
      Log.e(TAG,"WXEntryActivity onPay openId="+resp.openId+",transaction="+resp.transaction);
      AndroidBridge.callUnity(OnBackCode.WxPay,resp.openId,true);
      }
    else
      {
      Log.e(TAG,"WXEntryActivity onPay errCode="+resp.errCode+",errStr="+resp.errStr);
      AndroidBridge.callUnity(OnBackCode.WxPay,resp.errCode,false);
      }
  }
}
