/*
 * Plain holder for one remote call: endpoint, namespace, method name and string parameters keyed
 * by name.
 */
package com.telvolia.mcsappframework.http;

import android.support.v4.util.ArrayMap;

/**
 * 远程调用信息：地址、命名空间、方法及参数
 */
public class RemoteProcessCall {
    public String REMOTE;
    public String REMOTE_NAMESPACE;
    public String Method;
    public ArrayMap<String, String> Params;
}
