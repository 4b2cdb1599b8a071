/*
 * Plain serializable bean for app version data: the minimum supported and current version numbers,
 * code and name, a description, the publish date and remark held as strings, and two download
 * URLs. Every field starts with a non-null default, so a new instance returns zeros and strings
 * rather than null until a setter stores another value.
 */
package com.telvolia.mcsappframework.entity;

import java.io.Serializable;

/**
 * 软件版本信息
 */
public class AppVersion implements Serializable {
    /**
     * Fixed at 1 so serialized instances stay readable across builds; changing it makes previously
     * serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private int MiniVersion = 0; //最小支持版本
    private int CurrentVersion = 0; //当前版本标示
    private String AppCode = ""; //软件编码
    private String AppName = ""; //软件名称
    private String AppAbout = ""; //App简介
    private String VersionName = ""; //版本名称
    /**
     * Stored as text, so no date parsing or format check happens here.
     */
    private String PublishDate = "1900-01-01"; //发布时间
    private String PublishRemark = ""; //发布说明
    private String AppDownloadURL = ""; //软件下载路径
    private String AppDownloadURL2 = ""; //软件下载路径2

    public int getMiniVersion() {
        return MiniVersion;
    }

    public void setMiniVersion(int value) {
        this.MiniVersion = value;
    }

    public int getCurrentVersion() {
        return CurrentVersion;
    }

    public void setCurrentVersion(int value) {
        this.CurrentVersion = value;
    }

    public String getAppCode() {
        return this.AppCode;
    }

    public void setAppCode(String value) {
        this.AppCode = value;
    }

    public String getAppName() {
        return this.AppName;
    }

    public void setAppName(String value) {
        this.AppName = value;
    }

    public String getAppAbout() {
        return this.AppAbout;
    }

    public void setAppAbout(String value) {
        this.AppAbout = value;
    }

    public String getVersionName() {
        return this.VersionName;
    }

    public void setVersionName(String value) {
        this.VersionName = value;
    }

    public String getPublishDate() {
        return this.PublishDate;
    }

    public void setPublishDate(String value) {
        this.PublishDate = value;
    }

    public String getPublishRemark() {
        return this.PublishRemark;
    }

    public void setPublishRemark(String value) {
        this.PublishRemark = value;
    }

    public String getAppDownloadURL() {
        return this.AppDownloadURL;
    }

    public void setAppDownloadURL(String value) {
        this.AppDownloadURL = value;
    }

    public String getAppDownloadURL2() {
        return AppDownloadURL2;
    }

    public void setAppDownloadURL2(String appDownloadURL2) {
        AppDownloadURL2 = appDownloadURL2;
    }

    /**
     * Leaves every field at its declared default.
     */
    public AppVersion() {
    }

}
