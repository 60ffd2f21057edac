/*
 * Holds five Strings plus three ArrayLists of the non-static inner classes Jibin, Yaopin and
 * Jianyanbaogao. Jibin and Yaopin each pair two Strings; Jianyanbaogao holds three Strings and a
 * double. Each list setter stores the given ArrayList itself and each list getter returns that
 * same object, so callers share one mutable list with this instance. Because the inner classes are
 * non-static, building an element needs an enclosing ZhenduanjiluDetail first.
 */
package com.obvatia.app.data;

import java.util.ArrayList;

public class ZhenduanjiluDetail {
    private String zhenduanjlid;
    private String yiyuanmc;
    private String yishengxm;

    private String jiuzhensj;
    private String yishengyj;
    /**
     * Null until setJibinglb runs, so iterating a fresh instance's list throws
     * NullPointerException; the declared type is ArrayList, so the setter accepts only ArrayList
     * instances, not any List.
     */
    private ArrayList<Jibin> jibinglb;
    private ArrayList<Yaopin> yaopin;
    private ArrayList<Jianyanbaogao> guanlianjybg;

    public String getZhenduanjlid() {
        return zhenduanjlid;
    }

    public void setZhenduanjlid(String zhenduanjlid) {
        this.zhenduanjlid = zhenduanjlid;
    }

    public String getYiyuanmc() {
        return yiyuanmc;
    }

    public void setYiyuanmc(String yiyuanmc) {
        this.yiyuanmc = yiyuanmc;
    }

    public String getYishengxm() {
        return yishengxm;
    }

    public void setYishengxm(String yishengxm) {
        this.yishengxm = yishengxm;
    }

    public String getJiuzhensj() {
        return jiuzhensj;
    }

    public void setJiuzhensj(String jiuzhensj) {
        this.jiuzhensj = jiuzhensj;
    }

    public String getYishengyj() {
        return yishengyj;
    }

    public void setYishengyj(String yishengyj) {
        this.yishengyj = yishengyj;
    }

    public ArrayList<Jibin> getJibinglb() {
        return jibinglb;
    }

    public void setJibinglb(ArrayList<Jibin> jibinglb) {
        this.jibinglb = jibinglb;
    }

    public ArrayList<Yaopin> getYaopin() {
        return yaopin;
    }

    public void setYaopin(ArrayList<Yaopin> yaopin) {
        this.yaopin = yaopin;
    }

    public ArrayList<Jianyanbaogao> getGuanlianjybg() {
        return guanlianjybg;
    }

    public void setGuanlianjybg(ArrayList<Jianyanbaogao> guanlianjybg) {
        this.guanlianjybg = guanlianjybg;
    }

    /**
     * Each Jibin keeps a hidden reference to the ZhenduanjiluDetail it was created from, so it is
     * built as detail.new Jibin() and keeps that outer object reachable.
     */
    public class Jibin {
        private String jibingbh;
        private String jibingmc;

        public String getJibingbh() {
            return jibingbh;
        }

        public void setJibingbh(String jibingbh) {
            this.jibingbh = jibingbh;
        }

        public String getJibingmc() {
            return jibingmc;
        }

        public void setJibingmc(String jibingmc) {
            this.jibingmc = jibingmc;
        }
    }

    /**
     * Has the same two Strings as the top-level YaoPinInfo but is a separate inner type, so values
     * move between them only by copying each field.
     */
    public class Yaopin {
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

    public class Jianyanbaogao {
        private String jianyanbgid;
        private String tupian;
        private String shangchuansj;
        /**
         * The only numeric field among the inner classes; it defaults to 0.0 and accepts any
         * double.
         */
        private double fuchazs;

        public String getJianyanbgid() {
            return jianyanbgid;
        }

        public void setJianyanbgid(String jianyanbgid) {
            this.jianyanbgid = jianyanbgid;
        }

        public String getTupian() {
            return tupian;
        }

        public void setTupian(String tupian) {
            this.tupian = tupian;
        }

        public String getShangchuansj() {
            return shangchuansj;
        }

        public void setShangchuansj(String shangchuansj) {
            this.shangchuansj = shangchuansj;
        }

        public double getFuchazs() {
            return fuchazs;
        }

        public void setFuchazs(double fuchazs) {
            this.fuchazs = fuchazs;
        }
    }
}
