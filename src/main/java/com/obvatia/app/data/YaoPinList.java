/*
 * Attaches one String, yaopinfl, to a list of YaoPinInfo; the list is null until set, and the
 * setter keeps the caller's reference.
 */
package com.obvatia.app.data;

import java.util.List;

public class YaoPinList {
    private String yaopinfl;
    private List<YaoPinInfo> yaopinlb;

    public String getYaopinfl() {
        return yaopinfl;
    }

    public void setYaopinfl(String yaopinfl) {
        this.yaopinfl = yaopinfl;
    }

    public List<YaoPinInfo> getYaopinlb() {
        return yaopinlb;
    }

    public void setYaopinlb(List<YaoPinInfo> yaopinlb) {
        this.yaopinlb = yaopinlb;
    }
}
