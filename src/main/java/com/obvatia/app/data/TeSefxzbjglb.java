/*
 * Holds an int, a double and three Strings behind unchecked getter and setter pairs; its fields
 * match the scalar fields of TeSefxzbDetail by name and type, without that type's canshulb list.
 */
package com.obvatia.app.data;

public class TeSefxzbjglb {
    private int shifoumf;
    private String tesefxzbbh;
    /**
     * Defaults to 0.0 until set; any double, including negatives and NaN, is accepted.
     */
    private double zhibiaodj;
    private String zhibiaomc;
    private String zhibiaoms;

    public String getZhibiaomc() {
        return zhibiaomc;
    }

    public void setZhibiaomc(String zhibiaomc) {
        this.zhibiaomc = zhibiaomc;
    }

    public double getZhibiaodj() {
        return zhibiaodj;
    }

    public void setZhibiaodj(double zhibiaodj) {
        this.zhibiaodj = zhibiaodj;
    }

    public String getTesefxzbbh() {
        return tesefxzbbh;
    }

    public void setTesefxzbbh(String tesefxzbbh) {
        this.tesefxzbbh = tesefxzbbh;
    }

    public int getShifoumf() {
        return shifoumf;
    }

    public void setShifoumf(int shifoumf) {
        this.shifoumf = shifoumf;
    }

    public String getZhibiaoms() {
        return zhibiaoms;
    }

    public void setZhibiaoms(String zhibiaoms) {
        this.zhibiaoms = zhibiaoms;
    }
}
