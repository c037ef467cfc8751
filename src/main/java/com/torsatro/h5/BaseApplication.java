/*
 * Reads the build's channel and config JSON assets at process start into public static fields,
 * then picks a channel id and builds GAME_URL from SDK_PLATFORM, APP_ID and that id. Other classes
 * read these statics directly, so they keep their defaults (empty strings, null, false) until
 * onCreate has run. The Application instance is also held behind a weak reference so static code
 * can get a Context.
 */
package com.torsatro.h5;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.convert.hume.readapk.HumeSDK;
import com.kwai.monitor.payload.TurboHelper;
import com.meituan.android.walle.qiyu2.WalleChannelReader;
import com.torsatro.h5.util.SpUtil;
import com.torsatro.qcfx.common.channel.Channel;
import com.torsatro.qcfx.common.channel.ChannelManager;
import com.torsatro.qcfx.common.utils.FileUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends Application {
    private static final String HOST_PREFIX = "h5sdk";
    private static final String TAG = "BaseApplication";
    public static final String SDK_VERSION = "1";
    public static final String USER_AGENT = "qyhjh5Android";
    public static String SDK_PLATFORM = "";
    public static String JULIANG_SDK_PLATFORM = "";
    public static String GAME_ID = "";
    /**
     * Null until onCreate reaches the URL step; MainActivity loads it as is.
     */
    public static String GAME_URL;
    public static String APP_ID = "";


    public static String XIAOFENGCHE_CHANNEL;
    public static String XIAOFENGCHE_APPID;
    public static boolean ENABLE_XIAOFENGCHE;
    public static boolean SHOW_AGREEMENT;
    public static boolean ENABLE_KUAISHOU;

    private static WeakReference<Context> mContextRef;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before any channel or config work, so getContext() returns a value from this point
        // on.
        mContextRef = new WeakReference<>(this);

        // The channel must be loaded here because getChannel() is read further down to choose
        // where the channel id comes from.
        ChannelManager.init(this).loadChannel();
        SpUtil.init(this);

        JSONObject channelObject;
        // Each asset block catches only JSONException. A malformed file or missing key logs the
        // error and leaves the block's later fields unset; for example, a missing
        // fengche_channel_symbol still keeps the SDK_PLATFORM just read. A missing asset throws
        // IllegalStateException from readAssetAsJson, and these handlers do not catch it.
        try {
            channelObject = readAssetAsJson("qy2_channel.json");
            SDK_PLATFORM = channelObject.getString("channel_symbol");
            JULIANG_SDK_PLATFORM = channelObject.getString("fengche_channel_symbol");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject configObject;
        try {
            configObject = readAssetAsJson("qy2_config.json");
            APP_ID = configObject.getString("app_id");
            GAME_ID = configObject.getString("game_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject xiaofengcheObject;
        try {
            xiaofengcheObject = readAssetAsJson("qy2_xiaofengche_config.json");
            Log.d(TAG, "qy2_xiaofengche_config.json:  " + xiaofengcheObject.toString());
            SHOW_AGREEMENT =
                    xiaofengcheObject.getBoolean("show_agreement"); //是否展示应用内协议页
            ENABLE_XIAOFENGCHE = xiaofengcheObject.getBoolean("enable_xiaofengche");
            ENABLE_KUAISHOU = xiaofengcheObject.getBoolean("enable_kuaishou");
            XIAOFENGCHE_CHANNEL = xiaofengcheObject.getString("channel");
            XIAOFENGCHE_APPID = xiaofengcheObject.getString("app_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Channel sdkChannel = ChannelManager.getInstance().getChannel();
        String gameChannelId;
        // With no channel module, the Walle-written channel replaces JULIANG_SDK_PLATFORM when it
        // is non-empty. With a module, the module's platform overrides the SDK_PLATFORM read from
        // the asset.
        if (sdkChannel == null) {
            // 无渠道模块时使用 walle 写入的渠道
            gameChannelId = WalleChannelReader.getChannel(this);
            if (!TextUtils.isEmpty(gameChannelId)) {
                JULIANG_SDK_PLATFORM = gameChannelId;
            }
        } else {
            gameChannelId = sdkChannel.getSdkPlatform();
            SDK_PLATFORM = gameChannelId;
        }

        // For an empty id, HumeSDK is tried first, then SDK_PLATFORM. Only the final else branch
        // uses this result.
        if (gameChannelId == null || gameChannelId.length() == 0) {
            gameChannelId = HumeSDK.getChannel(this);
        }
        if (gameChannelId == null || gameChannelId.length() == 0) {
            gameChannelId = SDK_PLATFORM;
        }
        // ENABLE_XIAOFENGCHE wins over ENABLE_KUAISHOU. Either branch discards the id found above,
        // asks its own SDK, and falls back to JULIANG_SDK_PLATFORM. Example: SDK_PLATFORM p,
        // APP_ID 10, HumeSDK empty and JULIANG_SDK_PLATFORM c give the path sdk/p/10/c.
        if (ENABLE_XIAOFENGCHE) {
            gameChannelId = HumeSDK.getChannel(this);
            if (gameChannelId == null || gameChannelId.length() == 0) {
                gameChannelId = JULIANG_SDK_PLATFORM;
            }
            GAME_URL =
                    String.format(Locale.CHINA, "https://%s.game-host.example/sdk/%s/%s/%s", HOST_PREFIX,
                            SDK_PLATFORM, APP_ID, gameChannelId);
        } else if (ENABLE_KUAISHOU) {
            gameChannelId = TurboHelper.getChannel(this);
            if (gameChannelId == null || gameChannelId.length() == 0) {
                gameChannelId = JULIANG_SDK_PLATFORM;
            }
            GAME_URL =
                    String.format(Locale.CHINA, "https://%s.game-host.example/sdk/%s/%s/%s", HOST_PREFIX,
                            SDK_PLATFORM, APP_ID, gameChannelId);
        } else {
            GAME_URL =
                    String.format(Locale.CHINA, "https://%s.game-host.example/sdk/%s/%s/%s", HOST_PREFIX,
                            SDK_PLATFORM, APP_ID, gameChannelId);
        }
        Log.d(TAG, "onCreate: " + GAME_URL);

    }

    /**
     * Throws IllegalStateException when FileUtil finds no such asset, and JSONException when the
     * text is not a JSON object.
     */
    private JSONObject readAssetAsJson(String assetName) throws JSONException {
        String assetText = FileUtil.readAssetsFile(this, assetName);
        if (assetText == null) {
            throw new IllegalStateException("未激活任何渠道模块，或者渠道模块中不存在 "
                    + assetName
                    + " 文件");
        }
        return new JSONObject(assetText);
    }

    /**
     * Null before onCreate has run, or once the referenced Context has been collected.
     */
    public static Context getContext() {
        return mContextRef != null ? mContextRef.get() : null;
    }
}
