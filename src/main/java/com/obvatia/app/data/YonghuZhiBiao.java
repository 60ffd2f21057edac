/*
 * Wraps one String, yonghuzbid, the same field name found in TeSefxzb and ZhiDingCS.
 */
package com.obvatia.app.data;

public class YonghuZhiBiao {
    private String yonghuzbid;

    public String getYonghuzbid() {
        return yonghuzbid;
    }

    public void setYonghuzbid(String yonghuzbid) {
        this.yonghuzbid = yonghuzbid;
    }
}
