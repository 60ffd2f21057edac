/*
 * Holds compile-time constants: server scheme, host, port and context path, REST path strings
 * grouped by feature, a page size, two refresh action codes and a folder name. Every field is a
 * static final primitive or String built only from literals or other constants, so Java copies
 * each value into any class that reads it, and a change here needs those classes recompiled.
 */
package com.obvatia.app;

/**
 * 全局常量
 * 
 */
public class Const {
	
	/*
	 * 用户相关
	 */
	public static final String APP_ID = "1002";
	public static final String SCHEME = "http";
	public static final String HOST = "app-server.example";
	public static final int PORT = 80;
	/**
	 * CONTEXT_PATH feeds only FILE_PIC_URI, GET_ZHISHIKU and GET_SETTINGS; the other paths spell
	 * "/ris" literally, so changing this value leaves them as they are.
	 */
	public static final String CONTEXT_PATH = "/ris";
	public static final String GET_TOKEN = "/auth";
	public static final String GET_YONGHU = "/ris/yonghu";
	public static final String YISHENG = "/ris/yisheng";//医生详情

	public static final String GET_FILES = "/ris/files";
	public static final String FILE_PIC_URI = "http://"+HOST+":"+PORT+CONTEXT_PATH+"/files/path?uri=path";

	public static final String GET_YIYUAN = "/ris/yiyuan";
	/**
	 * Same as GET_YIYUAN plus a trailing slash.
	 */
	public static final String GET_YIYUAN_DETAIL = "/ris/yiyuan/";
	
	//检验报告
	public static final String JIANYANBAOGAO = "/ris/yonghu/jianyanbg";
	public static final String POST_ADD_BQZS = "/ris/yonghu/bingqingzs";
	/**
	 * SEND_PAY_RES, JIANYANBAOGAO, GET_ZHIBIAO_ORDER, DELETE_JYBG and DELETE_ZHIBIAO hold the same
	 * path; ADD_ZHIBIAO differs only by a trailing slash.
	 */
	public static final String SEND_PAY_RES = "/ris/yonghu/jianyanbg";
	
	public static final String GET_ZHIBIAO_ORDER = "/ris/yonghu/jianyanbg";
	public static final String GET_WODEYS = "/ris/wodeys";
	public static final String GET_ZHENDUANJILU = "/ris/yonghu/zhenduanjl";
	public static final String GET_YONGYAOJL = "/ris/yonghu/yongyaojl";
	public static final String DEL_YONGYAOJL = "/ris/yonghu/yongyaojl/";
	public static final String GET_SHIJIANZHOU = "/ris/yonghu/shijianzhou";
	public static final String GET_ZZ_LIST = "/ris/settings/zhengzhuanglb";
	public static final String DELETE_JYBG = "/ris/yonghu/jianyanbg";
	
	//指标dialog
	public static final String GET_TESEZHIBIAO_DATA = "/ris/settings";
	public static final String GET_ZHIBIAO_DW_LB = "/ris/settings/getZhibiaodwlb";
	public static final String GET_ZHIBIAO_AMOUNT = "/ris/settings/tesefxzbjglb";
	public static final String GET_ZHIBIAO_DATA = "/ris/settings/zhibiao";
	public static final String ADD_ZHIBIAO = "/ris/yonghu/jianyanbg/";
	/**
	 * Identical to GET_ZHIBIAO_DATA.
	 */
	public static final String GET_ZHIBIAO = "/ris/settings/zhibiao";
	public static final String DELETE_ZHIBIAO = "/ris/yonghu/jianyanbg";
	
	//验证码、提醒
	public static final String GET_YANZHENGMA = "/ris/yonghu/yanzhengma";
	public static final String GET_FUYAOTX = "/ris/wodetx/fuyaotx";
	public static final String GET_FUCHATX = "/ris/wodetx/fuchatx";
	/**
	 * Resolves to "/ris/zhishiku" through CONTEXT_PATH.
	 */
	public static final String GET_ZHISHIKU = CONTEXT_PATH + "/zhishiku";
	
	public static final String GET_BIGNDUJIYIN = "/ris/settings/bingdujylb";//获取病毒基因
	public static final String GET_JIBINLIEBIAO = "/ris/settings/jibinlb";//疾病列表
	public static final String GET_YAOPIN = "/ris/settings/yaopinlb";//药品
	public static final String GET_SETTINGS = CONTEXT_PATH + "/settings/xitongcs";
	public static final String GET_GANBINGLEIXING = "/ris/yonghu/ganbinglx";

	/**
	 * 一页显示10条
	 */
	public static final int PAGE_SIZE = 10;
	
	/**
	 * The distinct codes 1 and 2 let one int tell the two refresh directions apart.
	 */
	public static final int ACTION_PULL_DOWN_TO_REFRESH = 1;
	public static final int ACTION_PULL_UP_TO_REFRESH = 2;
	
	/**
	 * Default picture folder
	 */
	public static final String DEFAULT_DIR = "liver";

}
