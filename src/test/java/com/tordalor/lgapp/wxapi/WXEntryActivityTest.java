/*
 * Checks the toasts WXEntryActivity shows for a share answer. Each call launches the activity with
 * an intent carrying the extras of a response message and one error code.
 */
package com.tordalor.lgapp.wxapi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import demo.TestSupport;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private static void answer(int errCode) throws Exception {
        String pkg = "com.tencent.mm";
        // The checksum extra is built from an 8-character slice of the package name joined with a
        // fixed suffix, hashed with MD5 and written as 32 lowercase hex digits.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("1" + pkg + "mMcShCsTr").substring(1, 9).getBytes());
        Intent intent = new Intent()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", String.format("%032x", new BigInteger(1, md5)).getBytes())
                .putExtra("_wxapi_command_type", 2)
                .putExtra("_wxapi_baseresp_errcode", errCode);
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    @Test
    public void shareAnswerToasts() throws Exception {
        TestSupport.launch();
        ShadowToast.reset();
        answer(0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        answer(-2);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        // Code -1 shows no toast: the count stays at the two shown for codes 0 and -2.
        answer(-1);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
