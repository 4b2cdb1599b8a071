/*
 * Generic one-method callback from P to R; Void as R means no answer.
 */
package com.telvolia.mcsappframework.utils;

/**
 * 通用回调接口
 */
public interface UniversalInterface<R, P> {
    R todo(P p);
}
