/*
 * Models a response envelope: an int code, a message and a TempClass payload holding certificate,
 * country and server lists plus an update string.
 */
package com.draterex.chestnutvpn.pojo;

import java.util.ArrayList;

public class ResultPojo {

    private int code;
    private String msg;
    /**
     * data is null until setData runs, so callers reading getData().getServerList() must check it
     * first.
     */
    private TempClass data;

    public int getCode() {
        return code;
    }

    public TempClass getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(TempClass data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * TempClass is an inner, non-static class, so constructing it directly needs an enclosing
     * instance, as in result.new TempClass().
     */
    public class TempClass {
        /**
         * Fields are public and also exposed by getters; getters return the held lists themselves,
         * not copies.
         */
        public ArrayList<String> certificateList;
        public ArrayList<String> priorityCountry;
        public ArrayList<ServerPojo> serverList;

        public ArrayList<String> getCertificateList() {
            return certificateList;
        }

        public ArrayList<String> getPriorityCountry() {
            return priorityCountry;
        }

        public ArrayList<ServerPojo> getServerList() {
            return serverList;
        }

        public String getUpdate() {
            return update;
        }

        public String update;

        public void setCertificateList(ArrayList<String> certificateList) {
            this.certificateList = certificateList;
        }

        public void setPriorityCountry(ArrayList<String> priorityCountry) {
            this.priorityCountry = priorityCountry;
        }

        public void setServerList(ArrayList<ServerPojo> serverList) {
            this.serverList = serverList;
        }

        public void setUpdate(String update) {
            this.update = update;
        }
    }
}
