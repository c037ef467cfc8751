/*
 * Static readers of device facts: the manufacturer and model from Build, and the ANDROID_ID secure
 * setting wrapped in DeviceIdResult, whose value is null when the setting is absent.
 */
package com.torsatro.qcfx.common.utils.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtil {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static DeviceIdResult getDeviceId(Context context) {
        return new DeviceIdResult(
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static class DeviceIdResult {
        private final String result;

        DeviceIdResult(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }
    }
}
