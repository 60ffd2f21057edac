/*
 * Holds five Strings and one int as a mutable bean with no validation; its yongyaojlid matches the
 * single field of YongYaoAdd by name.
 */
package com.obvatia.app.data;

public class YongYaoJL {
    private String yongyaojlid;
    private String yaopinbm;
    private String yaopinmc;
    /**
     * The only int field; it defaults to 0 and accepts any int.
     */
    private int shifouny;
    /**
     * kaishirq and jiesurq are plain Strings, so no format is enforced and nothing checks how the
     * two relate to each other.
     */
    private String kaishirq;
    private String jiesurq;

    public String getYongyaojlid() {
        return yongyaojlid;
    }

    public void setYongyaojlid(String yongyaojlid) {
        this.yongyaojlid = yongyaojlid;
    }

    public String getYaopinbm() {
        return yaopinbm;
    }

    public void setYaopinbm(String yaopinbm) {
        this.yaopinbm = yaopinbm;
    }

    public String getYaopinmc() {
        return yaopinmc;
    }

    public void setYaopinmc(String yaopinmc) {
        this.yaopinmc = yaopinmc;
    }

    public int getShifouny() {
        return shifouny;
    }

    public void setShifouny(int shifouny) {
        this.shifouny = shifouny;
    }

    public String getKaishirq() {
        return kaishirq;
    }

    public void setKaishirq(String kaishirq) {
        this.kaishirq = kaishirq;
    }

    public String getJiesurq() {
        return jiesurq;
    }

    public void setJiesurq(String jiesurq) {
        this.jiesurq = jiesurq;
    }
}
