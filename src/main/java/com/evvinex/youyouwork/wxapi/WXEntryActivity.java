/*
 * Receives the WeChat SDK's callback when the user comes back from WeChat: onCreate hands the
 * launching intent to the SDK, which calls onResp on this activity with the result. onResp reads
 * the shared LTYApplication.wechat_state string ("分享" share, "支付" pay, "登录" login) to tell which
 * request the result belongs to. It then resets that state and closes the activity.
 */
package com.evvinex.youyouwork.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.Watched;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The SDK instance is bound to the app id from LTYApplication; the true flag asks the SDK
		// to check the app signature.
		api = WXAPIFactory.createWXAPI(this, LTYApplication.WxAppId,true);
		api.registerApp(LTYApplication.WxAppId);
		// handleIntent reads the extras WeChat put on the intent and dispatches them to onReq or
		// onResp on this handler.
		api.handleIntent(getIntent(), this);
	}
	@Override
	public void onReq(BaseReq req) {
	}
	
	// 这个是第三步的响应结果，就是如果失败，成功，取消需要的响应
	@Override
	public void onResp(BaseResp resp) {
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝授权
			if (LTYApplication.wechat_state.equals("分享") || LTYApplication.wechat_state.equals("支付")) {
			}else if (LTYApplication.wechat_state.equals("登录")) {
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:// 取消
			if (LTYApplication.wechat_state.equals("分享") || LTYApplication.wechat_state.equals("支付")) {
			}else if (LTYApplication.wechat_state.equals("登录")) {
			}
			break;
		case BaseResp.ErrCode.ERR_OK:// 正确	 		
			// A successful share notifies the Watched observers with the "share.app.enter." key so
			// a listening page can update.
			if (LTYApplication.wechat_state.equals("分享")) {
				Watched.updataPage("share.app.enter.");
			}else if (LTYApplication.wechat_state.equals("支付")) {
				SendAuth.Resp response = (SendAuth.Resp) resp;
                String code = response.code;
			}else if (LTYApplication.wechat_state.equals("登录")) {
				// 这里需要向服务器查询openid和token
			}
			break;	
		default:
			if (LTYApplication.wechat_state.equals("分享") || LTYApplication.wechat_state.equals("支付")) {
			}else if (LTYApplication.wechat_state.equals("登录")) {
			}
			break;
		}
		// The state is reset to share, so a later callback counts as a share unless the caller
		// sets wechat_state again before launching WeChat.
		LTYApplication.wechat_state = "分享";
		// The activity has no layout of its own and exists only to receive this callback, so it
		// closes right after handling it.
		finish();
		
	}
}
