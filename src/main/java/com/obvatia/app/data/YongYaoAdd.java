/*
 * Wraps one unchecked String, yongyaojlid, the same field name YongYaoJL carries.
 */
package com.obvatia.app.data;

public class YongYaoAdd {
    private String yongyaojlid;

    public String getYongyaojlid() {
        return yongyaojlid;
    }

    public void setYongyaojlid(String yongyaojlid) {
        this.yongyaojlid = yongyaojlid;
    }
}
