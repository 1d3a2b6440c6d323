/*
 * Public-field record of SIM data: carrier name and type, account code, several dates as Strings,
 * remaining, used and total usage as Longs, status and type codes, usage-pool id and name, and
 * identifiers. It has no accessors or logic.
 */
package com.drabenor.xyzx.bean;

public class SimInfo {
    public String carrierNameCh;
    public Integer carrierType;
    public String accountCode;
    public String effectDate;
    /**
     * Boxed Longs, null when absent. The class does not check that remainUsage plus usedUsage
     * equals totalUsage.
     */
    public Long remainUsage;
    public Long usedUsage;
    public Long totalUsage;
    public Integer simStatus;
    public Integer simType;
    public String deliveryTime;
    public String volumePoolId;
    public String volumePoolName;
    public String statusChgTime;
    public String deviceSn;
    public String imsi;
    public String msisdn;
    public String iccid;
    public String imei;
}
