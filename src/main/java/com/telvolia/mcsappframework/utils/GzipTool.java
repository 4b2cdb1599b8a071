/*
 * Turns Base64 text that holds GZIP data back into a UTF-8 string.
 */
package com.telvolia.mcsappframework.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipTool {

    /**
     * Base64编码的GZIP数据解压为文本
     */
    public static String decryptGZIP(String value) throws IOException {
        GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // Reads 1 KB chunks until read returns -1; the bytes are gathered first and decoded once,
        // so a multibyte character split across two chunks stays whole.
        while ((n = gis.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        gis.close();
        return bos.toString("utf-8");
    }
}
