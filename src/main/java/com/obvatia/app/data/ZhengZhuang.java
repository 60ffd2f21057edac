/*
 * Holds two Strings, zhengzhuangbh and zhengzhuangmc, with the same names and types as
 * ZhengZhuanglb; the two are distinct types with no conversion between them.
 */
package com.obvatia.app.data;

public class ZhengZhuang {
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
