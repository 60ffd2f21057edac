/*
 * Holds three Strings, each null until set and stored without checks; its zhenduanjlid field also
 * opens ZhenduanjiluDetail, which adds more Strings and three lists.
 */
package com.obvatia.app.data;

public class Zhenduanjilu {
    private String zhenduanjlid;
    private String suohuanjb;
    private String jiuzensj;

    public String getZhenduanjlid() {
        return zhenduanjlid;
    }

    public void setZhenduanjlid(String zhenduanjlid) {
        this.zhenduanjlid = zhenduanjlid;
    }

    public String getSuohuanjb() {
        return suohuanjb;
    }

    public void setSuohuanjb(String suohuanjb) {
        this.suohuanjb = suohuanjb;
    }

    public String getJiuzensj() {
        return jiuzensj;
    }

    public void setJiuzensj(String jiuzensj) {
        this.jiuzensj = jiuzensj;
    }
}
