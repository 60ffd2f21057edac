/*
 * Carries eight values as a Serializable bean: three ints, four Strings and one double, each
 * behind a plain getter and setter pair with no checks. The four String names and the double
 * zhibiaosz also appear in ZhiDingCS, but no conversion between the two types is shown, so moving
 * data across means copying field by field.
 */
package com.obvatia.app.data;

import java.io.Serializable;

public class TeSefxzb implements Serializable {

    /**
     * Set explicitly so Java serialization does not compute one from the class shape; a serialized
     * form written under a different value is rejected on deserialization.
     */
    private static final long serialVersionUID = -5071275275883329735L;
    /**
     * The three int fields default to 0 and take any int; nothing restricts them to particular
     * values.
     */
    private int shifoumf;
    private int shifouxygm;
    private int tuchuxs;
    private String yonghuzbid;
    private String zhibiaobh;
    private String zhibiaodw;
    private String zhibiaomc;
    /**
     * A double, so a value such as 0.1 is held inexactly; it defaults to 0.0 until set.
     */
    private double zhibiaosz;

    public String getZhibiaodw() {
        return zhibiaodw;
    }

    public void setZhibiaodw(String zhibiaodw) {
        this.zhibiaodw = zhibiaodw;
    }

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

    public int getShifouxygm() {
        return shifouxygm;
    }

    public void setShifouxygm(int shifouxygm) {
        this.shifouxygm = shifouxygm;
    }

    public double getZhibiaosz() {
        return zhibiaosz;
    }

    public void setZhibiaosz(double zhibiaosz) {
        this.zhibiaosz = zhibiaosz;
    }

    public int getShifoumf() {
        return shifoumf;
    }

    public void setShifoumf(int shifoumf) {
        this.shifoumf = shifoumf;
    }

    public int getTuchuxs() {
        return tuchuxs;
    }

    public void setTuchuxs(int tuchuxs) {
        this.tuchuxs = tuchuxs;
    }
}
