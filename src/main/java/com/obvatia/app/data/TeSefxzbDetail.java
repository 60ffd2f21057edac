/*
 * Groups five scalar values with a list of nested Parameters objects, each Parameters holding two
 * Strings and an int. Its scalar fields match TeSefxzbjglb in name and type, so it is that shape
 * plus canshulb. Unlike TeSefxzb it does not implement Serializable.
 */
package com.obvatia.app.data;

import java.util.List;

public class TeSefxzbDetail {
    /**
     * Null until setCanshulb runs; the setter keeps the caller's list reference rather than a
     * copy, so later changes to that list show through getCanshulb.
     */
    private List<Parameters> canshulb;
    private int shifoumf;
    private String tesefxzbbh;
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

    public List<Parameters> getCanshulb() {
        return canshulb;
    }

    public void setCanshulb(List<Parameters> canshulb) {
        this.canshulb = canshulb;
    }


    /**
     * A non-static inner class, so each instance holds a hidden reference to an enclosing
     * TeSefxzbDetail and must be created from one, as in detail.new Parameters().
     */
    public class Parameters {
        private String canshumc;
        private String canshusz;
        private int shifouqs;

        public int getShifouqs() {
            return shifouqs;
        }

        public void setShifouqs(int shifouqs) {
            this.shifouqs = shifouqs;
        }

        public String getCanshusz() {
            return canshusz;
        }

        public void setCanshusz(String canshusz) {
            this.canshusz = canshusz;
        }

        public String getCanshumc() {
            return canshumc;
        }

        public void setCanshumc(String canshumc) {
            this.canshumc = canshumc;
        }
    }
}
