package com.torsaza.ra.net;

/**
 * The server's answer: code "0" means success, msg says why not, data carries the result.
 */
public class Rsp<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Rsp{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
