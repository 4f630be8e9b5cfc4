/*
 * Receives WeChat share responses through the Umeng WeChat callback activity. The superclass
 * handles each response first. A share result then shows a toast, using the MainActivity stored in
 * JSBridge as the context.
 */
package com.tordalor.lgapp.wxapi;

import android.util.Log;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import demo.JSBridge;

public class WXEntryActivity extends WXCallbackActivity {

	@Override
	public void onResp(final BaseResp resp) {
		super.onResp(resp);
		if (resp instanceof SendMessageToWX.Resp) {
			Log.d("===", "onResp() called with: resp = [" + resp + "]");
			// Only success and user cancel show a toast; any other error code passes silently.
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK: {
					// The toast's context is JSBridge.mMainActivity, so MainActivity.onCreate must
					// already have run. VdsAgent.showToast also reports each shown toast to
					// GrowingIO.
					Toast toast = Toast.makeText(JSBridge.mMainActivity, "分享成功", Toast.LENGTH_SHORT);
					toast.show();
					VdsAgent.showToast(toast);
					break;
				}
				case BaseResp.ErrCode.ERR_USER_CANCEL: {
					Toast toast = Toast.makeText(JSBridge.mMainActivity, "取消分享", Toast.LENGTH_SHORT);
					toast.show();
					VdsAgent.showToast(toast);
					break;
				}

			}
		}
	}

}
