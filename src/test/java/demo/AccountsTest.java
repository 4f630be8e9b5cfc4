/*
 * Robolectric tests of the bridge's account features: third-party login, sharing, payment, one-key
 * login and analytics. Each feature is observed through the script the bridge sends back to the
 * game, the toasts it shows, or mocked and logged SDK calls. Every test instance launches a fresh
 * MainActivity. install adds a signed package to the shadow package manager, so checks for an
 * installed app succeed.
 */
package demo;

import static demo.TestSupport.awaitCallback;
import static demo.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.pingplusplus.android.Pingpp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import layaair.game.browser.ConchJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Every expected answer starts with this prefix and is followed by the method name and a JSON
     * value, as in CB + "\"payByPingPP\",false)".
     */
    private static final String CB = "conch.callBack(\"demo.JSBridge\",";
    private final MainActivity activity = launch();

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[] {new Signature("00")};
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void weixinLoginAnswersEmptyWithoutUser() {
        JSBridge.thirdLoginWithType("weixin");
        // The answer is empty both before and after the app is installed; only the not-installed
        // toast goes away.
        assertEquals(CB + "\"thirdLoginWithType\",\"\")", awaitCallback("thirdLoginWithType"));
        assertTrue(ShadowToast.showedToast("微信未安装"));
        ShadowToast.reset();
        // Cleared so that awaitCallback can only match the answer to the second call.
        ConchJNI.scripts.clear();
        install("com.tencent.mm");
        JSBridge.thirdLoginWithType("weixin");
        assertEquals(CB + "\"thirdLoginWithType\",\"\")", awaitCallback("thirdLoginWithType"));
        assertFalse(ShadowToast.showedToast("微信未安装"));
    }

    private static ShareAction share(String platform, String rest) {
        JSBridge.UMShare("{\"platform\":\"" + platform + "\"" + rest + "}");
        // Idling the main looper runs the posted share work, so ShareAction.last holds the action
        // it built.
        shadowOf(Looper.getMainLooper()).idle();
        return ShareAction.last;
    }

    @Test
    public void shareChoosesPlatform() {
        // Without the apps installed, wechat, qq and qqzone get no platform and show a toast
        // instead.
        assertNull(share("wechat", "").platform);
        assertTrue(ShadowToast.showedToast("微信未安装"));
        assertNull(share("qq", "").platform);
        assertNull(share("qqzone", "").platform);
        assertTrue(ShadowToast.showedToast("QQ未安装"));
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        // Once both apps are installed, each name maps to the SHARE_MEDIA at the same index.
        String[] in = {"wechat", "wechat_circle", "sina", "qq", "qqzone"};
        SHARE_MEDIA[] out = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
        for (int i = 0; i < in.length; i++) {
            assertEquals(out[i], share(in[i], ",\"title\":\"t\"").platform);
        }
    }

    @Test
    public void shareBuildsMedia() {
        // An httpUrl gives a UMWeb with imageUrl as its thumbnail. An imageUrl alone gives a
        // UMImage, and with neither the action carries only the title as text.
        UMWeb web = (UMWeb) share("sina", ",\"httpUrl\":\"h\",\"imageUrl\":\"i\",\"title\":\"t\",\"description\":\"d\"").media;
        assertEquals("h i t d", web.url + " " + web.thumb.url + " " + web.title + " " + web.description);
        assertEquals("i", ((UMImage) share("sina", ",\"imageUrl\":\"i\",\"title\":\"t\"").media).url);
        ShareAction text = share("sina", ",\"title\":\"t\"");
        assertNull(text.media);
        assertEquals("t", text.text);
    }

    private static String pay() {
        ConchJNI.scripts.clear();
        JSBridge.payByPingPP("{}");
        return awaitCallback("payByPingPP");
    }

    @Test
    public void paymentAnswersTrueOnlyForSuccess() {
        // The default stub result answers false, and of the forced results only "success" answers
        // true. The finally block sets "fail" again so the forced result does not leak into other
        // tests.
        assertEquals(CB + "\"payByPingPP\",false)", pay());
        try {
            Pingpp.setResultForTest("success");
            assertEquals(CB + "\"payByPingPP\",true)", pay());
            Pingpp.setResultForTest("invalid");
            assertEquals(CB + "\"payByPingPP\",false)", pay());
            // No app is installed in this test, so the not-installed toast has shown during these
            // payments.
            assertTrue(ShadowToast.showedToast("微信未安装"));
        } finally {
            Pingpp.setResultForTest("fail");
        }
    }

    @Test
    public void refusedOneKeyLoginAnswersEmpty() {
        // In the test environment the SDK refuses, so oneKeyLogin answers "" and checkRet answers
        // false.
        JSBridge.oneKeyLogin();
        assertEquals(CB + "\"oneKeyLogin\",\"\")", awaitCallback("oneKeyLogin"));
        JSBridge.checkRet();
        assertEquals(CB + "\"checkRet\",false)", awaitCallback("checkRet"));
    }

    @Test
    public void analyticsReachSdks() {
        ShadowLog.clear();
        Map<String, Object> properties = new HashMap<>();
        properties.put("s", "x");
        properties.put("n", 2.0);
        // mockStatic intercepts MobclickAgent only inside this try block, so every verify must run
        // before the block closes.
        try (MockedStatic<MobclickAgent> agent = Mockito.mockStatic(MobclickAgent.class)) {
            JSBridge.eventAnalytics("{\"eventId\":\"acctE\"}");
            JSBridge.eventAnalytics("{\"eventId\":\"acctA\",\"attributes\":{\"k\":\"v\"}}");
            JSBridge.pageAnalytics("{\"pageName\":\"acctP\",\"properties\":{\"s\":\"x\",\"n\":2}}");
            JSBridge.loginAnalytics("{\"userid\":\"u1\"}");
            JSBridge.loginOutAnalytics();
            shadowOf(Looper.getMainLooper()).idle();
            agent.verify(() -> MobclickAgent.onEvent(activity, "acctE"));
            agent.verify(() -> MobclickAgent.onEvent(activity, "acctA", Collections.singletonMap("k", "v")));
            // The JSON number 2 of the page properties arrives as the Double 2.0.
            agent.verify(() -> MobclickAgent.onEventObject(activity, "acctP", properties));
            agent.verify(() -> MobclickAgent.onProfileSignIn("phone", "u1"));
            agent.verify(MobclickAgent::onProfileSignOff);
        }
        List<String> gio = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GrowingIO")) {
            gio.add(item.msg);
        }
        // The GrowingIO side is checked through its log lines, in order: the two tracks, sign-in
        // with the user id and type phone, then sign-out with type unLogin.
        assertEquals("[track acctE, track acctA {\"k\":\"v\"}, setUserId u1, setPeopleVariable type=phone, "
                + "clearUserId, setPeopleVariable type=unLogin]", gio.toString());
    }
}
