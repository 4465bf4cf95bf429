/*
 * Stand-in for the device-management (MDM) app's service: package com.rallerex.aidl.api, action
 * com.rallerex.aidl.Apiservice, the other side of ApiInterface. The real service is another app
 * on the device. This one gives each app (package and app key) a device uuid made from the
 * device's ANDROID_ID, the same on every call; an app without a key gets "".
 */
package com.rallerex.aidl.api;

import android.app.Service;
import android.content.Intent;
import android.justsy.aidl.api.ApiInterface;
import android.os.IBinder;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ApiService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new ApiInterface.Stub() {
            @Override
            public String getUuid(String packName, String appKey) {
                if (packName == null || appKey == null || appKey.isEmpty()) {
                    return "";
                }
                String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String seed = device + "/" + packName + "/" + appKey;
                return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
            }
        };
    }
}
