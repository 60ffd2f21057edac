/*
 * Combines three Strings and three doubles with two lists: ZhiBiaoQSList entries, each a String
 * yewuShijian paired with a double yewuZhibiaoz, and YaoPinLB entries, each holding its own
 * YongYaoJLData list. Both list setters store the caller's list reference, so the object graph is
 * shared, not copied.
 */
package com.obvatia.app.data;

import java.util.List;

public class ZhiBiaoQS {

    private String zhibiaobh;
    private String zhibiaomc;
    private String zhibiaodw;
    /**
     * dazhongfw, zuidazbz and zuixiaozbz are independent fields; none is derived from zhibiaoqslb
     * here, and no order among them is enforced.
     */
    private double dazhongfw;
    private double zuidazbz;
    private double zuixiaozbz;
    /**
     * Null until set, so getZhibiaoqslb or getYaopinlb on a fresh instance returns null, not an
     * empty list.
     */
    private List<ZhiBiaoQSList> zhibiaoqslb;
    private List<YaoPinLB> yaopinlb;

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

    public List<ZhiBiaoQSList> getZhibiaoqslb() {
        return zhibiaoqslb;
    }

    public void setZhibiaoqslb(List<ZhiBiaoQSList> zhibiaoqslb) {
        this.zhibiaoqslb = zhibiaoqslb;
    }

    public List<YaoPinLB> getYaopinlb() {
        return yaopinlb;
    }

    public void setYaopinlb(List<YaoPinLB> yaopinlb) {
        this.yaopinlb = yaopinlb;
    }

    public double getDazhongfw() {
        return dazhongfw;
    }

    public void setDazhongfw(double dazhongfw) {
        this.dazhongfw = dazhongfw;
    }

    public double getZuidazbz() {
        return zuidazbz;
    }

    public void setZuidazbz(double zuidazbz) {
        this.zuidazbz = zuidazbz;
    }

    public double getZuixiaozbz() {
        return zuixiaozbz;
    }

    public void setZuixiaozbz(double zuixiaozbz) {
        this.zuixiaozbz = zuixiaozbz;
    }
}
