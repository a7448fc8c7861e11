package com.elsatec.carchabis;

import android.content.Context;

import com.example.carchabis.ElsatecCCS;

public class DeviceInstance {
    private static ElsatecCCS ourInstance = null;
    private static Context context;
    /**
     * Construct a DeviceInstance first; the static context it stores is what the lazily built
     * ElsatecCCS receives.
     */
    public static ElsatecCCS getInstance() {
        if(ourInstance==null)
        {
            ourInstance = new ElsatecCCS(context);
            ourInstance.initListener(context);
        }
        return ourInstance;
    }

    public DeviceInstance(Context ctx) {
        context = ctx;
    }

    /**
     * The next getInstance call builds a fresh instance with the stored context.
     */
    public static void DestroyInstance()
    {
        ourInstance = null;
    }

}
