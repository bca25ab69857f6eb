/*
 * Reads the id from a private preferences file. When the id is absent, it makes one from a random
 * UUID with the dashes removed, which gives 32 hex characters, and writes it back.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's device id: a random id made at the first call and kept in the app's preferences, so it
 * stays the same for the life of the install.
 */
final class DeviceUtil {
    private static final String PREF_FILE = "td_device";
    private static final String DEVICE_ID_KEY = "deviceId";

    /**
     * Synchronized so that two first calls cannot each create and store a different id; commit
     * writes at once, so the id is stored before it is returned.
     */
    static synchronized String getDeviceId(Context ctx) {
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String id = sp.getString(DEVICE_ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(DEVICE_ID_KEY, id).commit();
        }
        return id;
    }
}
