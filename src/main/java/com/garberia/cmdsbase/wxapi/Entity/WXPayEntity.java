/*
 * Holds the seven string values of a WeChat payment request, each with a plain getter and setter
 * and no checks. Any field stays null until it is set. toString joins every field, including Sign,
 * into one bracketed line.
 */
package com.garberia.cmdsbase.wxapi.Entity;

/**
 * 
 *<p>
 * 微信支付实体类
 *</p>
 * 
 */
public class WXPayEntity {
    private String AppId;
    private String Noncestr;
    private String WXPayPackage;
    private String PartnerId;
    private String PrepayId;
    private String Sign;
    /**
     * Timestamp is kept as a String like every other field, so callers do any conversion to a
     * number themselves.
     */
    private String Timestamp;

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public String getNoncestr() {
        return Noncestr;
    }

    public void setNoncestr(String noncestr) {
        Noncestr = noncestr;
    }

    public String getWXPayPackage() {
        return WXPayPackage;
    }

    public void setWXPayPackage(String wxPayPackage) {
        WXPayPackage = wxPayPackage;
    }

    public String getPartnerId() {
        return PartnerId;
    }

    public void setPartnerId(String partnerId) {
        PartnerId = partnerId;
    }

    public String getPrepayId() {
        return PrepayId;
    }

    public void setPrepayId(String prepayId) {
        PrepayId = prepayId;
    }

    public String getSign() {
        return Sign;
    }

    public void setSign(String sign) {
        Sign = sign;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String timestamp) {
        Timestamp = timestamp;
    }

    @Override
    public String toString() {
        // The output includes Sign and every other value as plain text, and prints null for any
        // field that was never set.
        return "WXPayEntity [AppId=" + AppId + ", Noncestr=" + Noncestr + ", WXPayPackage=" + WXPayPackage + ", PartnerId=" + PartnerId
                + ", PrepayId=" + PrepayId + ", Sign=" + Sign + ", Timestamp=" + Timestamp + "]";
    }

}
