/*
 * Pairs a cached value of any type with a Date; the value must itself be serializable, or
 * serializing the holder throws NotSerializableException.
 */
package com.telvolia.mcsappframework.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 缓存信息
 */

public class SPCache implements Serializable {

    private Object CacheValue;
    private Date UsefulTime;

    public Object getCacheValue() {
        return CacheValue;
    }

    public void setCacheValue(Object cacheValue) {
        CacheValue = cacheValue;
    }

    public Date getUsefulTime() {
        return UsefulTime;
    }

    public void setUsefulTime(Date usefulTime) {
        UsefulTime = usefulTime;
    }
}
