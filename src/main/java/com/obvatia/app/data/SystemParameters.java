/*
 * Holds one int and four String values as a mutable bean; each setter stores its argument
 * unchanged and each getter returns what was last stored, with no validation or rule linking the
 * fields.
 */
package com.obvatia.app.data;

public class SystemParameters {
    /**
     * Stays 0 until setJianyanbgsccs is called, and negative values are accepted as readily as
     * positive ones.
     */
    private int jianyanbgsccs;
    private String linchuangsywz;
    private String pingfenwz;
    private String shiyongsmurl;
    /**
     * Like the other String fields, this is null until set and takes any text without a format
     * check.
     */
    private String zhifuhdurl;

    public int getJianyanbgsccs() {
        return jianyanbgsccs;
    }

    public void setJianyanbgsccs(int jianyanbgsccs) {
        this.jianyanbgsccs = jianyanbgsccs;
    }

    public String getLinchuangsywz() {
        return linchuangsywz;
    }

    public void setLinchuangsywz(String linchuangsywz) {
        this.linchuangsywz = linchuangsywz;
    }

    public String getPingfenwz() {
        return pingfenwz;
    }

    public void setPingfenwz(String pingfenwz) {
        this.pingfenwz = pingfenwz;
    }

    public String getShiyongsmurl() {
        return shiyongsmurl;
    }

    public void setShiyongsmurl(String shiyongsmurl) {
        this.shiyongsmurl = shiyongsmurl;
    }

    public String getZhifuhdurl() {
        return zhifuhdurl;
    }

    public void setZhifuhdurl(String zhifuhdurl) {
        this.zhifuhdurl = zhifuhdurl;
    }
}
