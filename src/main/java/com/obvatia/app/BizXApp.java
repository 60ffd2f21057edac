/*
 * Sets up image loading, analytics, maps and push once at process start, keeps session state in a
 * private SharedPreferences file, and wraps every backend REST call the app makes. Each endpoint
 * method builds a parameter map, passes the stored token, and routes through invokeWithToken. That
 * method picks the HTTP verb, sends the request to the fixed host on port 80, and turns the reply
 * into a RestData carrying data, a server error code and message, or a failure flag. Login runs in
 * two steps. It first fetches a pre-auth token from /ris/auth, then sends an MD5 hash built from
 * that token and the password hash. On success saveUser persists the session, which isLogined,
 * autoLogin and every token-bearing call later read back.
 */
package com.obvatia.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.util.Log;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.obvatia.app.activity.R;
import com.obvatia.app.data.AddJanYanbg;
import com.obvatia.app.data.BinDuJiYin;
import com.obvatia.app.data.BingQingZSAdd;
import com.obvatia.app.data.Bingqingzs;
import com.obvatia.app.data.Doctors;
import com.obvatia.app.data.ErrorRest;
import com.obvatia.app.data.Fuchatx;
import com.obvatia.app.data.Fuyaotx;
import com.obvatia.app.data.GanBingLeixing;
import com.obvatia.app.data.HospitalDetail;
import com.obvatia.app.data.HospitalInfo;
import com.obvatia.app.data.InspectionReport;
import com.obvatia.app.data.JanYanbgDetail;
import com.obvatia.app.data.Jianyinr;
import com.obvatia.app.data.Knowledge;
import com.obvatia.app.data.Lanmu;
import com.obvatia.app.data.MyDoctor;
import com.obvatia.app.data.MyDoctorProfile;
import com.obvatia.app.data.MyToken;
import com.obvatia.app.data.OrderTesefx;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.ShiJianZhou;
import com.obvatia.app.data.SystemParameters;
import com.obvatia.app.data.TeSefxzbDetail;
import com.obvatia.app.data.TeSefxzbjglb;
import com.obvatia.app.data.UserProfile;
import com.obvatia.app.data.VersionObject;
import com.obvatia.app.data.YaoPinList;
import com.obvatia.app.data.YongYaoAdd;
import com.obvatia.app.data.YongYaoJL;
import com.obvatia.app.data.Yonghu;
import com.obvatia.app.data.YonghuZhiBiao;
import com.obvatia.app.data.Zhenduanjilu;
import com.obvatia.app.data.ZhenduanjiluDetail;
import com.obvatia.app.data.ZhengZhuang;
import com.obvatia.app.data.ZhiBiaoData;
import com.obvatia.app.data.ZhiBiaoDetail;
import com.obvatia.app.data.ZhiBiaoQS;
import com.obvatia.app.data.Zhibiao;
import com.obvatia.app.util.HttpClientUtils;
import com.obvatia.app.util.HttpDoGet;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.JsonUtils;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Android creates this class once per process before any component, so static access through
 * getInstance works anywhere after construction.
 */
public final class BizXApp extends Application {
	public static final String TAG = BizXApp.class.getSimpleName();
	/**
	 * Assigned in the constructor rather than onCreate, so it is already non-null by the time any
	 * content provider or component runs.
	 */
	private static BizXApp instance = null;
	/**
	 * Backed by a file named after the class's simple name in private mode. Every stored value
	 * below lives here, so nothing that touches it may run before onCreate assigns it.
	 */
	private SharedPreferences preferences;
	/**
	 * Kept as a String because it goes straight into the request parameter maps as the page-size
	 * value.
	 */
	public static final String DEFAULT_PAGE_SIZE = "20";

	/**
	 * Stays null until setLocation is called. getHospitals dereferences it without a check.
	 */
	private LatLng location;
	/**
	 * Starts as an empty SystemParameters in onCreate and is replaced through setParameters.
	 * onTerminate nulls it.
	 */
	private SystemParameters parameters;

	public static BizXApp getInstance() {
		return instance;
	}

	/**
	 * Publishes this instance for getInstance. No other code in this class assigns the static
	 * field.
	 */
	public BizXApp() {
		instance = this;
	}

	/**
	 * The order matters. Preferences come first because later steps and every session accessor
	 * read them. The image loader must be initialised before any DisplayImageOptions are used with
	 * it. The map SDK is initialised before any map view is inflated. Push registration runs last.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		preferences = getSharedPreferences(getClass().getSimpleName(),
				Context.MODE_PRIVATE);

		// Runs downloads below normal thread priority, keeps only one size of each image in
		// memory, caps the disk cache at 100 files, and processes the newest request first (LIFO),
		// so images scrolled into view load before stale ones.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileCount(100)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);

		// Turns on encryption of the analytics payload before any event is logged.
		AnalyticsConfig.enableEncrypt(true);

		// Turns off the analytics library's automatic per-activity duration tracking.
		MobclickAgent.openActivityDurationTrack(false);

		SDKInitializer.initialize(this);

		// Clears the location explicitly, so a hospital search cannot run against a position left
		// over in this object.
		location = null;
		parameters = new SystemParameters();
		
		initWithApiKey();
	}

	private void initWithApiKey() {
		// Starts push registration in API-key mode, using the value Utils.getMetaValue returns for
		// the name api_key.
		PushManager.startWork(getApplicationContext(),
				PushConstants.LOGIN_TYPE_API_KEY,
				Utils.getMetaValue(this, "api_key"));
	}

	/**
	 * Android calls onTerminate only on emulated processes, so releasing the location and
	 * parameters here cannot be relied on for real devices.
	 */
	public void onTerminate() {
		super.onTerminate();
		location = null;
		parameters = null;
	}

	public void setLocation(LatLng ll) {
		location = ll;
	}

	public LatLng getLocation() {
		return location;
	}

	public SystemParameters getParameters() {
		return parameters;
	}

	public void setParameters(SystemParameters sp) {
		parameters = sp;
	}

	/**
	 * Builds a new options object on every call. Loading, empty-URI and failed images all show the
	 * same placeholder. Images are cached on disk but not in memory, and decoded as RGB_565, which
	 * uses two bytes per pixel instead of the four used by ARGB_8888.
	 */
	public DisplayImageOptions getDisplayImageOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_imageview)
				.showImageForEmptyUri(R.drawable.default_imageview)
				.showImageOnFail(R.drawable.default_imageview)
				.cacheInMemory(false).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		return options;
	}

	/**
	 * Builds an absolute address for an article by appending wenzhangid to the fixed host and the
	 * /ris/zhishiku/ prefix, with no encoding of the id.
	 */
	public String getKnowledgeUrl(String wenzhangid) {
		return "http://api.example:80" + "/ris/zhishiku/"
				+ wenzhangid;
	}

	public String getEvaUrl() {
		return "http://api.example:80"
				+ "/ris/commentapp.jsp?appname=Android";
	}
	
	/**
	 * fileName is appended as given, so it must already be a valid path segment.
	 */
	public String getFileUrl(String fileName) {
		return "http://api.example:80"
				+ "/ris/files/" + fileName;
	}

	/**
	 * commit writes synchronously on the calling thread. Values written here share the file with
	 * the session keys, so a key starting with j_ would overwrite session data.
	 */
	public void saveVal(String key, String val) {
		Editor editor = preferences.edit();
		editor.putString(key, val);
		editor.commit();
	}

	public String getVal(String key) {
		// Returns null when the key was never saved. bindDevice depends on this for userId and
		// channelId.
		return preferences.getString(key, null);
	}

	// 诊断记录
	public RestData<ArrayList<Zhenduanjilu>> getZhenduanJiLuList(int pageIndex) {
		// Requests one page of diagnosis records using the stored token. pageIndex is sent as
		// yema, and the page size is always DEFAULT_PAGE_SIZE (20).
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("yema", String.valueOf(pageIndex));
		parameters.put("meiyesl", DEFAULT_PAGE_SIZE);

		RestData<ArrayList<Zhenduanjilu>> ret = invokeGetWithToken(getToken(),
				"/ris/yonghu/zhenduanjl", parameters,
				new TypeToken<ArrayList<Zhenduanjilu>>() {
				});

		return ret;
	}

	// 新增诊断记录
	public RestData<ZhenduanjiluDetail> addZhenduanjilu(ZhenduanjiluDetail jl) {
		// The record is serialised by JsonUtil into the request body. The empty map still matters,
		// because invokeWithToken adds the token to it only when the map is non-null.
		Map<String, String> parameters = new HashMap<String, String>();

		String jsonStr = JsonUtil.format(jl);
		RestData<ZhenduanjiluDetail> ret = invokePostWithToken(getToken(),
				"/ris/yonghu/zhenduanjl", parameters, jsonStr,
				new TypeToken<ZhenduanjiluDetail>() {
				});

		return ret;
	}

	// 修改诊断记录
	public RestData<ZhenduanjiluDetail> updateZhenduanjilu(
			ZhenduanjiluDetail jl) {
		// The record id goes into both the path and the parameters. jl must already carry an id,
		// or the path ends in "null".
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("zhenduanjlid", jl.getZhenduanjlid());

		String jsonStr = JsonUtil.format(jl);
		RestData<ZhenduanjiluDetail> ret = invokePutWithToken(getToken(),
				"/ris/yonghu/zhenduanjl/" + jl.getZhenduanjlid(), parameters,
				jsonStr, new TypeToken<ZhenduanjiluDetail>() {
				});

		return ret;
	}

	// 删除诊断记录
	public RestData<String> deleteZhenduanjilu(String id) {
		// Returns RestData<String>, so a non-JSON body only becomes data if JsonUtils can read it
		// as a String. An empty body counts as success with no data.
		Map<String, String> parameters = new HashMap<String, String>();
		RestData<String> ret = invokeDelWithToken(getToken(),
				"/ris/yonghu/zhenduanjl/" + id, parameters,
				new TypeToken<String>() {
				});

		return ret;
	}

	// 诊断记录
	public RestData<ZhenduanjiluDetail> getZhenduanjiluDetail(String id) {
		Map<String, String> parameters = new HashMap<String, String>();
		RestData<ZhenduanjiluDetail> jl = invokeGetWithToken(getToken(),
				"/ris/yonghu/zhenduanjl/" + id, parameters,
				new TypeToken<ZhenduanjiluDetail>() {
				});

		return jl;
	}

	// 时间轴
	public RestData<ArrayList<ShiJianZhou>> getShiJianZhouList(int pageIndex,
			String date) {
		// date is sent unchanged as yuefendw. The server defines its format.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("yema", String.valueOf(pageIndex));
		parameters.put("meiyesl", DEFAULT_PAGE_SIZE);
		parameters.put("yuefendw", date);

		RestData<ArrayList<ShiJianZhou>> ret = invokeGetWithToken(getToken(),
				"/ris/yonghu/shijianzhou", parameters,
				new TypeToken<ArrayList<ShiJianZhou>>() {
				});

		return ret;
	}

	// 疾病名称（诊断记录）
	public RestData<ArrayList<ZhenduanjiluDetail.Jibin>> getJiBinList() {
		// Uses a null token and null parameters, so invokeWithToken sends no token. The endpoint
		// works without a login.
		RestData<ArrayList<ZhenduanjiluDetail.Jibin>> ret = invokeGetWithToken(
				null, "/ris/settings/jibinlb", null,
				new TypeToken<ArrayList<ZhenduanjiluDetail.Jibin>>() {
				});
		return ret;
	}

	// 注册
	public RestData<MyToken> register(String mobilePhone, String pwd,
			String duanxinyzm) {

		// register and resetPassword both rely on a fresh pre-auth token rather than the stored
		// one. If that fetch fails, the method returns null instead of a RestData, so callers must
		// check for null.
		MyToken token = getToken(mobilePhone, "1");
		if (token == null) {
			return null;
		}

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("zhanghao", mobilePhone);
		parameters.put("zhanghaolx", "1");// 1为手机号，2为邮箱
		parameters.put("renzhengfs", "2");// 1为密码登录，2为注册，3为重置密码
		parameters.put("duanxinyzm", duanxinyzm);
		parameters.put("mima", pwd);

		// Posts to the same validated endpoint as login. The renzhengfs value selects the
		// registration path, and the plain password and SMS code travel as parameters. The session
		// is not saved here.
		RestData<MyToken> ret = invokePutWithToken(token.getToken(),
				"/ris/auth/" + mobilePhone + "/validated", parameters, null,
				new TypeToken<MyToken>() {
				});

		return ret;
	}

	// 设备绑定
	public RestData<Void> bindDevice(double lbsjingdu, double lbsweidu) {
		// userId and channelId are read from preferences and are null if nothing saved them under
		// those keys. They are sent as they are.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("appId", Const.APP_ID);
		parameters.put("userId", getVal("userId"));
		parameters.put("channelId", getVal("channelId"));

		RestData<Void> data = null;
		PackageManager pm = getPackageManager();
		PackageInfo pi;

		try {
			// Looking up our own package should always succeed. If it throws NameNotFoundException
			// anyway, the method returns null without sending anything.
			pi = pm.getPackageInfo(getPackageName(), 0);
			String appVersion = pi.versionName;
			// Builds osVersion from the platform release string. For example, a release of 9 gives
			// "Android 9".
			String osVersion = "Android " + android.os.Build.VERSION.RELEASE;

			parameters.put("appVersion", appVersion);
			parameters.put("osVersion", osVersion);
			parameters.put("lbsjingdu", String.valueOf(lbsjingdu));
			parameters.put("lbsweidu", String.valueOf(lbsweidu));

			// Longitude and latitude are turned into text with String.valueOf. For example, 116.4
			// becomes "116.4".
			data = invokePutWithToken(getToken(), "/ris/auth/bindDevice",
					parameters, null, new TypeToken<Void>() {
					});
		} catch (NameNotFoundException e) {
		}
		return data;
	}

	// 新版本更新查询
	public RestData<VersionObject> getNewVersion() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("appId", Const.APP_ID);

		RestData<VersionObject> data = null;
		PackageManager pm = getPackageManager();
		PackageInfo pi;

		try {
			// Any exception, including one from the request itself, leaves data null. A null
			// return therefore means the check never completed, not that no update exists.
			pi = pm.getPackageInfo(getPackageName(), 0);
			String appVersion = pi.versionName;

			parameters.put("banbenhao", appVersion);

			// The installed versionName is sent as banbenhao with a null body, so the server
			// compares it against its own release data.
			data = invokePostWithToken(getToken(),
					"/ris/settings/updateinfo", parameters,
					null, new TypeToken<VersionObject>() {
					});
		} catch (Exception e) {
		}
		return data;
	}

	// 病毒基因列表
	public RestData<ArrayList<BinDuJiYin>> getBindujiyinList() {
		RestData<ArrayList<BinDuJiYin>> ret = invokeGetWithToken(null,
				"/ris/settings/bingdujylb", null,
				new TypeToken<ArrayList<BinDuJiYin>>() {
				});
		return ret;
	}

	// 获取用户肝病类型
	public RestData<GanBingLeixing> getGanBingLeiXing() {
		// An empty map is passed so that the stored token gets attached. Passing null here would
		// send the request without a token.
		Map<String, String> parameters = new HashMap<String, String>();
		RestData<GanBingLeixing> ret = invokeGetWithToken(getToken(),
				"/ris/yonghu/ganbinglx", parameters,
				new TypeToken<GanBingLeixing>() {
				});
		return ret;
	}

	// 修改用户肝病类型
	public RestData<GanBingLeixing> updateGanBingLeiXing(GanBingLeixing gblx) {
		Map<String, String> parameters = new HashMap<String, String>();

		String json = JsonUtil.format(gblx);
		// Unlike modifyYonghu, which uses JsonUtils.dataToStr, this uses JsonUtil.format to
		// serialise the body. The two helpers are separate classes.
		RestData<GanBingLeixing> ret = invokePutWithToken(getToken(),
				"/ris/yonghu/ganbinglx", parameters, json,
				new TypeToken<GanBingLeixing>() {
				});
		return ret;
	}

	// 获取短信验证码
	public RestData<Void> getMsgCode(String mobilePhone, int renzhenglx) {

		// Obtains a pre-auth token for the phone number first, so an SMS code can be requested
		// before any session exists. If that token cannot be fetched, the method returns null.
		MyToken token = getToken(mobilePhone, "1");
		if (token == null) {
			return null;
		}

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("shoujihm", mobilePhone);
		parameters.put("renzhenglx", String.valueOf(renzhenglx));// 1注册2修改3重置密码

		RestData<Void> rest = invokePostWithToken(token.getToken(),
				"/ris/yonghu/yanzhengma", parameters, null,
				new TypeToken<Void>() {
				});

		return rest;
	}

	/**
	 * Posts the account and app id directly through JsonUtils.postData to /ris/auth, outside
	 * invokeWithToken, so server error objects are not mapped into a RestData. Any exception is
	 * logged and turned into a null return. Every login-related method starts here.
	 */
	private MyToken getToken(String username, String userType) {
		MyToken token = null;
		try {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("zhanghao", username);// 手机号
			parameters.put("appId", Const.APP_ID);
			parameters.put("zhanghaolx", userType);// 1手机号 2邮箱
			token = JsonUtils.postData("http",
					"api.example",
					80,
					"/ris/auth",
					parameters, MyToken.class);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
		return token;
	}

	/**
	 * Hashes the string's bytes in the platform default charset, so non-ASCII input can hash
	 * differently on devices with other defaults. Returns null only if the MD5 algorithm is
	 * missing. For ASCII input the result is 32 lowercase hex characters.
	 */
	public static String md5(String input) {
		String result = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] inputByteArray = input.getBytes();
			messageDigest.update(inputByteArray);
			byte[] resultByteArray = messageDigest.digest();
			result = byteArrayToHex(resultByteArray);
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	public static String byteArrayToHex(byte[] byteArray) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		// Each byte becomes exactly two characters, so a 16-byte MD5 digest gives 32 characters.
		char[] resultCharArray = new char[byteArray.length * 2];
		int index = 0;
		for (byte b : byteArray) {
			// The byte is widened to int with its sign extended first, so the mask keeps only the
			// high nibble. For example, 0xA7 (-89) becomes 0xFFFFFFA7, shifts to 0x0FFFFFFA, and
			// masks to 0xA, which gives 'a'.
			resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
			// The low nibble of 0xA7 is 7, so that byte is written as "a7".
			resultCharArray[index++] = hexDigits[b & 0xf];
		}

		return new String(resultCharArray);
	}

	/**
	 * Returns null on null input. If the pre-auth request fails it returns null, and if the server
	 * sent no token string it returns the pre-auth object as received. Otherwise it hashes the
	 * password once and hands the hash to the private autoLogin, which builds the proof and saves
	 * the session.
	 */
	public MyToken login(String mobilePhone, String pwd) {

		MyToken token;
		if (mobilePhone == null || pwd == null) {
			return null;
		}

		token = getToken(mobilePhone, "1");
		if (token == null || token.getToken() == null) {
			return token;
		}

		String skey = md5(pwd);
		token = autoLogin(mobilePhone, token.getToken(), skey);
		return token;
	}

	/**
	 * Replays a login from the stored username and password hash, so no password is needed. After
	 * clearUser or before the first login the hash is null and this returns null without any
	 * network call.
	 */
	public MyToken autoLogin() {

		MyToken token;

		String mobilePhone = getUsername();
		String skey = getSkey();

		if (mobilePhone == null || skey == null) {
			return null;
		}

		token = getToken(mobilePhone, "1");
		if (token == null || token.getToken() == null) {
			return token;
		}
		token = autoLogin(mobilePhone, token.getToken(), skey);
		return token;
	}

	/**
	 * The proof sent is md5(token + skey). For example, with token "t" and skey equal to md5(pwd),
	 * the server receives md5("t" + md5(pwd)) along with the token itself.
	 */
	private MyToken autoLogin(String mobilePhone, String token, String skey) {

		MyToken mytoken;
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("zhanghao", mobilePhone);
		parameters.put("zhanghaolx", "1");// 1为手机号，2为邮箱
		parameters.put("renzhengfs", "1");// 1为密码登录，2为注册，3为重置密码

		String vkey = md5(token + skey);
		parameters.put("vkey", vkey);
		// invokeWithToken will put the same token under this key again, so the value is simply
		// overwritten with itself.
		parameters.put("token", token);

		RestData<MyToken> ret = invokePutWithToken(token, "/ris/auth/"
				+ mobilePhone + "/validated", parameters, null,
				new TypeToken<MyToken>() {
				});
		// invokeWithToken never returns null, so ret can be dereferenced safely. Any failure is
		// turned into a MyToken with validated set to 0 and the server message copied, so callers
		// always get an object back.
		if (!ret.isOk() || ret.getData() == null || ret.getData().getToken() == null) {
			mytoken = new MyToken();
			mytoken.setMsg(ret.getMsg());
			mytoken.setValidated(0);
		} else {			
			mytoken = ret.getData();
			// The session is saved only when the returned token reports isValidate. The stored
			// skey is the password hash, not the plain password, and the expiry is scaled inside
			// saveUser.
			if (mytoken != null && mytoken.isValidate()) {
				saveUser(mobilePhone, skey, mytoken.getToken(),
						mytoken.getExpires(), System.currentTimeMillis());
			}
		}

		return mytoken;
	}

	// 修改/重置密码
	public RestData<MyToken> resetPassword(String mobilePhone, String pwd,
			String duanxinyzm) {

		// Same flow as register except renzhengfs. A successful reset does not save a session, so
		// the user must still log in.
		MyToken token = getToken(mobilePhone, "1");
		if (token == null) {
			return null;
		}

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("zhanghao", mobilePhone);
		parameters.put("zhanghaolx", "1");// 1为手机号，2为邮箱
		parameters.put("renzhengfs", "3");// 1为密码登录，2为注册，3为重置密码
		parameters.put("duanxinyzm", duanxinyzm);
		parameters.put("mima", pwd);

		RestData<MyToken> ret = invokePutWithToken(token.getToken(),
				"/ris/auth/" + mobilePhone + "/validated", parameters, null,
				new TypeToken<MyToken>() {
				});

		return ret;
	}

	// 修改/重置密码
	public RestData<MyToken> modifyPassword(String mobilePhone, String pwd,
			String duanxinyzm) {

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("zhanghao", mobilePhone);
		parameters.put("zhanghaolx", "1");// 1为手机号，2为邮箱
		parameters.put("renzhengfs", "3");// 1为密码登录，2为注册，3为重置密码
		parameters.put("duanxinyzm", duanxinyzm);
		parameters.put("mima", pwd);

		// Uses the stored session token rather than a pre-auth token, so this needs an existing
		// login.
		RestData<MyToken> ret = invokePutWithToken(getToken(), "/ris/auth/"
				+ mobilePhone + "/validated", parameters, null,
				new TypeToken<MyToken>() {
				});

		if (ret.isOk()) {
			MyToken mytoken = ret.getData();
			// After a validated change, the hash of the new password is stored, so later autoLogin
			// calls replay the new password instead of the old one.
			if (mytoken != null && mytoken.getValidated() == 1) {
				saveUser(mobilePhone, md5(pwd), mytoken.getToken(),
						mytoken.getExpires(), System.currentTimeMillis());
			}
		}

		return ret;
	}

	/**
	 * The public verb wrappers only choose the method string passed to invokeWithToken. The
	 * string-to-call mapping lives entirely in its if-chain.
	 */
	public <T> RestData<T> invokePutWithToken(String token,
			String contextPath, Map<String, String> parameters,
			String jsonBody, TypeToken<T> type) {
		return invokeWithToken("put", token, contextPath, parameters, jsonBody,
				type);
	}
	
	/**
	 * Maps to HttpClientUtils.putString2 instead of putString. updateReportPhoto is the only
	 * caller here.
	 */
	public <T> RestData<T> invokePutsWithToken(String token,
			String contextPath, Map<String, String> parameters,
			String jsonBody, TypeToken<T> type) {
		return invokeWithToken("puts", token, contextPath, parameters, jsonBody,
				type);
	}

	public <T> RestData<T> invokeDelWithToken(String token,
			String contextPath, Map<String, String> parameters, TypeToken<T> type) {
		return invokeWithToken("del", token, contextPath, parameters, null,
				type);
	}

	public <T> RestData<T> invokeGetWithToken(String token,
			String contextPath, Map<String, String> parameters, TypeToken<T> type) {
		return invokeWithToken("get", token, contextPath, parameters, null,
				type);
	}
	
	/**
	 * This overload, which takes a body, sends "gets", and invokeWithToken sends "gets" through
	 * HttpClientUtils.putString, the same call used for "put".
	 */
	public <T> RestData<T> invokeGetWithToken(String token,
			String contextPath, Map<String, String> parameters, String jsonBody, TypeToken<T> type) {
		return invokeWithToken("gets", token, contextPath, parameters, jsonBody,
				type);
	}

	public <T> RestData<T> invokePostWithToken(String token,
			String contextPath, Map<String, String> parameters,
			String jsonBody, TypeToken<T> type) {
		return invokeWithToken("post", token, contextPath, parameters, jsonBody,
				type);
	}

	/**
	 * Returns a RestData in every case and never null. An empty body gives ok=true with no data. A
	 * parsed error object whose status is not -1 gives its message and code, and ok is left
	 * untouched. A body that parses to null gives code -2 and ok=false. An IOException gives code
	 * -2 and ok=false. Any other exception gives ok=false only.
	 */
	private <T> RestData<T> invokeWithToken(String method, String token,
			String contextPath, Map<String, String> parameters,
			String jsonBody, TypeToken<T> type) {

		// Adds the token to the caller's own map, changing it. A null map means no token is sent
		// even when one is given.
		if (token != null && parameters != null) {
			parameters.put("token", token);
		}
		RestData<T> rest = new RestData<T>();

		String paramStr = null;
		String resp = null;
		ErrorRest error = null;

		try {
			if (parameters != null) {
				// only parameter names are logged, values may hold passwords or tokens
				paramStr = parameters.keySet().toString();
				Log.d(TAG, String.format("%s|%s|%s", ">>>>", paramStr, jsonBody));
			}

			if ("put".equals(method)) {
				resp = HttpClientUtils.putString("http",
						"api.example",
						80,
						contextPath, parameters,
						jsonBody);
			} else if ("get".equals(method)) {
				resp = HttpClientUtils.getString("http",
						"api.example",
						80,
						contextPath, parameters);
			} else if ("post".equals(method)) {
				resp = HttpClientUtils.postString("http",
						"api.example",
						80,
						contextPath, parameters,
						jsonBody);
			} else if ("del".equals(method)) {
				resp = HttpClientUtils.deleteString("http",
						"api.example",
						80,
						contextPath, parameters);
			} else if ("gets".equals(method)) {
					resp = HttpClientUtils.putString("http",
							"api.example",
							80,
							contextPath, parameters,
							jsonBody);
			} else if ("puts".equals(method)) {
				resp = HttpClientUtils.putString2("http",
						"api.example",
						80,
						contextPath, parameters,
						jsonBody);
		    }
			// only the response length is logged, the body may hold a token
			Log.d(TAG, "<<<<" + (resp == null ? null : resp.length()));

			// An empty or null reply, common for Void endpoints, is treated as success before any
			// parsing.
			if (StringUtils.isEmpty(resp)) {
				rest.setOk(true);
				return rest;
			}

			try {
				// Every reply is first tried as an ErrorRest. A failed parse only logs and leaves
				// error null, so normal data bodies fall through to the typed parse below.
				error = JsonUtils.strToData(resp, new TypeToken<ErrorRest>(){}.getType());
			} catch (Exception ex) {
				Log.d(TAG, ex.getLocalizedMessage(), ex);
			}
			// 判断错误信息
			if (error != null && (error.getStatus() != -1)) {
				rest.setMsg(error.getMessage());
				rest.setCode(error.getStatus());
				return rest;
			}

			// 转换成数据对象
			try {
				T data = JsonUtils.strToData(resp, type.getType());
				// A null result from a non-blank body marks a type mismatch with code -2. A body
				// of only whitespace passes StringUtils.isEmpty if that helper does not trim, and
				// then lands in the else branch with null data and ok=true.
				if (data == null && resp.trim().length() > 0) {
					rest.setCode(-2);
					rest.setOk(false);
				} else {
					rest.setData(data);
					rest.setOk(true);					
				}	
			} catch (Exception e) {
				Log.d(TAG, e.getLocalizedMessage(), e);
				// The exception is rethrown so the outer catch can set the failure flags. An
				// IOException from parsing would get code -2, and anything else gets only
				// ok=false.
				throw e;
			}

		} catch (IOException e) {
			Log.d(TAG, "<<<<" + e.getLocalizedMessage(), e);
			rest.setCode(-2);
			rest.setOk(false);
		} catch (Exception e) {
			Log.d(TAG, "<<<<" + e.getLocalizedMessage(), e);
			rest.setOk(false);
		}

		return rest;
	}

	// 全局用户信息

	private UserProfile profile;

	/**
	 * The profile is kept in memory only. Unlike the session keys it is not persisted, so it is
	 * null again after the process restarts until something sets it.
	 */
	public void setUserProfile(UserProfile profile) {
		this.profile = profile;
	}

	public UserProfile getUserProfile() {
		return profile;
	}

	/**
	 * Requires both a stored token and the login flag. clearLoginFlag keeps the token but still
	 * makes this return false.
	 */
	public boolean isLogined() {
		return getToken() != null && getLoginFlag();
	}

	/**
	 * Same as clearUser, so the username stays stored after logout.
	 */
	public void logout() {
		clearUser();
	}

	/**
	 * Reading this has a side effect. The first call ever returns true and stores false, so every
	 * later call returns false. Callers should read it once and keep the result.
	 */
	public boolean isFristRun() {
		boolean isFirstRun = preferences.getBoolean("firstRun", true);
		if (isFirstRun) {
			Editor editor = preferences.edit();
			editor.putBoolean("firstRun", false);
			editor.commit();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * These keys hold the persisted session, written together by saveUser. The values stored under
	 * them are what autoLogin and every token-bearing request read.
	 */
	private final String key_username = "j_username";
	private final String key_skey = "j_skey";
	private final String key_token = "j_token";
	private final String key_expires = "j_expires";
	private final String key_loginTime = "j_logintime";
	private final String key_loginFlag = "j_loginflag";

	public String getUsername() {
		return preferences.getString(key_username, null);
	}

	public String getSkey() {
		return preferences.getString(key_skey, null);
	}

	public String getToken() {
		return preferences.getString(key_token, null);
	}

	/**
	 * Stored already multiplied by 1000 in saveUser. It is 0 when no session exists.
	 */
	public long getExpires() {
		return preferences.getLong(key_expires, 0);
	}

	public long getLoginTime() {
		return preferences.getLong(key_loginTime, 0);
	}

	public boolean getLoginFlag() {
		return preferences.getBoolean(key_loginFlag, false);
	}

	/**
	 * Writes all six session values in one commit, so readers never see half a session. expires is
	 * multiplied by 1000. For example, 7200 is stored as 7200000, while loginTime is stored as
	 * given.
	 */
	private void saveUser(String username, String skey, String token,
			long expires, long loginTime) {
		Editor editor = preferences.edit();
		editor.putString(key_username, username);
		editor.putString(key_skey, skey);
		editor.putString(key_token, token);
		// expires * 1000 is computed in long, so large values do not overflow int.
		editor.putLong(key_expires, expires * 1000);
		editor.putLong(key_loginTime, loginTime);
		editor.putBoolean(key_loginFlag, true);
		editor.commit();
	}

	/**
	 * Clears everything except the username. getUsername still returns the last account, but
	 * autoLogin returns null because the hash is gone.
	 */
	public void clearUser() {
		Editor editor = preferences.edit();
		editor.putString(key_skey, null);
		editor.putString(key_token, null);
		editor.putLong(key_expires, 0);
		editor.putLong(key_loginTime, 0);
		editor.putBoolean(key_loginFlag, false);
		editor.commit();
	}

	/**
	 * Ends the logged-in state but keeps token, hash and username, so autoLogin can still
	 * re-establish the session.
	 */
	public void clearLoginFlag() {
		Editor editor = preferences.edit();
		editor.putLong(key_loginTime, 0);
		editor.putBoolean(key_loginFlag, false);
		editor.commit();
	}

	/**
	 * defValue is unboxed by getLong, so passing null throws NullPointerException.
	 */
	public Long getLongPreference(String key, Long defValue) {
		return preferences.getLong(key, defValue);
	}

	public void setLongPreference(String key, Long value) {
		Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public String getStringPreference(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void setStringPreference(String key, String value) {
		Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	// 我的知识库
	public RestData<ArrayList<Knowledge>> listKnowledge(int yema, int lanmubh,
			String guanjianz) {
		// LinkedHashMap keeps insertion order for the parameters. A null keyword or a negative
		// lanmubh leaves that filter out. For example, listKnowledge(1, -1, null) sends only
		// yema=1 and meiyesl=20, plus the token.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		if (guanjianz != null) {
			parameters.put("guanjianz", guanjianz);
		}
		if (lanmubh >= 0) {
			parameters.put("lanmubh", String.valueOf(lanmubh));
		}
		parameters.put("yema", String.valueOf(yema));
		parameters.put("meiyesl", DEFAULT_PAGE_SIZE);

		RestData<ArrayList<Knowledge>> ret = invokePostWithToken(getToken(),
				"/ris/zhishiku", parameters, null,
				new TypeToken<ArrayList<Knowledge>>() {
				});

		return ret;
	}

	/**
	 * Fetches the article body as a raw string, outside invokeWithToken. No token is sent and
	 * server error objects are not detected, so any successful reply becomes the data. Any
	 * exception gives ok=false.
	 */
	public RestData<String> getKnowledgeContext(String wenzhangid) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<String> ret = new RestData<String>();
		try {
			String data = HttpClientUtils.getString("http",
					"api.example",
					80,
					"/ris/zhishiku/" + wenzhangid,
					parameters);
			ret.setOk(true);
			ret.setData(data);
		} catch (Exception e) {
			ret.setOk(false);
		}
		return ret;
	}

	/**
	 * An empty reply still gives ok=true but leaves data null, so callers must check the data as
	 * well as ok. A parse failure is caught and gives ok=false.
	 */
	public RestData<Knowledge> getKnowledge(String wenzhangid) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<Knowledge> ret = new RestData<Knowledge>();
		try {
			String data = HttpClientUtils.getString("http",
					"api.example",
					80,
					"/ris/zhishiku/zhishikuxq/" + wenzhangid,
					parameters);
			ret.setOk(true);
			if (!StringUtils.isEmpty(data)) {
				Knowledge kb = JsonUtil.parse(data, Knowledge.class);
				ret.setData(kb);
			}
		} catch (Exception e) {
			ret.setOk(false);
		}
		return ret;
	}

	/**
	 * Uses JsonUtils.getData directly, so no token is attached and no ErrorRest check runs. Any
	 * exception, including a failed parse, gives ok=false.
	 */
	public RestData<String[]> getKBGuanjianzlb() {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<String[]> ret = new RestData<String[]>();
		try {
			String[] data = JsonUtils.getData("http",
					"api.example",
					80,
					"/ris/zhishiku/guanjianzlb", parameters,
					new TypeToken<String[]>() {
					}.getType());
			ret.setOk(true);
			ret.setData(data);
		} catch (Exception e) {
			ret.setOk(false);
		}
		return ret;
	}

	public RestData<Lanmu[]> getKBLanmulb() {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<Lanmu[]> ret = new RestData<Lanmu[]>();
		try {
			Lanmu[] data = JsonUtils.getData("http",
					"api.example",
					80,
					"/ris/zhishiku/lanmulb", parameters,
					new TypeToken<Lanmu[]>() {
					}.getType());
			ret.setOk(true);
			ret.setData(data);
		} catch (Exception e) {
			ret.setOk(false);
		}
		return ret;
	}

	// 个人信息
	public RestData<Yonghu> getYonghu() {
		// Passing the empty map lets invokeWithToken attach the stored token.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<Yonghu> ret = invokeGetWithToken(getToken(), "/ris/yonghu",
				parameters, new TypeToken<Yonghu>() {
				});
		return ret;
	}

	// 个人信息
	public RestData<Void> modifyYonghu(Yonghu yonghu) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		// The whole Yonghu object is serialised with JsonUtils.dataToStr as the body. The reply
		// carries no data.
		RestData<Void> ret = invokePutWithToken(getToken(), "/ris/yonghu",
				parameters, JsonUtils.dataToStr(yonghu),
				new TypeToken<Void>() {
				});
		return ret;
	}

	// 修改手机号
	public RestData<Void> updateShoujihm(String mobilePhone, String msgCode) {
		// The new number and SMS code are sent as parameters with the current session token.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("shoujihm", mobilePhone);
		parameters.put("duanxinyzm", msgCode);
		RestData<Void> ret = invokePutWithToken(getToken(),
				"/ris/yonghu/updateShoujihm", parameters, null,
				new TypeToken<Void>() {
				});
		// The stored username is updated only on success, so autoLogin next uses the new number
		// with the unchanged password hash.
		if (ret.isOk()) {
			setStringPreference(key_username, mobilePhone);
		}
		return ret;
	}

	// 验证码
	public RestData<Void> getYanzhengma(String mobilePhone, String renzhenglx) {
		// Unlike getMsgCode, this sends the stored session token, and renzhenglx is passed as a
		// string already.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("shoujihm", mobilePhone);
		parameters.put("renzhenglx", renzhenglx);
		RestData<Void> ret = invokePostWithToken(getToken(),
				"/ris/yonghu/yanzhengma", parameters, null,
				new TypeToken<Void>() {
				});
		return ret;
	}

	// 我的医生列表
	public RestData<ArrayList<MyDoctor>> listMyDoctor() {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<ArrayList<MyDoctor>> ret = invokeGetWithToken(getToken(),
				"/ris/wodeys", parameters,
				new TypeToken<ArrayList<MyDoctor>>() {
				});
		return ret;
	}

	// 我的指定指标
	public RestData<HashMap<String, ArrayList<Zhibiao>>> listZhidingszlb() {
		// The reply is parsed as a map from string keys to lists of Zhibiao. A different JSON
		// shape makes the typed parse return null or throw, which gives ok=false.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<HashMap<String, ArrayList<Zhibiao>>> ret = invokeGetWithToken(
				getToken(), "/ris/yonghu/zhidingszlb", parameters,
				new TypeToken<HashMap<String, ArrayList<Zhibiao>>>() {
				});

		return ret;
	}

	// 修改我的指定指标
	public RestData<Void> updateZhidingszlb(String zhidinglb) {
		// zhidinglb is sent as the raw request body with no serialisation, so the caller must pass
		// JSON already formatted.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<Void> ret = invokePutWithToken(getToken(),
				"/ris/yonghu/zhidingszlb", parameters, zhidinglb,
				new TypeToken<Void>() {
				});
		return ret;
	}

	// 搜索医生列表
	public RestData<ArrayList<MyDoctor>> searchDoctor(String guanjianz,
			int yema) {
		// guanjianz is always added here. Unlike listKnowledge, a null keyword is not filtered
		// out.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("guanjianz", guanjianz);
		parameters.put("yema", String.valueOf(yema));
		parameters.put("meiyesl", DEFAULT_PAGE_SIZE);
		RestData<ArrayList<MyDoctor>> ret = invokePostWithToken(getToken(),
				"/ris/wodeys/yishenglb", parameters, null,
				new TypeToken<ArrayList<MyDoctor>>() {
				});
		return ret;
	}

	// 添加我的医生
	public RestData<Void> addMyDoctor(String yishengbh) {
		// Posts with a null body. The doctor id travels only as the yishengbh parameter.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("yishengbh", yishengbh);

		RestData<Void> ret = invokePostWithToken(getToken(), "/ris/wodeys",
				parameters, null, new TypeToken<Void>() {
				});
		return ret;
	}

	// 添加我的医生状况
	public RestData<Void> addMyDoctorProfile(MyDoctorProfile profile) {
		// The profile object is serialised into the body. The parameter map exists only to carry
		// the token.
		Map<String, String> parameters = new LinkedHashMap<String, String>();

		RestData<Void> ret = invokePostWithToken(getToken(),
				"/ris/wodeys/yishengda", parameters,
				JsonUtils.dataToStr(profile), new TypeToken<Void>() {
				});
		return ret;
	}

	// 用药记录
	public RestData<ArrayList<YongYaoJL>> listYongYaoJL(int page) {
		// page is sent as yema with the fixed page size of 20.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("yema", String.valueOf(page));
		parameters.put("meiyesl", DEFAULT_PAGE_SIZE);
		RestData<ArrayList<YongYaoJL>> ret = invokeGetWithToken(getToken(),
				"/ris/yonghu/yongyaojl", parameters,
				new TypeToken<ArrayList<YongYaoJL>>() {
				});
		return ret;
	}

	// 删除用药记录
	public RestData<Void> deleteYongYaoJL(String id) {
		// The record id goes into both the path and the parameters.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("yongyaojlid", id);
		RestData<Void> ret = invokeDelWithToken(getToken(),
				"/ris/yonghu/yongyaojl/" + id, parameters,
				new TypeToken<Void>() {
				});
		return ret;
	}

	// 服药提醒
	public RestData<HashMap<String, String>> addFytixing(Fuyaotx fuyaotx) {
		// The reply is parsed as a flat string map. Any ids the server assigns come back through
		// it.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<HashMap<String, String>> ret = invokePostWithToken(getToken(),
				"/ris/wodetx/fuyaotx", parameters,
				JsonUtils.dataToStr(fuyaotx),
				new TypeToken<HashMap<String, String>>() {
				});
		return ret;
	}

	/**
	 * The reminder must already hold its id, since it forms the last path segment of the request.
	 */
	public RestData<Void> moditfyFytixing(Fuyaotx fuyaotx) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<Void> ret = invokePutWithToken(getToken(), "/ris/wodetx/fuyaotx/" + fuyaotx.getFuyaotxid(),
				parameters, JsonUtils.dataToStr(fuyaotx),
				new TypeToken<Void>() {
				});
		return ret;
	}

	/**
	 * Sends a DELETE with only the token as a parameter. The reminder is named by the path.
	 */
	public RestData<Void> deleteFytixing(String fuyaotxid) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<Void> ret = invokeDelWithToken(getToken(), "/ris/wodetx/fuyaotx/" + fuyaotxid,
				parameters, new TypeToken<Void>() {
				});
		return ret;
	}

	public RestData<ArrayList<Fuyaotx>> listFuyaotx() {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<ArrayList<Fuyaotx>> ret = invokeGetWithToken(getToken(),
				"/ris/wodetx/fuyaotx", parameters,
				new TypeToken<ArrayList<Fuyaotx>>() {
				});
		return ret;
	}

	// 复查提醒

	public RestData<HashMap<String, String>> addFctixing(Fuchatx fuchatx) {
		// Works the same way as the reminder methods above, against /ris/wodetx/fuchatx.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<HashMap<String, String>> ret = invokePostWithToken(getToken(),
				"/ris/wodetx/fuchatx", parameters,
				JsonUtils.dataToStr(fuchatx),
				new TypeToken<HashMap<String, String>>() {
				});
		return ret;
	}

	/**
	 * fuchatx must already carry its id, which is used as the path segment.
	 */
	public RestData<Void> moditfyFctixing(Fuchatx fuchatx) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<Void> ret = invokePutWithToken(getToken(), "/ris/wodetx/fuchatx/" + fuchatx.getFuchatxid(),
				parameters, JsonUtils.dataToStr(fuchatx), new TypeToken<Void>() {
				});
		return ret;
	}

	public RestData<Void> deleteFctixing(String fuchatxid) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<Void> ret = invokeDelWithToken(getToken(), "/ris/wodetx/fuchatx/" + fuchatxid,
				parameters, new TypeToken<Void>() {
				});
		return ret;
	}

	public RestData<ArrayList<Fuchatx>> listFuchatx() {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<ArrayList<Fuchatx>> ret = invokeGetWithToken(getToken(),
				"/ris/wodetx/fuchatx", parameters,
				new TypeToken<ArrayList<Fuchatx>>() {
				});
		return ret;
	}

	// 获取医院列表
	public RestData<ArrayList<HospitalInfo>> getHospitals(int page, int fy) {
		// setLocation must have been given a non-null position first. onCreate leaves location
		// null, so reading latitude would throw a NullPointerException. fy is sent as shifoufy in
		// decimal form.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("weidu", String.valueOf(location.latitude));
		parameters.put("jingdu", String.valueOf(location.longitude));
		parameters.put("yema", String.valueOf(page));
		parameters.put("meiyesl", DEFAULT_PAGE_SIZE);
		parameters.put("shifoufy", String.valueOf(fy));

		RestData<ArrayList<HospitalInfo>> ret = invokeGetWithToken(getToken(),
				"/ris/yiyuan", parameters,
				new TypeToken<ArrayList<HospitalInfo>>() {
				});

		return ret;
	}

	// 直查医院详情
	public RestData<HospitalDetail> getHospitalDetail(String bh) {
		// The hospital id is sent both in the path and as yiyuanbh.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("yiyuanbh", bh);

		RestData<HospitalDetail> ret = invokeGetWithToken(getToken(),
				"/ris/yiyuan/" + bh, parameters,
				new TypeToken<HospitalDetail>() {
				});

		return ret;
	}

	// 新增用药记录
	public RestData<YongYaoAdd> addMedicalRecord(String jsonData) {
		// jsonData is sent as the request body unchanged, so the caller builds the JSON.
		Map<String, String> parameters = new LinkedHashMap<String, String>();

		RestData<YongYaoAdd> ret = invokePostWithToken(getToken(),
				"/ris/yonghu/yongyaojl", parameters, jsonData,
				new TypeToken<YongYaoAdd>() {
				});
		return ret;
	}

	// 药品列表
	public RestData<ArrayList<YaoPinList>> getDrugList() {
		// Sends neither a token nor parameters, so the list can load before login.
		RestData<ArrayList<YaoPinList>> ret = invokeGetWithToken(null,
				"/ris/settings/yaopinlb", null,
				new TypeToken<ArrayList<YaoPinList>>() {
				});
		return ret;
	}

	// 并发症列表
	public RestData<ArrayList<Bingqingzs>> getBingQingZSList(int pageIndex) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		// Concatenating with "" gives the same text as String.valueOf. For example, 3 becomes "3".
		parameters.put("yema", "" + pageIndex);
		parameters.put("meiyesl", DEFAULT_PAGE_SIZE);

		RestData<ArrayList<Bingqingzs>> ret = invokeGetWithToken(getToken(),
				"/ris/yonghu/bingqingzs", parameters,
				new TypeToken<ArrayList<Bingqingzs>>() {
				});
		return ret;
	}

	// 并发症详情
	public RestData<Bingqingzs> getBingQingZSDetail(String bingqingzsid) {
		// The id appears in both the path and the parameters.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("bingqingzsid", bingqingzsid);

		RestData<Bingqingzs> ret = invokeGetWithToken(getToken(),
				"/ris/yonghu/bingqingzs/" + bingqingzsid, parameters,
				new TypeToken<Bingqingzs>() {
				});
		return ret;
	}

	// 并发症状类表
	public RestData<ArrayList<ZhengZhuang>> getZhengZhuangList() {
		// Uses the same no-token, null-map form as the other /ris/settings lookups.
		RestData<ArrayList<ZhengZhuang>> ret = invokeGetWithToken(null,
				"/ris/settings/zhengzhuanglb", null,
				new TypeToken<ArrayList<ZhengZhuang>>() {
				});
		return ret;
	}

	// 新增并发症
	public RestData<BingQingZSAdd> addBQZS(String json) {
		// json is sent as the body unchanged, and the reply is parsed as BingQingZSAdd.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<BingQingZSAdd> ret = invokePostWithToken(getToken(),
				"/ris/yonghu/bingqingzs", parameters, json,
				new TypeToken<BingQingZSAdd>() {
				});
		return ret;
	}

	// 删除并发症
	public RestData<Void> delBQZS(String id) {
		// Deletes by path, and the id is also sent as bingqingzsid.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("bingqingzsid", id);

		RestData<Void> ret = invokeDelWithToken(getToken(),
				"/ris/yonghu/bingqingzs/" + id, parameters,
				new TypeToken<Void>() {
				});
		return ret;
	}

	// 获取医生列表
	public RestData<ArrayList<Doctors>> getDoctorsList(String yybh) {

		// yybh is passed as yiyuanbh. A null value would be put into the map as given.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("yiyuanbh", yybh);

		RestData<ArrayList<Doctors>> ret = invokeGetWithToken(getToken(),
				"/ris/yisheng", parameters,
				new TypeToken<ArrayList<Doctors>>() {
				});

		return ret;
	}

	// 删除我的医生
	public RestData<Void> deleteMyDoctor(String ysbh) {
		// The doctor id is used both as the path segment and as yishengbh.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("yishengbh", ysbh);
		RestData<Void> ret = invokeDelWithToken(getToken(), "/ris/wodeys/" + ysbh,
				parameters, new TypeToken<Void>() {
				});
		return ret;
	}

	// 查看医生信息
	public RestData<Doctors> getDoctorInfo(String ysbh) {
		// Same id handling as deleteMyDoctor, but with a GET that parses a single Doctors object.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("yishengbh", ysbh);
		RestData<Doctors> ret = invokeGetWithToken(getToken(),
				"/ris/yisheng/" + ysbh, parameters, new TypeToken<Doctors>() {
				});
		return ret;
	}

	// 检验报告列表
	public RestData<ArrayList<InspectionReport>> getReportsList(int pageIndex) {
		// Delegates to the two-argument overload with 5 as the second argument.
		return getReportsList(pageIndex, 5);
	}

	public RestData<ArrayList<InspectionReport>> getReportsList(int pageIndex,
			int pageCount) {
		// pageIndex becomes the yema text. The page-size parameter comes from DEFAULT_PAGE_SIZE.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("yema", "" + pageIndex);
		parameters.put("meiyesl", DEFAULT_PAGE_SIZE);

		RestData<ArrayList<InspectionReport>> ret = invokeGetWithToken(
				getToken(), "/ris/yonghu/jianyanbg", parameters,
				new TypeToken<ArrayList<InspectionReport>>() {
				});
		return ret;
	}

	// 检验报告详情
	public RestData<InspectionReport> getReportDetail(String id) {
		// Calls the same path as the list request. Only the jianyanbgid parameter and the
		// single-object type differ, so the reply must be one object for the typed parse to
		// succeed.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("jianyanbgid", id);
		RestData<InspectionReport> ret = invokeGetWithToken(getToken(),
				"/ris/yonghu/jianyanbg", parameters,
				new TypeToken<InspectionReport>() {
				});
		return ret;
	}

	// 删除检验报告
	public RestData<Void> deleteJybg(String id) {
		// This uses a HashMap while its neighbours use LinkedHashMap. The only effect is the order
		// of the parameters.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("jianyanbgid", id);
		RestData<Void> ret = invokeDelWithToken(getToken(),
				"/ris/yonghu/jianyanbg/" + id, parameters,
				new TypeToken<Void>() {
				});
		return ret;
	}

	// 检验报告详情
	public RestData<JanYanbgDetail> getReportsDetail(String jybg) {
		// Unlike getReportDetail, the id is placed in the path, and the reply is parsed as
		// JanYanbgDetail.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("jianyanbgid", jybg);

		RestData<JanYanbgDetail> ret = invokeGetWithToken(getToken(),
				"/ris/yonghu/jianyanbg/" + jybg, parameters,
				new TypeToken<JanYanbgDetail>() {
				});

		return ret;
	}

	// 新增检验报告
	public RestData<AddJanYanbg> addJanYanbg(String url) {
		// The image address is passed as the tupianurl parameter. Nothing is sent in the body.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("tupianurl", url);

		RestData<AddJanYanbg> ret = invokePostWithToken(getToken(),
				"/ris/yonghu/jianyanbg", parameters, null,
				new TypeToken<AddJanYanbg>() {
				});

		return ret;
	}

	// 修改用药记录
	public RestData<Void> updateMedicalRecord(String id, String jsonData) {
		// jsonData replaces the record in the body, and the id appears in both the path and the
		// parameters.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("yongyaojlid", id);
		RestData<Void> ret = invokePutWithToken(getToken(),
				"/ris/yonghu/yongyaojl/" + id, parameters, jsonData,
				new TypeToken<Void>() {
				});

		return ret;
	}

	// 用药记录详情
	public RestData<YongYaoJL> getMedicalRecordDetail(String id) {
		// GET on the same path that updateMedicalRecord writes to, parsed into a single YongYaoJL.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("yongyaojlid", id);

		RestData<YongYaoJL> ret = invokeGetWithToken(getToken(),
				"/ris/yonghu/yongyaojl/" + id, parameters,
				new TypeToken<YongYaoJL>() {
				});

		return ret;
	}

	// 增加指标
	public RestData<YonghuZhiBiao> addYonghuzhibiao(String jianyanbgid,
			String zhibiaobh, String zhibiaoz, String zhibiaodw) {
		// The value and unit are sent as parameters on a nested path under the report, with no
		// body.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("jianyanbgid", jianyanbgid);
		parameters.put("zhibiaobh", zhibiaobh);
		parameters.put("zhibiaoz", zhibiaoz);
		parameters.put("zhibiaodw", zhibiaodw);

		RestData<YonghuZhiBiao> ret = invokePostWithToken(getToken(),
				"/ris/yonghu/jianyanbg/" + jianyanbgid + "/zhibiao",
				parameters, null, new TypeToken<YonghuZhiBiao>() {
				});
		return ret;
	}

	// 获取指标列表
	public RestData<ArrayList<ZhiBiaoData>> getZhibiaoList(String key) {
		// A null or empty key leaves the keyword out. The endpoint is called without a token.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		if (key != null && !key.equals("")) {
			parameters.put("guanjianz", key);
		}

		RestData<ArrayList<ZhiBiaoData>> ret = invokePostWithToken(null,
				"/ris/settings/zhibiao", parameters, null,
				new TypeToken<ArrayList<ZhiBiaoData>>() {
				});

		return ret;
	}

	// 删除指标数据
	public RestData<Void> deleteZhiBiao(String jianyanbgid, String yonghuzbid) {
		// Both ids form the nested path and are also repeated as parameters.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("jianyanbgid", jianyanbgid);
		parameters.put("yonghuzbid", yonghuzbid);

		RestData<Void> ret = invokeDelWithToken(getToken(),
				"/ris/yonghu/jianyanbg/" + jianyanbgid + "/zhibiao/"
						+ yonghuzbid, parameters, new TypeToken<Void>() {
				});

		return ret;
	}

	// 获取指标趋势
	public RestData<ZhiBiaoQS> getZhiBiaoQS(String jianyanbgid,
			String yonghuzbid, String lx) {
		// lx is passed as zhibiaolx. The trend reply is parsed into ZhiBiaoQS.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("jianyanbgid", jianyanbgid);
		parameters.put("yonghuzbid", yonghuzbid);
		parameters.put("zhibiaolx", lx);
		RestData<ZhiBiaoQS> ret = invokeGetWithToken(getToken(),
				"/ris/yonghu/jianyanbg/" + jianyanbgid + "/zhibiao/"
						+ yonghuzbid + "/zhibiaoqs", parameters,
				new TypeToken<ZhiBiaoQS>() {
				});
		return ret;
	}

	// 获取指标单位
	public String getZhiBiaodw() throws Exception {
		// Bypasses RestData entirely. It returns the raw reply text and lets any exception from
		// HttpDoGet reach the caller.
		return HttpDoGet.doGet(
				"http://api.example:80/ris/settings/getZhibiaodwlb",
				null);
	}

	// 获取系统参数
	public RestData<SystemParameters> getSysParameters() {
		// The result is not stored automatically. Callers pass it to setParameters if it should
		// replace the in-memory copy.
		RestData<SystemParameters> ret = invokeGetWithToken(null,
				"/ris/settings/xitongcs", null,
				new TypeToken<SystemParameters>() {
				});
		return ret;
	}

	// 修改指标
	public RestData<Void> editZhibiao(String jianyanbgid, String yonghuzbid,
			String zhibiaoz, String zhibiaodw) {
		// PUT with only parameters and no body, on the same nested path that deleteZhiBiao uses.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("jianyanbgid", jianyanbgid);
		parameters.put("yonghuzbid", yonghuzbid);
		parameters.put("zhibiaoz", zhibiaoz);
		parameters.put("zhibiaodw", zhibiaodw);

		RestData<Void> ret = invokePutWithToken(getToken(),
				"/ris/yonghu/jianyanbg/" + jianyanbgid + "/zhibiao/"
						+ yonghuzbid, parameters, null, new TypeToken<Void>() {
				});

		return ret;
	}

	// 提交用户反馈
	public RestData<Jianyinr> addJianyifk(String jianyinr, String versionName) {
		// Sends the app id, the version name passed in, and the feedback text as parameters.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		// The feedback path ends in a slash, unlike the other endpoints.
		parameters.put("appId", Const.APP_ID);
		parameters.put("appBanbenh", versionName);
		parameters.put("jianyinr", jianyinr);

		RestData<Jianyinr> ret = invokePostWithToken(getToken(),
				"/ris/yonghu/addJianyifk/", parameters, null,
				new TypeToken<Jianyinr>() {
				});
		return ret;
	}

	// 确认报告单
	public RestData<Void> confirmInspection(String jybg) {
		// PUT with no body on the report's querenjybg sub-path.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("jianyanbgid", jybg);
		RestData<Void> ret = invokePutWithToken(getToken(),
				"/ris/yonghu/jianyanbg/" + jybg + "/querenjybg", parameters,
				null, new TypeToken<Void>() {
				});
		return ret;
	}

	// 修改并发症
	public RestData<Void> updateBingQinZS(String zsId, String json) {
		// json is the body unchanged. No id parameter is added; the id appears only in the path.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<Void> ret = invokePutWithToken(getToken(),
				"/ris/yonghu/bingqingzs/" + zsId, parameters, json,
				new TypeToken<Void>() {
				});
		return ret;
	}

	// 指标详情
	public RestData<ZhiBiaoDetail> getZhiBiaoData(String zbId) {
		// The indicator id is sent in both the path and the parameters, without a token.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("zhibiaobh", zbId);
		RestData<ZhiBiaoDetail> ret = invokeGetWithToken(null,
				"/ris/settings/zhibiao/" + zbId, parameters,
				new TypeToken<ZhiBiaoDetail>() {
				});
		return ret;
	}

	// 修改检验报告图片信息
	public RestData<Void> updateReportPhoto(String id, String time, String yy) {
		// The only caller of invokePutsWithToken, so it is sent through
		// HttpClientUtils.putString2.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("jianyanbgid", id);
		parameters.put("huayanyy", yy);
		parameters.put("huayansj", time);
		RestData<Void> ret = invokePutsWithToken(getToken(),
				"/ris/yonghu/jianyanbg/" + id, parameters, null,
				new TypeToken<Void>() {
				});
		return ret;
	}

	// 获取特色指标金额列表
	public RestData<ArrayList<TeSefxzbjglb>> getZhiBiaoAmount() {
		// Public price list, fetched without a token but with an empty map.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<ArrayList<TeSefxzbjglb>> ret = invokeGetWithToken(null,
				"/ris/settings/tesefxzbjglb", parameters,
				new TypeToken<ArrayList<TeSefxzbjglb>>() {
				});
		return ret;
	}

	// 购买特色服务
	public RestData<OrderTesefx> getTesefxOrder(String bgId, String bh) {
		// Posts with no body, and the reply is parsed as OrderTesefx.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("jianyanbgid", bgId);
		parameters.put("zhibiaobh", bh);
		RestData<OrderTesefx> ret = invokePostWithToken(getToken(),
				"/ris/yonghu/jianyanbg/" + bgId + "/tesefxzb", parameters,
				null, new TypeToken<OrderTesefx>() {
				});
		return ret;
	}

	// 特色指标生成数据
	public RestData<TeSefxzbDetail> getTeseZhiBiaoData(String jybg, String tese) {
		// Both ids are spliced into the settings path, while the token goes as a parameter.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		RestData<TeSefxzbDetail> ret = invokeGetWithToken(getToken(),
				"/ris/settings/" + jybg + "/tesefxzb/" + tese, parameters,
				new TypeToken<TeSefxzbDetail>() {
				});
		return ret;
	}

	// 增值指标支付完成
	public RestData<Void> sendPayResult(String jybg, String bh, String status) {
		// status is sent unchanged as zhifujgm, alongside the report id and bh, once payment
		// finishes.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("jianyanbgid", jybg);
		parameters.put("zhifujgm", status);
		parameters.put("tesefxzbbh", bh);
		RestData<Void> ret = invokePutWithToken(getToken(),
				"/ris/yonghu/jianyanbg/" + jybg + "/jianyanbgzfhd", parameters,
				null, new TypeToken<Void>() {
				});
		return ret;
	}

}
