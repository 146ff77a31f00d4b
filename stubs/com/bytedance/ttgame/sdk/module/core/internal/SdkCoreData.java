// Stand-in for the SDK's core data: the host sets the app context; events go to the Android log.
package com.bytedance.ttgame.sdk.module.core.internal;

import android.content.Context;
import android.util.Log;
import org.json.JSONObject;

public class SdkCoreData {
    private static final SdkCoreData INSTANCE = new SdkCoreData();
    private Context appContext;

    public static SdkCoreData getInstance() {
        return INSTANCE;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setAppContext(Context context) {
        appContext = context;
    }

    public void sendLog(String event, JSONObject params) {
        Log.i("SdkCoreData", event + " " + params);
    }
}
