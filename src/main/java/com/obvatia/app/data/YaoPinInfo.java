/*
 * Pairs two Strings, yaopinbh and yaopinmc, behind plain getters and setters; both are null until
 * set and neither is checked.
 */
package com.obvatia.app.data;

public class YaoPinInfo {
    private String yaopinbh;
    private String yaopinmc;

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
}
