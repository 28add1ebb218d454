// Stand-in for the AppsFlyer SDK (not served as a jar): the called members only. It keeps what
// the app hands it and sends nothing anywhere.
package com.appsflyer;

import android.app.Application;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String devKey;
    public String imei;
    public String androidId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void startTracking(Application application, String key) {
        devKey = key;
    }

    public void setImeiData(String data) {
        imei = data;
    }

    public void setAndroidIdData(String data) {
        androidId = data;
    }
}
