/*
 * Shares a web page link to WeChat, either to a chat (SharePengYou) or to the timeline
 * (SharePengYouQuan). Each static method validates its inputs, shows a Toast and returns false on
 * a problem, then creates the API, checks WeChat's supported level with CheckWXVersion, registers
 * the app and sends a SendMessageToWX request. The instance fields and BaseUiListener serve QQ
 * callbacks, which report results through Toasts on mParent.
 */
package com.pelviza.utils;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class SharedUtil {
	// 微信分享
	public static String APP_KEY_WX = "YOUR_WX_APP_ID";
	
	// QQ分享
	Tencent mTencent;

	String mstrUrlSrc, mstrContent;
	Activity mParent;

	/**
	 * Returns true once the request is handed to WeChat, not when the user finishes sharing. Empty
	 * content is reported before an empty URL, and null for either throws. The web page carries
	 * title and description.
	 */
	public static boolean SharePengYou(String strUrl, String strTitle,
			String strcontent, String strpicurl, Activity parent) {
		boolean blwxshared = false;
		if (strcontent.length() == 0) {
			Toast.makeText(parent, "微信朋友分享内容为空", Toast.LENGTH_SHORT).show();
		} else if (strUrl.length() == 0) {
			Toast.makeText(parent, "微信朋友圈分享链接为空", Toast.LENGTH_SHORT).show();
		} else {
			IWXAPI WeixApi = WXAPIFactory.createWXAPI(parent, APP_KEY_WX, true);
			if (CheckWXVersion(WeixApi, parent)) {
				// 将该app注册到微信
				WeixApi.registerApp(APP_KEY_WX);

				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = strUrl;

				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = strTitle;
				msg.description = strcontent;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds serves as the request's transaction tag.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				// 发送到微信好友会话
				WeixApi.sendReq(req);

				blwxshared = true;
			}
		}
		return blwxshared;
	}

	/**
	 * A null URL finishes the parent activity and returns false; otherwise the checks and the
	 * true/false result follow SharePengYou.
	 */
	public static boolean SharePengYouQuan(String strUrl, String strTitle,
			String strcontent, String strpicurl, Activity parent) {
		boolean blwxshared = false;
		if (strUrl == null)
			parent.finish();
		else if (strcontent.length() == 0) {
			Toast.makeText(parent, "微信朋友圈分享内容为空", Toast.LENGTH_SHORT).show();
		} else if (strUrl.length() == 0) {
			Toast.makeText(parent, "微信朋友圈分享链接为空", Toast.LENGTH_SHORT).show();
		} else {
			IWXAPI WeixApi = WXAPIFactory.createWXAPI(parent, APP_KEY_WX, true);
			if (CheckWXVersion(WeixApi, parent)) {
				// 将该app注册到微信
				WeixApi.registerApp(APP_KEY_WX);
				// The parent must implement IWXAPIEventHandler, or this cast throws
				// ClassCastException.
				WeixApi.handleIntent(parent.getIntent(),
						(IWXAPIEventHandler) parent);

				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = strUrl;

				// 朋友圈只显示标题，使用分享内容作为标题
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = strcontent;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				// 发送到朋友圈
				WeixApi.sendReq(req);

				blwxshared = true;
			}

		}
		return blwxshared;
	}

	/**
	 * The timeline threshold is applied to both share paths, so chat sharing also needs a version
	 * that supports the timeline.
	 */
	static boolean CheckWXVersion(IWXAPI WeixApi, Activity parent) {
		// 检查微信版本
		boolean blResult = false;
		int wxSdkVersion = WeixApi.getWXAppSupportAPI();
		if (wxSdkVersion >= com.tencent.mm.sdk.constants.Build.TIMELINE_SUPPORTED_VERSION) {
			blResult = true;
		} else if (wxSdkVersion == 0) {
			Toast.makeText(parent, "没有安装微信，请先安装微信继续分享", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(parent, "微信版本不支持分享", Toast.LENGTH_SHORT).show();

		}
		return blResult;
	}

	/**
	 * Uses mParent for its Toasts, so mParent must be set before any callback arrives.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				Toast.makeText(mParent, "返回为空, 登录失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// A response that is not a JSONObject throws ClassCastException here.
			JSONObject jsonResponse = (JSONObject) response;
			// An empty JSON object counts as failure, like a null response; only a non-empty one
			// shows success and reaches doComplete.
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Toast.makeText(mParent, "返回为空, 登录失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(mParent, "分享成功", Toast.LENGTH_SHORT).show();
			doComplete((JSONObject) response);
		}

		/**
		 * Hook for subclasses, called only after a non-empty response.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}
	}
}
