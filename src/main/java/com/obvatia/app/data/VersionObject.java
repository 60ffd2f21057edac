/*
 * Holds three Strings and one int as an unchecked mutable bean; each setter replaces the stored
 * value and each getter returns it unchanged.
 */
package com.obvatia.app.data;

public class VersionObject {

    private String gengxinbbh;
    private String gengxinnr;
    private String gengxinurl;
    /**
     * Defaults to 0, and the class places no limit on which int it may hold.
     */
    private int shifouqzgx;

    public String getGengxinbbh() {
        return gengxinbbh;
    }

    public void setGengxinbbh(String gengxinbbh) {
        this.gengxinbbh = gengxinbbh;
    }

    public int getShifouqzgx() {
        return shifouqzgx;
    }

    public void setShifouqzgx(int shifouqzgx) {
        this.shifouqzgx = shifouqzgx;
    }

    public String getGengxinurl() {
        return gengxinurl;
    }

    public void setGengxinurl(String gengxinurl) {
        this.gengxinurl = gengxinurl;
    }

    public String getGengxinnr() {
        return gengxinnr;
    }

    public void setGengxinnr(String gengxinnr) {
        this.gengxinnr = gengxinnr;
    }
}
