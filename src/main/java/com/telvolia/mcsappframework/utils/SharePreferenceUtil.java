/*
 * Process-wide wrapper around the private "MCSPreferences" store that writes each value
 * immediately with commit. Strings and objects pass through Tools.Base64Object before storage and
 * Tools.DeBase64Object after, while ints, longs and booleans are stored raw. Init must run before
 * getInstance, which otherwise returns null. Cached entries wrap a value with an expiry time in an
 * SPCache and read back as null once that time has passed.
 */
package com.telvolia.mcsappframework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.telvolia.mcsappframework.entity.SPCache;

import java.util.Calendar;

@SuppressLint("CommitPrefEdits")
public class SharePreferenceUtil {
    private static final String PREFERENCESNAME = "MCSPreferences";
    public static final String PREFERENCES_USERNAME = "N";//用户名
    public static final String PREFERENCES_PASSWORD = "P";//密码
    public static final String PREFERENCES_REFRESH  = "RE";//是否刷新页面
    public static final String PREFERENCES_ISSHOWUPDATEDIALOG = "IsShowUPdateDialog";//是否弹出了更新提示框
    public static final String PREFERENCES_ISDOWNAPPING = "ISDownAPPIng";//是否正在下载APP
    private static SharePreferenceUtil instance;
    private SharedPreferences sp;
    /**
     * One editor is created in the constructor and reused by every setter; each setter commits
     * right after its put, so writes reach storage synchronously.
     */
    private SharedPreferences.Editor editor;

    public static void Init(Context context) {
        instance = new SharePreferenceUtil(context);
    }

    public static synchronized SharePreferenceUtil getInstance() {

        return instance;
    }

    public SharePreferenceUtil(Context context) {
        this.sp = context.getSharedPreferences(PREFERENCESNAME, Context.MODE_PRIVATE);
        this.editor = sp.edit();
        this.editor.commit();
    }

    //region String
    public void setStringValue(String Key, String Value) {
        String valueBase64 = Tools.Base64Object(Value);
        editor.putString(Key, valueBase64);
        editor.commit();
    }

    public String getStringValue(String Key) {
        // An absent key is decoded from the empty-string default. A decoded null or the text "[]"
        // comes back as "", so callers get a non-null string.
        String value = (String) Tools.DeBase64Object(sp.getString(Key, ""));
        if ("[]".equals(value) || value == null) {
            value = "";
        }
        return value;
    }
    //endregion

    //region int
    public void setIntValue(String Key, int Value) {
        editor.putInt(Key, Value);
        editor.commit();
    }

    public int getIntValue(String Key) {
        // Missing keys read as 1 here, unlike the long getter's 0.
        return sp.getInt(Key, 1);
    }

    public int getIntValue(String Key, int defaultvalue) {
        return sp.getInt(Key, defaultvalue);
    }
    //endregion

    //region Object
    public Object getObjectValue(String key) {
        return Tools.DeBase64Object(sp.getString(key, null));
    }

    public void setObjectValue(String Key, Object Value) {
        String valueBase64 = Tools.Base64Object(Value);
        editor.putString(Key, valueBase64);
        editor.commit();
    }
    //endregion

    //region Long
    public void setLongValue(String Key, long Value) {
        editor.putLong(Key, Value);
        editor.commit();
    }

    public long getLongValue(String Key) {
        return sp.getLong(Key, 0);
    }
    //endregion

    //region boolean
    public void setBooleanValue(String Key, Boolean Value) {
        editor.putBoolean(Key, Value);
        editor.commit();
    }

    public boolean getBooleanValue(String Key, boolean defaultValue) {
        return sp.getBoolean(Key, defaultValue);
    }
    //endregion

    //region 缓存数据
    public void setCacheValue(String key, Object Value, int LimitTime) {
        SPCache spcache = new SPCache();
        spcache.setCacheValue(Value);
        // The expiry is the current time plus LimitTime, computed by DateUtil.addMinute, so a
        // LimitTime of 30 stored at 10:00 stays readable until 10:30.
        spcache.setUsefulTime(DateUtil.addMinute(Calendar.getInstance().getTime(), LimitTime));
        editor.putString(key, Tools.Base64Object(spcache));
        editor.commit();
    }

    public void setCacheValue(String key, Object Value, String effectiveDate) {
        SPCache spcache = new SPCache();
        spcache.setCacheValue(Value);
        // Here the expiry is parsed from effectiveDate by DateUtil.parse rather than computed from
        // the current time.
        spcache.setUsefulTime(DateUtil.parse(effectiveDate));
        editor.putString(key, Tools.Base64Object(spcache));
        editor.commit();
    }

    public Object getCacheValue(String key) {
        SPCache spcache = (SPCache) getObjectValue(key);
        // Returns the value while the current time is at or before the stored expiry. After that,
        // or for a missing key, it returns null but leaves the stored entry in place.
        if (spcache != null && Calendar.getInstance().getTime().compareTo(spcache.getUsefulTime()) <= 0)
            return spcache.getCacheValue();
        else
            return null;
    }
    //endregion

    // Remove Key
    public void remove(String key) {
        // Any exception from removing or committing is swallowed, so callers get no failure
        // signal.
        try {
            editor.remove(key);
            editor.commit();
        } catch (Exception ex) {

        }
    }

    // clear
    public void clear() {
        // Wipes every key in this store, including credentials and flags.
        editor.clear();
        editor.commit();
    }
}
