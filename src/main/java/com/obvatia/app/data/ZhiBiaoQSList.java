/*
 * Pairs one String, yewuShijian, with one double, yewuZhibiaoz, as an entry of ZhiBiaoQS's
 * zhibiaoqslb list; the String is neither parsed nor checked.
 */
package com.obvatia.app.data;

public class ZhiBiaoQSList {
    private String yewuShijian;
    private double yewuZhibiaoz;

    public String getYewuShijian() {
        return yewuShijian;
    }

    public void setYewuShijian(String yewuShijian) {
        this.yewuShijian = yewuShijian;
    }

    public double getYewuZhibiaoz() {
        return yewuZhibiaoz;
    }

    public void setYewuZhibiaoz(double yewuZhibiaoz) {
        this.yewuZhibiaoz = yewuZhibiaoz;
    }
}
