/*
 * Pairs the two Strings of YaoPinInfo with a list of YongYaoJLData; ZhiBiaoQS keeps a list of
 * these, giving a ZhiBiaoQS, YaoPinLB, YongYaoJLData nesting.
 */
package com.obvatia.app.data;

import java.util.List;

public class YaoPinLB {
    private String yaopinbh;
    private String yaopinmc;
    /**
     * The setter stores the given list reference itself, not a copy.
     */
    private List<YongYaoJLData> yongyaojl;

    public String getYaopinbh() {
        return yaopinbh;
    }

    public void setYaopinbh(String yaopinbh) {
        this.yaopinbh = yaopinbh;
    }

    public String getYaopinmc() {
        return yaopinmc;
    }

    public void setYaopinmc(String yaopinmc) {
        this.yaopinmc = yaopinmc;
    }

    public List<YongYaoJLData> getYongyaojl() {
        return yongyaojl;
    }

    public void setYongyaojl(List<YongYaoJLData> yongyaojl) {
        this.yongyaojl = yongyaojl;
    }
}
