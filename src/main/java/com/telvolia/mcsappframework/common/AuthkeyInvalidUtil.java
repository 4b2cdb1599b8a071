/*
 * Exits all activities through ActivityUtils when there is no current activity or the current one
 * is already finishing; otherwise it does nothing.
 */
package com.telvolia.mcsappframework.common;

import com.telvolia.mcsappframework.utils.ActivityUtils;

public class AuthkeyInvalidUtil {
    public static void AfreshLogin() {
        if (ActivityUtils.getInstance().getCurrentActivity() == null || ActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
            ActivityUtils.getInstance().exit();
        }
    }

}
