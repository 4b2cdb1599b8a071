/*
 * Static helpers: a device code kept as a GUID in a file, a network check, the app's version code,
 * and Java serialization of objects to and from Base64 text. The device code, version code and
 * serialization helpers catch their own failures and return "", 0 or null instead of throwing.
 */
package com.telvolia.mcsappframework.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.telvolia.mcsappframework.common.MCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

public class Tools {

    /**
     * 设备码：首次使用时生成GUID并保存在MCode.guidPath中
     */
    public static String getDeviceId(Context context) {
        // The first call writes a random UUID to this file and later calls read it back, so the
        // same code lasts across restarts for as long as the file exists.
        File file = new File(MCode.guidPath);
        try {
            if (file.exists()) {
                FileInputStream is = new FileInputStream(file);
                byte[] buf = new byte[(int) file.length()];
                int n = is.read(buf);
                is.close();
                // n is -1 for an empty file, so Math.max keeps the length at 0; empty or blank
                // content falls through and a new GUID is written over the file.
                String guid = new String(buf, 0, Math.max(n, 0), "utf-8").trim();
                if (!TextUtils.isEmpty(guid))
                    return guid;
            }
            String guid = UUID.randomUUID().toString();
            file.getParentFile().mkdirs();
            FileOutputStream os = new FileOutputStream(file, false);
            os.write(guid.getBytes("utf-8"));
            os.close();
            return guid;
        } catch (Exception e) {
            e.printStackTrace();
            // Any I/O failure gives an empty device code rather than an exception.
            return "";
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getLocalVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 when the package is not found; CrashHandler puts this value into every report.
            return 0;
        }
    }

    /**
     * 对象序列化后转Base64
     */
    public static String Base64Object(Object object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            // Base64.DEFAULT wraps lines, and the matching DEFAULT decode in DeBase64Object skips
            // those line breaks.
            return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            // null when the object, or anything it references, is not Serializable.
            return null;
        }
    }

    /**
     * Base64还原为对象，空值返回null
     */
    public static Object DeBase64Object(String value) {
        if (TextUtils.isEmpty(value))
            return null;
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed Base64, a truncated stream or an unknown class all come back as null, so a
            // null result cannot tell a stored null apart from a failure.
            return null;
        }
    }
}
