/*
 * Key names for values stored through SharePreferenceUtil. For example, APPUpdateDialog writes
 * ISSHOWUPDATEDIALOG and ISDOWNAPPING as 1 or 0 flags.
 */
package com.telvolia.mcsappframework.common;

public class SharePreferenceConfig {
    private static final String PREFERENCESNAME = "MCSPreferences";
    /**
     * Many values are short codes unlike their constant names (AL, N, P, AK and so on). Stored
     * entries are looked up by these strings, so changing a value leaves existing data under the
     * old key.
     */
    public static final String PREFERENCES_AUTOLOGIN = "AL";
    public static final String PREFERENCES_ISSIGNIN = "ISSIGNIN";
    public static final String PREFERENCES_USERNAME = "N";
    public static final String PREFERENCES_PASSWORD = "P";
    public static final String PREFERENCES_AUTHKEY = "AK";
    public static final String PREFERENCES_REFRESH = "Re";

    public static final String PREFERENCES_VEHICLES = "VEHICLES";
    public static final String PREFERENCES_VEHICLE = "VEHICLE";
    public static final String PREFERENCES_WEBSITEURL = "ws";

    public static final String PREFERENCES_CLIENTINFO = "RT";
    public static final String PREFERENCES_APPMENU = "mu";
    public static final String PREFERENCES_HTMLVERSION = "HVN";
    public static final String PREFERENCES_ISINITDATA = "ISInitData";
    public static final String PREFERENCES_APPMODULE = "ml";
    public static final String PREFERENCES_MYTODAYKPI = "MyTodayKPI";
    public static final String PREFERENCES_MYMONTHKPI = "MyMonthKPI";
    public static final String PREFERENCES_USERHome = "UH";
    public static final String PREFERENCES_REFRESHHome = "REH";
    public static final String PREFERENCES_OFFLINE = "OffLine";
    public static final String PREFERENCES_TDP = "TDP";
    public static final String PREFERENCES_DEVICECODE = "DC";

    public static final String PREFERENCES_DOWNLOADURL = "DownLoadUrl";
    public static final String PREFERENCES_SERVERVERISON = "ServerVerison";
    /**
     * APPUpdateDialog sets this to 1 each time an update download is started.
     */
    public static final String PREFERENCES_ISSHOWUPDATEDIALOG = "IsShowUPdateDialog";
    /**
     * APPUpdateDialog sets this to 1 while a download runs. It goes back to 0 on success or when
     * the failure dialog appears, but not on cancel.
     */
    public static final String PREFERENCES_ISDOWNAPPING = "ISDownAPPIng";
    public static final String PREFERENCES_ISSHOWWARNING = "IHW";
    public static final String PREFERENCES_ISPDA = "PDA";

}
