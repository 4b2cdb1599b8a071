/*
 * Groups the ERRORCODE outcomes, success, failure or cancel, that operations report.
 */
package com.telvolia.mcsappframework.http;

/**
 * 执行结果
 */
public class DONERESULT {
    public enum ERRORCODE {
        SUCCESS, FAILED, CANCEL
    }
}
