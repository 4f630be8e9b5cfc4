/*
 * Bridges calls from the game's JavaScript layer to native Android features: dialogs, web views, a
 * camera overlay, audio recording, sharing, third-party login, payment, analytics, file checks and
 * course downloads. Almost every entry point posts its work to the main thread through m_Handler
 * and reads the shared static mMainActivity, so mMainActivity must be set before any bridge method
 * runs. Results go back to JavaScript through ExportJavaFunction.CallBackToJS, keyed by this class
 * and a callback name that is usually the method's own name. Downloads chain their callbacks, and
 * course zips are checked so that they stay inside HttpUtils.downloadPath before they are
 * unpacked.
 */
package demo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import camera.CameraUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.pingplusplus.android.Pingpp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AliUtil;
import utils.ChannelUtils;
import utils.CourseUtils;
import utils.HttpUtils;
import utils.LayaUtils;
import utils.MediaUtils;
import utils.QRScanUtils;
import utils.TakePhotoUtils;
import utils.ToastUtils;

import videoview.VideoViewUtils;

import webview.WebviewActivity;

public class JSBridge {
	/**
	 * Bound to the main looper, so each posted Runnable runs on the UI thread whatever thread the
	 * JavaScript call arrives on.
	 */
	public static Handler m_Handler = new Handler(Looper.getMainLooper());
	/**
	 * Shared by every bridge method and starts as null; a call made before it is assigned fails
	 * with a NullPointerException, on the main thread when the access is inside a posted Runnable.
	 */
	public static MainActivity mMainActivity = null;

	/**
	 * An empty or null message closes the activity at once; any other text shows a non-cancelable
	 * dialog whose only button closes the activity, so the user must press it.
	 */
	public static void finish(final String message) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(message)) {
					mMainActivity.finish();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
					builder.setTitle(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog, int which) {
									// Reports the click to the GrowingIO agent before acting, as
									// the @Instrumented annotation expects.
									VdsAgent.onClick(this, dialog, which);
									mMainActivity.finish();
								}
							});
					AlertDialog dialog = builder.show();
					// Tells the agent about the dialog that builder.show() returned, so this call
					// has to come after show().
					VdsAgent.showAlertDialogBuilder(builder, dialog);
				}
			}
		});
	}

	public static void openUrl(final String url) {
		m_Handler.post(new Runnable() {
			public void run() {
				// Opens the URL in the app's own WebviewActivity rather than an external browser.
				Intent browserIntent = new Intent(mMainActivity, WebviewActivity.class);
				browserIntent.putExtra("url", url);
				mMainActivity.startActivity(browserIntent);
			}
		});
	}

	public static void hideSplash() {
		m_Handler.post(new Runnable() {
			public void run() {
				// Uses the static splash dialog on MainActivity, so that dialog must already exist
				// when this runs.
				MainActivity.mSplashDialog.dismissSplash();
			}
		});
	}

	public static void getDownloadPath() {
		m_Handler.post(new Runnable() {
			public void run() {
				String path = HttpUtils.downloadPath;
				ExportJavaFunction.CallBackToJS(JSBridge.class, "getDownloadPath", "file://" + path);

			}
		});
	}

	/**
	 * Expects a JSON array of objects with "url" and "path" keys and downloads them one at a time;
	 * malformed JSON is only logged, and JavaScript gets no callback.
	 */
	public static void downloadFiles(final String downloadList) {
		m_Handler.post(new Runnable() {
			public void run() {
				try {
					JSONArray array = new JSONArray(downloadList);
					// The final Runnable does nothing, so JavaScript learns about progress only
					// through the per-index callbacks.
					downLoadFile(array, 0, new Runnable() {
						@Override
						public void run() {
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Downloads array[index], then calls itself with index + 1 from the download callback, which
	 * keeps the downloads strictly in order; after the last index it runs runnable. For an empty
	 * array, getJSONObject(0) throws, 0 + 1 < 0 is false, and runnable runs at once.
	 */
	public static void downLoadFile(final JSONArray array, final int index, final Runnable runnable) {
		JSONObject object = null;
		try {
			object = array.getJSONObject(index);
		} catch (JSONException e) {
			e.printStackTrace();
			// An entry that is not an object is skipped without a JavaScript callback, and the
			// chain moves on to the next index.
			if (index + 1 < array.length()) {
				downLoadFile(array, index + 1, runnable);
			} else {
				runnable.run();
			}
		}
		// Stops here after the catch branch, which has already continued the chain.
		if (object == null) return;
		// Missing keys give empty strings, and HttpUtils receives them unchanged.
		String url = object.optString("url");
		String path = object.optString("path");
		HttpUtils.downloadFile(url, path, new HttpUtils.DownloadCallback() {
			@Override
			public void onSuccess() {
				Log.i("======", url + "   " + path + "  onSuccess");
				// Reports the finished index to JavaScript whether the download succeeded or
				// failed, so JavaScript cannot tell the two apart from this callback.
				ExportJavaFunction.CallBackToJS(JSBridge.class, "downloadFiles", index);
				if (index + 1 < array.length()) {
					downLoadFile(array, index + 1, runnable);
				} else {
					runnable.run();
				}
			}

			@Override
			public void onFail(String errorInfo) {
				Log.i("======", "onFile");
				ExportJavaFunction.CallBackToJS(JSBridge.class, "downloadFiles", index);
				if (index + 1 < array.length()) {
					downLoadFile(array, index + 1, runnable);
				} else {
					runnable.run();
				}
			}

			@Override
			public void onDownloading(float progress) {
			}
		});
	}

	/**
	 * Asks for the missing runtime permissions on the calling thread, then places the camera view
	 * over a rectangle given in stage coordinates. The view is added only when it has no parent,
	 * so a second call while it is shown does not move or resize it.
	 */
	public static void showCamera(final String paramsJson) {
		requestPermission();
		m_Handler.post(new Runnable() {
			public void run() {
				try {
					View view = CameraUtils.getView(5);
					if (view.getParent() == null) {
						JSONObject object = new JSONObject(paramsJson);
						int stageWidth = object.optInt("stageWidth");
						int stageHeight = object.optInt("stageHeight");
						int x = object.optInt("x");
						int y = object.optInt("y");
						int width = object.optInt("width");
						int height = object.optInt("height");
						// Scales stage units to pixels on each axis. With stage 750x1334 and a
						// layout of 1500x2668 both ratios are 2, so x=10, width=100 give
						// leftMargin (int)(20-1)=19 and width (int)(200+2)=202, one pixel wider on
						// each side.
						double widthRatio = (double) mMainActivity.layout.getWidth() / stageWidth;
						double heightRatio = (double) mMainActivity.layout.getHeight() / stageHeight;
						// The 100x100 size is replaced by the computed width and height below.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
						params.leftMargin = (int) (x * widthRatio - 1);
						params.topMargin = (int) (y * heightRatio - 1);
						params.width = (int) (width * widthRatio + 2);
						params.height = (int) (height * heightRatio + 2);
						mMainActivity.layout.addView(view, params);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void hideCamera() {
		m_Handler.post(new Runnable() {
			public void run() {
				CameraUtils.hide();
			}
		});
	}

	public static void closeCamera() {
		m_Handler.post(new Runnable() {
			public void run() {
				CameraUtils.close();
			}
		});
	}

	/**
	 * Only "weixin" is handled; any other type does nothing and sends no callback.
	 */
	public static void thirdLoginWithType(final String loginType) {
		m_Handler.post(new Runnable() {
			public void run() {
				SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
				switch (loginType) {
					case "weixin":
						if (UMShareAPI.get(mMainActivity).isInstall(mMainActivity, SHARE_MEDIA.WEIXIN)) {
							// The result arrives through authListener, which sends it to
							// JavaScript under the same callback name.
							UMShareAPI.get(mMainActivity).getPlatformInfo(mMainActivity, share_media, authListener);
						} else {
							// An empty string is the failure value shared with authListener's
							// error and cancel paths.
							ExportJavaFunction.CallBackToJS(JSBridge.class, "thirdLoginWithType", "");
							toast("微信未安装");
						}
						break;
				}
			}
		});
	}

	/**
	 * Shared by every login request. Each outcome is posted to the main thread before it reaches
	 * JavaScript, because the SDK may call back on another thread.
	 */
	private static UMAuthListener authListener = new UMAuthListener() {

		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// The user-info map becomes a JSON object string, e.g. {"uid":"..."}, built before
			// posting so the Runnable captures only a String.
			final String uMap = new JSONObject(data).toString();
			m_Handler.post(new Runnable() {
				@Override
				public void run() {
					ExportJavaFunction.CallBackToJS(JSBridge.class, "thirdLoginWithType", uMap);
				}
			});
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			m_Handler.post(new Runnable() {
				@Override
				public void run() {
					ExportJavaFunction.CallBackToJS(JSBridge.class, "thirdLoginWithType", "");
				}
			});
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			m_Handler.post(new Runnable() {
				@Override
				public void run() {
					ExportJavaFunction.CallBackToJS(JSBridge.class, "thirdLoginWithType", "");
				}
			});
		}

	};

	/**
	 * Runs on the calling thread, unlike most bridge methods, which post to m_Handler.
	 */
	public static void toast(final String text) {
		ToastUtils.showToastText(text);
	}

	public static void getAPPChannel() {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				// The channel is read from the activity when the Runnable runs and passed to
				// JavaScript as is.
				ExportJavaFunction.CallBackToJS(JSBridge.class, "getAPPChannel", ChannelUtils.getChannel(mMainActivity));
			}
		});
	}

	/**
	 * Same as calling the overload with false, which hides the close button.
	 */
	public static void createWebViewJSBridgeWithNative() {
		createWebViewJSBridgeWithNative(false);
	}

	public static void createWebViewJSBridgeWithNative(final boolean isShowCloseBtn) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				LayaUtils.initWebView(isShowCloseBtn);
			}
		});
	}

	public static void closeWebView() {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				LayaUtils.closeWebView();
			}
		});
	}

	public static void oneKeyLogin() {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				AliUtil.oneKeyLogin();
			}
		});
	}

	public static void checkRet() {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				// Reads AliUtil.checkRet when the posted Runnable runs, not when JavaScript makes
				// the call.
				ExportJavaFunction.CallBackToJS(JSBridge.class, "checkRet", AliUtil.checkRet);
			}
		});
	}

	public static void payByPingPP(final String data) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				// The charge data string goes to Ping++ unchanged; the payment result is delivered
				// to the activity, not back through this method.
				Pingpp.createPayment(mMainActivity, data);
			}
		});
	}

	public static void qrScan() {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				QRScanUtils.goScan();
			}
		});
	}

	public static void takePhoto() {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				TakePhotoUtils.takePhoto();
			}
		});
	}

	/**
	 * Picks a recorder action by name; unknown names do nothing.
	 */
	public static void record(final String action) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				switch (action) {
					case "recordStart":
						// When audio permission is missing, this call only asks for it and
						// recording does not start; MediaUtils.REQUEST_RECORD_AUDIO identifies the
						// permission result.
						if (ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.RECORD_AUDIO}, MediaUtils.REQUEST_RECORD_AUDIO);
						} else {
							MediaUtils.start();
						}
						break;
					case "recordStop":
						MediaUtils.stop();
						break;
					case "recordPause":
						// Pause and resume need API 24 (N) or later; on older devices the request
						// is silently ignored.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							MediaUtils.pause();
						}
						break;
					case "recordResume":
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							MediaUtils.resume();
						}
						break;
					case "isValid":
						MediaUtils.checkPermission();
						break;
				}
			}
		});
	}

	public static void playRecorder(final String path) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				MediaUtils.playRecorder(path);
			}
		});
	}

	public static void stopRecorder() {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				MediaUtils.stopRecorder();
			}
		});
	}

	/**
	 * Reads platform, title, description, imageUrl and httpUrl, with missing keys as empty
	 * strings, picks a target, attaches media and starts the share. For WEIXIN, QQ and their
	 * variants, a missing app shows a toast and returns before share().
	 */
	public static void UMShare(final String data) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					ShareAction shareAction = new ShareAction(mMainActivity);
					JSONObject object = new JSONObject(data);
					String platformString = object.optString("platform","");
					String title = object.optString("title","");
					String description = object.optString("description","");
					String imageUrl = object.optString("imageUrl","");
					String httpUrl = object.optString("httpUrl","");
					switch (platformString) {
						case "wechat":
							// Both WeChat targets check for the WEIXIN app, and both QQ targets
							// check for the QQ app.
							if (UMShareAPI.get(mMainActivity).isInstall(mMainActivity, SHARE_MEDIA.WEIXIN)) {
								shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
							}else {
								toast("微信未安装");
								return;
							}
							break;
						case "wechat_circle":
							if (UMShareAPI.get(mMainActivity).isInstall(mMainActivity, SHARE_MEDIA.WEIXIN)) {
								shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
							}else {
								toast("微信未安装");
								return;
							}
							break;
						case "sina":
							shareAction.setPlatform(SHARE_MEDIA.SINA);
							break;
						case "qq":
							if (UMShareAPI.get(mMainActivity).isInstall(mMainActivity, SHARE_MEDIA.QQ)) {
								shareAction.setPlatform(SHARE_MEDIA.QQ);
							}else {
								toast("QQ未安装");
								return;
							}
							break;
						case "qqzone":
							if (UMShareAPI.get(mMainActivity).isInstall(mMainActivity, SHARE_MEDIA.QQ)) {
								shareAction.setPlatform(SHARE_MEDIA.QZONE);
							}else {
								toast("QQ未安装");
								return;
							}
							break;
						// An unknown or empty platform falls back to WEIXIN, with no install
						// check.
						default:
							shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
							break;
					}
					// Media precedence is a web link, then an image, then plain title text. Thumb,
					// title and description are attached only to the web link, and if all three
					// values are empty nothing is attached.
					if (!TextUtils.isEmpty(httpUrl)) {
						UMWeb web = new UMWeb(httpUrl);
						if (!TextUtils.isEmpty(imageUrl)) {
							web.setThumb(new UMImage(mMainActivity, imageUrl));
						}
						if (!TextUtils.isEmpty(title)) {
							web.setTitle(title);
						}
						if (!TextUtils.isEmpty(description)) {
							web.setDescription(description);
						}
						shareAction.withMedia(web);
					}else if (!TextUtils.isEmpty(imageUrl)){
						shareAction.withMedia(new UMImage(mMainActivity, imageUrl));
					}else if (!TextUtils.isEmpty(title)) {
						shareAction.withText(title);
					}
					shareAction.setCallback(new UMShareListener() {
						@Override
						public void onStart(SHARE_MEDIA share_media) {

						}

						@Override
						public void onResult(SHARE_MEDIA share_media) {
							// The success toast is skipped when the platform name is "WEIXIN".
							if (!share_media.getName().equals("WEIXIN")) {
								ToastUtils.showToastText("分享成功");
							}
						}

						@Override
						public void onError(SHARE_MEDIA share_media, Throwable throwable) {
							ToastUtils.showToastText("分享失败"+throwable.getMessage());
						}

						@Override
						public void onCancel(SHARE_MEDIA share_media) {
							ToastUtils.showToastText("取消分享");
						}
					});
					shareAction.share();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Collects only the permissions not yet granted and asks for all of them in one dialog with
	 * request code 1; it does nothing when everything is already granted. Only the check runs
	 * here; the result arrives later in the activity.
	 */
	public static void requestPermission() {
		List<String> permissionList = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.INTERNET);
		}
		if (ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.RECORD_AUDIO);
		}
		if (ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.ACCESS_NETWORK_STATE);
		}
		if (ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.ACCESS_WIFI_STATE);
		}
		if (ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
		}
		if (ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.CAMERA);
		}
		if (ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.RECORD_AUDIO);
		}
		if (!permissionList.isEmpty()) {
			String[] permissions = permissionList.toArray(new String[permissionList.size()]);
			ActivityCompat.requestPermissions(mMainActivity, permissions, 1);
		}
	}

	public static void loadAiTeacher(final String url) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				VideoViewUtils.load(url);
			}
		});
	}

	/**
	 * Parses the JSON with Gson into a VideoBean, positions the player over the stage rectangle
	 * with the same scaling as showCamera, and starts playback. Unlike showCamera, the layout
	 * params are set on every call, so calling it again moves an already attached player.
	 */
	public static void playAiTeacher(final String paramsJson) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				VideoViewUtils.VideoBean paramsBean = new Gson().fromJson(paramsJson,VideoViewUtils.VideoBean.class);
				RelativeLayout.LayoutParams params;
				PlayerView aiTeacherView = VideoViewUtils.getView(5);
				int stageWidth = paramsBean.getStageWidth();
				int stageHeight = paramsBean.getStageHeight();
				int x = paramsBean.getX();
				int y = paramsBean.getY();
				int width = paramsBean.getWidth();
				int height = paramsBean.getHeight();
				double widthRatio = (double) mMainActivity.layout.getWidth() / stageWidth;
				double heightRatio = (double) mMainActivity.layout.getHeight() / stageHeight;
				params = new RelativeLayout.LayoutParams(100, 100);
				params.leftMargin = (int) (x * widthRatio - 1);
				params.topMargin = (int) (y * heightRatio - 1);
				params.width = (int) (width * widthRatio + 2);
				params.height = (int) (height * heightRatio + 2);
				// Adds the view only once; the next line then applies the computed size and
				// position in both cases.
				if (aiTeacherView.getParent() == null) {
					mMainActivity.layout.addView(aiTeacherView);
				}
				aiTeacherView.setLayoutParams(params);
				VideoViewUtils.play(paramsBean);
			}
		});
	}

	public static void showAiTeacher(final boolean isVisible) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				if (isVisible) {
					VideoViewUtils.show();
				} else {
					VideoViewUtils.hide();
				}
			}
		});
	}

	public static void closeAiTeacher() {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				VideoViewUtils.close();
			}
		});
	}

	public static void pauseAiTeacher() {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				VideoViewUtils.pause();
			}
		});
	}


	/**
	 * Sends one event to two trackers. Umeng receives every attribute value as a string (optString
	 * turns 3 into "3"), while GrowingIO receives the original JSONObject with its types kept.
	 * Without "attributes" only the event id is sent.
	 */
	public static void eventAnalytics(final String paramsJson) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject paramsObject = new JSONObject(paramsJson);
					String eventId = paramsObject.optString("eventId","");
					JSONObject attributesObj = paramsObject.optJSONObject("attributes");
					if (attributesObj == null) {
						UMGameAgent.onEvent(mMainActivity, eventId);
						GrowingIO.getInstance().track(eventId);
					}else {
						Iterator<String> keyObj = attributesObj.keys();
						Map<String, String> attributesMap = new HashMap<String, String>();
						while (keyObj.hasNext()) {
							String key = keyObj.next();
							attributesMap.put(key, attributesObj.optString(key,""));
						}
						UMGameAgent.onEvent(mMainActivity, eventId, attributesMap);
						GrowingIO.getInstance().track(eventId,attributesObj);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Records a page event only when "properties" exists; without it nothing is sent, not even the
	 * page name.
	 */
	public static void pageAnalytics(final String paramsJson) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject paramsObject = new JSONObject(paramsJson);
					String pageName = paramsObject.optString("pageName","");
					JSONObject propertiesObj = paramsObject.optJSONObject("properties");
					if (propertiesObj != null) {
						Iterator<String> keyObj = propertiesObj.keys();
						Map<String, Object> attributesMap = new HashMap<String, Object>();
						while (keyObj.hasNext()) {
							String key = keyObj.next();
							// Strings are kept as they are; any other value is read with
							// optDouble, so 3 becomes 3.0, and a value that cannot be read as a
							// number, such as a boolean, becomes 0.
							Object value = propertiesObj.optString(key,"");
							if (!(propertiesObj.get(key) instanceof String)) {
								value = propertiesObj.optDouble(key,0);
							}
							attributesMap.put(key, value);
						}
						MobclickAgent.onEventObject(mMainActivity, pageName, attributesMap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void loginAnalytics(final String userInfo){
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject userObj = new JSONObject(userInfo);
					// Type defaults to "phone". The Umeng sign-in is skipped when userid is empty,
					// but GrowingIO still gets the userid and the type, even when userid is empty.
					String type = userObj.optString("type","phone");
					String userid = userObj.optString("userid","");
					if (!TextUtils.isEmpty(userid)) {
						UMGameAgent.onProfileSignIn(type,userid);
					}
					GrowingIO.getInstance().setUserId(userid);
					GrowingIO.getInstance().setPeopleVariable("type", type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void loginOutAnalytics() {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				// Clears the profile in both trackers and marks the type "unLogin", which undoes
				// loginAnalytics.
				UMGameAgent.onProfileSignOff();
				GrowingIO.getInstance().clearUserId();
				GrowingIO.getInstance().setPeopleVariable("type", "unLogin");
			}
		});
	}

	public static void isFileExistInApp(final String path) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				ExportJavaFunction.CallBackToJS(JSBridge.class, "isFileExistInApp",new File(path.replace("file://","")).exists());
			}
		});
	}

	public static void getCourseHashInApp(final String courseId) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				ExportJavaFunction.CallBackToJS(JSBridge.class, "getCourseHashInApp",CourseUtils.getCourseHashInApp(courseId));
			}
		});
	}

	/**
	 * Requires courseId, url and hash; a missing key throws JSONException and reports
	 * "downloadCourseZipFail". The zip goes to downloadPath/courseId/hash.zip.
	 */
	public static void downloadCourseZip(final String paramsJson) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject paramsObj = new JSONObject(paramsJson);
					String courseId = paramsObj.getString("courseId");
					String url = paramsObj.getString("url");
					String hash = paramsObj.getString("hash");
					final String zipPath = HttpUtils.downloadPath+ File.separator+courseId + File.separator+hash+".zip";
					// Rejects ids or hashes that leave the download root after ".." is resolved,
					// e.g. courseId "../../x".
					if (!isInside(new File(HttpUtils.downloadPath), new File(zipPath))) {
						Log.d("====++++","paramsJson异常");
						ExportJavaFunction.CallBackToJS(JSBridge.class, "downloadCourseZipFail","paramsJson异常");
						return;
					}
					HttpUtils.downloadCourseZip(url, zipPath, new HttpUtils.DownloadCallback() {
						@Override
						public void onSuccess() {
							Log.d("====++++","下载zip完成");
							ExportJavaFunction.CallBackToJS(JSBridge.class, "downloadCourseZipComplete","下载zip完成");
							// Progress and success callbacks come from HttpUtils. If the file is
							// missing here, no further callback is sent.
							final File zipFile = new File(zipPath);
							if (zipFile.exists()) {
								try {
									// Every entry is checked before anything is written, so one
									// entry that escapes stops the whole unzip and reports
									// failure.
									if (!areEntriesInside(zipFile, zipFile.getParentFile())) {
										throw new IOException("zip entry outside of " + zipFile.getParentFile());
									}
									List<File> files = ZipUtils.unzipFile(zipFile, zipFile.getParentFile());
									Log.d("====++++","downloadCourseZipUnzipComplete："+files.toString());
									ExportJavaFunction.CallBackToJS(JSBridge.class, "downloadCourseZipUnzipComplete",files.toString());
									// The zip is deleted and the hash recorded only after a
									// successful unzip, so a failed unzip leaves the old hash in
									// place.
									zipFile.delete();
									CourseUtils.setHash(courseId, hash);
								} catch (IOException e) {
									Log.d("====++++","解压Zip失败");
									ExportJavaFunction.CallBackToJS(JSBridge.class, "downloadCourseZipFail","解压Zip失败");
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFail(String errorInfo) {
							Log.d("====++++","下载zip文件失败");
							ExportJavaFunction.CallBackToJS(JSBridge.class, "downloadCourseZipFail","下载zip文件失败");
						}

						@Override
						public void onDownloading(float progress) {
							Log.d("====++++","downloadCourseZip："+progress);
							ExportJavaFunction.CallBackToJS(JSBridge.class, "downloadCourseZip",progress);
						}
					});
				} catch (JSONException e) {
					Log.d("====++++","paramsJson异常");
					ExportJavaFunction.CallBackToJS(JSBridge.class, "downloadCourseZipFail","paramsJson异常");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Compares canonical paths, which resolves ".." and symlinks. The trailing separator stops a
	 * sibling from matching, so /d/dl2/a is not inside /d/dl. Base itself counts as inside, and an
	 * I/O error counts as outside.
	 */
	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return path.equals(basePath) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Resolves each entry name against destDir and returns false at the first one outside it, e.g.
	 * "../a.txt". The finally block closes the ZipFile on every path, including that early return.
	 */
	private static boolean areEntriesInside(File zipFile, File destDir) throws IOException {
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				if (!isInside(destDir, new File(destDir, entries.nextElement().getName()))) {
					return false;
				}
			}
		} finally {
			zip.close();
		}
		return true;
	}

	public static void moveFile(final String paramsJson) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject paramsObj = new JSONObject(paramsJson);
					String from = paramsObj.optString("from", null);
					String to = paramsObj.optString("to", null);
					if (from == null || to == null) {
						ExportJavaFunction.CallBackToJS(JSBridge.class, "moveFile", false);
					} else {
						boolean result = FileUtils.move(from.replace("file://", ""), to.replace("file://", ""));
						ExportJavaFunction.CallBackToJS(JSBridge.class, "moveFile", result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
