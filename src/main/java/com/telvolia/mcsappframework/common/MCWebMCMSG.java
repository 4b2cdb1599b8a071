/*
 * Integer message codes that name the web service requests of this framework.
 */
package com.telvolia.mcsappframework.common;

public class MCWebMCMSG {
    public static final int MCMSG_APPLYAESENCRYPTKEY = 1000;
    public static final int MCMSG_SENDTOREMOTESERVER = 1000;
    public static final int MCMSG_YLTX_GETAPPINITDATA = 1001;

}
