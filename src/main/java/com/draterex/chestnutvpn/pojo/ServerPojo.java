/*
 * Groups a list of NodePojo entries under a country and a String procType; fields are public and
 * also reachable through getters and setters.
 */
package com.draterex.chestnutvpn.pojo;

import java.util.List;

public class ServerPojo {
    public String country;
    public String procType;
    /**
     * useServerList is null until set, and setUseServerList keeps the passed list itself rather
     * than a copy.
     */
    public List<NodePojo> useServerList;

    public String getCountry() {
        return country;
    }

    public String getProcType() {
        return procType;
    }

    public List<NodePojo> getUseServerList() {
        return useServerList;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProcType(String procType) {
        this.procType = procType;
    }

    public void setUseServerList(List<NodePojo> useServerList) {
        this.useServerList = useServerList;
    }
}
