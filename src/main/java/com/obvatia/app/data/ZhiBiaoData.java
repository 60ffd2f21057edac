/*
 * Holds three Strings, zhibiaobh, zhibiaomc and zhibiaodw, each null until set; the same three
 * names also appear in ZhiBiaoQS, TeSefxzb and ZhiDingCS.
 */
package com.obvatia.app.data;

public class ZhiBiaoData {

    private String zhibiaobh;
    private String zhibiaomc;
    /**
     * Stored as given; no setter trims or checks the text.
     */
    private String zhibiaodw;

    public String getZhibiaobh() {
        return zhibiaobh;
    }

    public void setZhibiaobh(String zhibiaobh) {
        this.zhibiaobh = zhibiaobh;
    }

    public String getZhibiaomc() {
        return zhibiaomc;
    }

    public void setZhibiaomc(String zhibiaomc) {
        this.zhibiaomc = zhibiaomc;
    }

    public String getZhibiaodw() {
        return zhibiaodw;
    }

    public void setZhibiaodw(String zhibiaodw) {
        this.zhibiaodw = zhibiaodw;
    }
}
