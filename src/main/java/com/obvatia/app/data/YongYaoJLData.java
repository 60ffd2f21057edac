/*
 * Holds two Strings, yongyaoksrq and yongyaojsrq, as one entry of YaoPinLB's yongyaojl list; both
 * start null and are stored as given.
 */
package com.obvatia.app.data;

public class YongYaoJLData {
    private String yongyaoksrq;
    private String yongyaojsrq;

    public String getYongyaoksrq() {
        return yongyaoksrq;
    }

    public void setYongyaoksrq(String yongyaoksrq) {
        this.yongyaoksrq = yongyaoksrq;
    }

    public String getYongyaojsrq() {
        return yongyaojsrq;
    }

    public void setYongyaojsrq(String yongyaojsrq) {
        this.yongyaojsrq = yongyaojsrq;
    }
}
