/*
 * Wraps the private preferences file qy_h5_sp. init must run before getInstance, which returns
 * null until then. A missing boolean reads as false, and saves are written asynchronously through
 * apply.
 */
package com.torsatro.h5.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    private static SpUtil sInstance;
    private final SharedPreferences mSp;

    private SpUtil(Context context) {
        mSp = context.getSharedPreferences("qy_h5_sp", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sInstance = new SpUtil(context.getApplicationContext());
    }

    public static SpUtil getInstance() {
        return sInstance;
    }

    public boolean getBoolean(String key) {
        return mSp.getBoolean(key, false);
    }

    public void saveBoolean(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }
}
