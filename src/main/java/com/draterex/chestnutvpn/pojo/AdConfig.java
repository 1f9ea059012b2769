package com.draterex.chestnutvpn.pojo;

import java.util.ArrayList;

/**
 * Reply envelope of the startup ad config: a code, a message and a list of entries. Each entry is
 * kept as parsed JSON, since its kind (global settings, banner or interstitial) is only known from
 * its keys.
 */
public class AdConfig {

    private int code;
    private String msg;
    /**
     * Null until set. Elements are whatever the JSON parser made of each entry, so check their
     * keys before casting.
     */
    private ArrayList<Object> data;

    public int getCode() {
        return code;
    }

    public ArrayList<Object> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(ArrayList<Object> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
