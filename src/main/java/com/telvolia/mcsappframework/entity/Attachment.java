/*
 * Describes one downloadable attachment: name and extension, which the downloader joins with a dot
 * to make the file name, plus its URL, size and creation time.
 */
package com.telvolia.mcsappframework.entity;

import java.io.Serializable;

/**
 * 附件信息
 */
public class Attachment implements Serializable {
    private static final long serialVersionUID = 1L;

    private String AttName; //附件AttName+ExtName为附件的完整名称，如表单名称、附件名
    private String ExtName; //扩展名
    private String AttUri; //附件URL
    /**
     * The downloader writes this from the Content-Length value, so it is -1 when the server sends
     * no length.
     */
    private int FileSize; //附件大小
    /**
     * Defaults to the construction time in milliseconds since the epoch.
     */
    private long CreateTime = System.currentTimeMillis();

    public String getAttName() {
        return AttName;
    }

    public void setAttName(String attName) {
        AttName = attName;
    }

    public String getExtName() {
        return ExtName;
    }

    public void setExtName(String extName) {
        ExtName = extName;
    }

    public String getAttUri() {
        return AttUri;
    }

    public void setAttUri(String attUri) {
        AttUri = attUri;
    }

    public long getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(long createTime) {
        CreateTime = createTime;
    }

    public int getFileSize() {
        return FileSize;
    }

    public void setFileSize(int fileSize) {
        FileSize = fileSize;
    }
}
