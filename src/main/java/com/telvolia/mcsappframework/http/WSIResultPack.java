/*
 * Holds one server reply as a sequence number, a return code, a message and a result string, read
 * and written through plain getters and setters.
 */
package com.telvolia.mcsappframework.http;

public class WSIResultPack {
    private int Sequence;
    private int Return;

    private String ReturnInfo;
    private String Result;


    /**
     * Until setters overwrite them, the defaults describe a failed server exchange: sequence 0,
     * return code -9999991, a communication-failure message and an empty result.
     */
    public WSIResultPack() {
        this.Sequence = 0;
        this.Return = -9999991;
        this.ReturnInfo = "与服务器通信失败";
        this.Result = "";
    }

    public int getSequence() {
        return Sequence;
    }

    public void setSequence(int value) {
        Sequence = value;
    }

    public int getReturn() {
        return Return;
    }

    public void setReturn(int value) {
        Return = value;
    }

    public String getReturnInfo() {
        return ReturnInfo;
    }

    public void setReturnInfo(String value) {
        ReturnInfo = value;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String value) {
        Result = value;
    }
}
