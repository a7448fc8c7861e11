/*
 * Wraps a private SharedPreferences file, named after the DeviceName string resource, for reading
 * and writing string values, and seeds default values the first time the file is opened.
 */
package com.elsatec.carchabis;

import android.content.Context;
import android.content.SharedPreferences;

import com.elsatec.carchabis.activity.MainActivity;

public class SharedPref {
    private Context prefContext;
    private String MyPrefName;
    private SharedPreferences sharedPrefObj ;
    private SharedPreferences.Editor editor ;
    private int preMode = Context.MODE_PRIVATE;
    private boolean isFirst;
    public SharedPref(Context ctx)
    {
        prefContext = ctx;
        MyPrefName = prefContext.getString(R.string.DeviceName);
        sharedPrefObj = prefContext.getSharedPreferences(MyPrefName, preMode);
        editor = sharedPrefObj.edit();
        isFirstTime();
        editor.commit();
    }

    /**
     * isFirst is false on each new instance, so the stored firsttime flag is always read. Only
     * when that flag is absent are the defaults agreement false, autoUnlock true and showBtns true
     * written and MainActivity.isFirstOnce raised.
     */
    private void isFirstTime() {
        if(!isFirst)
        {
            isFirst = sharedPrefObj.getBoolean("firsttime", true);
            if(isFirst) {
                SharedPreferences.Editor editor = sharedPrefObj.edit();
                editor.putBoolean("firsttime",false);
                editor.putString("agreement","false");
                editor.putString("autoUnlock","true");
                editor.putString("showBtns","true");
                editor.commit();
                MainActivity.isFirstOnce =true;
            }
        }
    }

    public void writeValue(String key, String value)
    {
        // commit writes synchronously, so the value can be read back as soon as this returns.
        editor = sharedPrefObj.edit();
        editor.putString(key,value);
        editor.commit();
    }

    public String readValue(String key,String defValue)
    {
        return sharedPrefObj.getString(key,defValue);
    }

}
