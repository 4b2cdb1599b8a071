/*
 * Unpacks every entry of a zip archive into a folder with zip4j and passes any ZipException to the
 * caller.
 */
package com.telvolia.mcsappframework.utils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;

public class FileUtil {

    /**
     * 解压zip文件到指定目录
     */
    public static void upZipFile(File zipFile, String folderPath) throws ZipException {
        new ZipFile(zipFile).extractAll(folderPath);
    }
}
