/*
 * Holds three Strings and two doubles as a mutable bean; every setter stores its argument and
 * every getter returns it, with no checks.
 */
package com.obvatia.app.data;

public class ZhiBiaoDetail {

    private String zhibiaomc;
    private String zhibiaoms;
    private String zhibiaodw;
    /**
     * zuigaozhi and zuidizhi are set independently, so nothing keeps one above the other; both
     * start at 0.0, so an unset pair reads as equal.
     */
    private double zuigaozhi;
    private double zuidizhi;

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

    public double getZuigaozhi() {
        return zuigaozhi;
    }

    public void setZuigaozhi(double zuigaozhi) {
        this.zuigaozhi = zuigaozhi;
    }

    public double getZuidizhi() {
        return zuidizhi;
    }

    public void setZuidizhi(double zuidizhi) {
        this.zuidizhi = zuidizhi;
    }

    public String getZhibiaoms() {
        return zhibiaoms;
    }

    public void setZhibiaoms(String zhibiaoms) {
        this.zhibiaoms = zhibiaoms;
    }
}
