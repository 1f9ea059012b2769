/*
 * Describes one server node: address, port, location and several numeric attributes, all plain
 * fields whose setters store values unchecked.
 */
package com.draterex.chestnutvpn.pojo;

public class NodePojo {

    private String ip;
    /**
     * port is kept as a String, so callers must parse it themselves; a non-numeric or empty value
     * is stored without complaint.
     */
    private String port;
    private int cversion;
    private int serverSpeed;
    /**
     * procType is an int here but a String in ServerPojo, so comparing a node with its server
     * group needs a conversion.
     */
    private int procType;
    private String usage;
    /**
     * certificate, like every String field here, stays null until its setter is called.
     */
    private String certificate;
    private String country;
    private String city;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public int getCversion() {
        return cversion;
    }

    public int getServerSpeed() {
        return serverSpeed;
    }

    public int getProcType() {
        return procType;
    }

    public String getUsage() {
        return usage;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setProcType(int procType) {
        this.procType = procType;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setCversion(int cversion) {
        this.cversion = cversion;
    }

    public void setServerSpeed(int serverSpeed) {
        this.serverSpeed = serverSpeed;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
