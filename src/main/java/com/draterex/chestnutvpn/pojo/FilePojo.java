package com.draterex.chestnutvpn.pojo;

/**
 * Reply envelope of a certificate download: a code, a message and the configuration text as data.
 */
public class FilePojo {

    private int code;
    private String msg;
    /**
     * The whole configuration text, not a file name. Null until set.
     */
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
