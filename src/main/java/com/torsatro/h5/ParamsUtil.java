/*
 * Builds the device and channel JSON that page script fetches through the bridge's getExtInfo,
 * using BaseApplication statics and DeviceUtil values.
 */
package com.torsatro.h5;

import com.google.gson.JsonObject;
import com.torsatro.qcfx.common.utils.device.DeviceUtil;

public class ParamsUtil {
    private static final String PUBLIC_KEY = "";
    private volatile static ParamsUtil paramsUtil;
    private static String sExtInfo;

    private ParamsUtil() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronised first check see a fully
     * constructed instance.
     */
    public static ParamsUtil getInstance() {
        if (paramsUtil == null) {
            synchronized (ParamsUtil.class) {
                if (paramsUtil == null) {
                    paramsUtil = new ParamsUtil();
                }
            }
        }
        return paramsUtil;
    }


    /**
     * 渠道信息
     */
    public String getExtInfo() {

        // A new object is built on every call, so values set later in BaseApplication show up on
        // the next call. channel_id carries JULIANG_SDK_PLATFORM, not the id placed in GAME_URL.
        // phone_model joins manufacturer and model with an underscore.
        String deviceBrand = DeviceUtil.getManufacturer();
        String phoneModel = DeviceUtil.getModel();
        JsonObject extInfo = new JsonObject();
        extInfo.addProperty("app_id", BaseApplication.APP_ID);
        extInfo.addProperty("sdk_version", BaseApplication.SDK_VERSION);
        extInfo.addProperty("rom_platform", "h5android");
        extInfo.addProperty("sdk_platform", BaseApplication.SDK_PLATFORM);
        extInfo.addProperty("device_id", DeviceUtil.getDeviceId(BaseApplication.getContext()).getResult());
        extInfo.addProperty("game_id", BaseApplication.GAME_ID);
        extInfo.addProperty("phone_model", deviceBrand + "_" + phoneModel);
        extInfo.addProperty("channel_id", BaseApplication.JULIANG_SDK_PLATFORM);

        return extInfo.toString();
    }
}
