/*
 * A generic envelope for server replies: status ret, message msg, message number msgno, and a
 * payload of type T in data, exposed through getters only.
 */
package com.fenvetro.manjia.model;

/**
 * 接口返回数据的共通格式：{"ret":"1","msg":"","msgno":"","data":{...}}.
 * ret "1" 成功, "0" 失败.
 */
public class BaseModel<T> {

    private String ret;
    private String msg;
    private String msgno;
    private T data;

    public String getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgno() {
        return msgno;
    }

    public T getData() {
        return data;
    }
}
