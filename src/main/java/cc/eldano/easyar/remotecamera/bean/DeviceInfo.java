/*
 * Holds the fields of one device's query reply, filled through setters. Two instances count as the
 * same device when uid, ip and mac match, whatever the other fields hold.
 */
package cc.eldano.easyar.remotecamera.bean;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * 设备信息，来自设备对UDP查询的回复 uid@ip@netmask@gateway@dns1@dns2@mac@version@status@devicetype
 */
public class DeviceInfo {

    /** 设备的TCP端口 */
    public static int socketport = 9527;

    /**
     * Only uid, ip, mac and devicetype have getters; netmask, gateway, dns1, dns2, versions and
     * status are readable only through toString.
     */
    private String uid, ip, netmask, gateway, dns1, dns2, mac, versions, status, devicetype;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getdevicetype() {
        return devicetype;
    }

    public void setdevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    /** uid、ip、mac 都相同即为同一台设备 */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof DeviceInfo)) return false;
        DeviceInfo d = (DeviceInfo) o;
        // TextUtils.equals counts two nulls as equal, so two replies that both lack a mac still
        // match when uid and ip agree.
        return TextUtils.equals(uid, d.uid) && TextUtils.equals(ip, d.ip) && TextUtils.equals(mac, d.mac);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the three fields that equals compares, so equal infos hash alike in
        // hash-based sets and maps; Arrays.hashCode counts a null field as 0.
        return Arrays.hashCode(new Object[]{uid, ip, mac});
    }

    @Override
    public String toString() {
        return "DeviceInfo{uid=" + uid + ", ip=" + ip + ", netmask=" + netmask + ", gateway=" + gateway
                + ", dns1=" + dns1 + ", dns2=" + dns2 + ", mac=" + mac + ", versions=" + versions
                + ", status=" + status + ", devicetype=" + devicetype + '}';
    }
}
