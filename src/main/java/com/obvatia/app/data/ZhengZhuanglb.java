/*
 * Mirrors ZhengZhuang field for field, two unchecked Strings behind getters and setters, yet is a
 * separate type, so one cannot be assigned to the other.
 */
package com.obvatia.app.data;

public class ZhengZhuanglb {
    private String zhengzhuangbh;
    private String zhengzhuangmc;

    public String getZhengzhuangbh() {
        return zhengzhuangbh;
    }

    public void setZhengzhuangbh(String zhengzhuangbh) {
        this.zhengzhuangbh = zhengzhuangbh;
    }

    public String getZhengzhuangmc() {
        return zhengzhuangmc;
    }

    public void setZhengzhuangmc(String zhengzhuangmc) {
        this.zhengzhuangmc = zhengzhuangmc;
    }
}
