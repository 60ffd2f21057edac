/*
 * Holds the same four Strings and the double zhibiaosz as TeSefxzb, plus an int zhibiaoqs, as a
 * Serializable bean with unchecked getters and setters.
 */
package com.obvatia.app.data;

import java.io.Serializable;

public class ZhiDingCS implements Serializable {
    /**
     * Declared explicitly so Java serialization uses this value rather than one computed from the
     * class shape; a serialized form with a different value fails to deserialize.
     */
    private static final long serialVersionUID = 7878735169733869972L;
    private String zhibiaomc;
    private String zhibiaobh;
    /**
     * Defaults to 0, and any int is accepted.
     */
    private int zhibiaoqs;
    private double zhibiaosz;
    private String zhibiaodw;
    private String yonghuzbid;

    public String getYonghuzbid() {
        return yonghuzbid;
    }

    public void setYonghuzbid(String yonghuzbid) {
        this.yonghuzbid = yonghuzbid;
    }

    public String getZhibiaomc() {
        return zhibiaomc;
    }

    public void setZhibiaomc(String zhibiaomc) {
        this.zhibiaomc = zhibiaomc;
    }

    public String getZhibiaobh() {
        return zhibiaobh;
    }

    public void setZhibiaobh(String zhibiaobh) {
        this.zhibiaobh = zhibiaobh;
    }

    public int getZhibiaoqs() {
        return zhibiaoqs;
    }

    public void setZhibiaoqs(int zhibiaoqs) {
        this.zhibiaoqs = zhibiaoqs;
    }

    public String getZhibiaodw() {
        return zhibiaodw;
    }

    public void setZhibiaodw(String zhibiaodw) {
        this.zhibiaodw = zhibiaodw;
    }

    public double getZhibiaosz() {
        return zhibiaosz;
    }

    public void setZhibiaosz(double zhibiaosz) {
        this.zhibiaosz = zhibiaosz;
    }
}
