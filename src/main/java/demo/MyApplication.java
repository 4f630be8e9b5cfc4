/*
 * At process start, initialises Umeng analytics in phone mode with automatic page tracking and
 * logging on, and registers the WeChat credentials for sharing. It then starts GrowingIO with the
 * channel read by ChannelUtils.
 */
package demo;

import androidx.multidex.MultiDexApplication;

import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import utils.ChannelUtils;

public class MyApplication extends MultiDexApplication {
    private static final String TAG = "demo.MyApplication";
    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_APP_KEY");
        //选择统计页面的模式
        MobclickAgent.setPageCollectionMode( MobclickAgent.PageMode.AUTO );
        // Umeng SDK logging is enabled here whatever the build type.
        UMConfigure.setLogEnabled(true);
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

        // The channel attached to GrowingIO data comes from ChannelUtils for this app context.
        Configuration customGioConfiguration = new Configuration().
                setTestMode(false). //输入网址，检查配置信息 (请勿在正式上线的app包中使用)
                        setDebugMode(false). //调试状态下，SDK会输出Log (请勿在正式上线的app包中使用)
                        setChannel(ChannelUtils.getChannel(this));
        GrowingIO.startWithConfiguration(this, customGioConfiguration);
    }
}
