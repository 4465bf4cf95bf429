/*
 * Static helpers for an SDK: the app's signing certificate hash, a device ID that persists once
 * stored, fields pulled out of an app key string, and messages for init codes. The key helpers
 * share one layout. getReportType reads the digit just before the last '-', getExpireDate reads
 * the five hex characters before that digit, and getVenodrId reads the text after the dash.
 * reportCheck chooses between reporting on every call and reporting after a year, and both go
 * through sendReport on a new thread. getPkgSigKeyLog gathers the package, signature, key and the
 * shared code and webLoginfo fields into text, and overwrites a log file on external storage.
 */
package com.pelrofen.ccrengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.pelrofen.ccrengine.bigkey.AppkeySDK;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

	/**
	 * -100 means no init code has been set; getPkgSigKeyLog only adds the code lines when the
	 * value differs from it.
	 */
	public static int code = -100;

	/**
	 * 全局变量存放web返回的log日志
	 */
	public static String webLoginfo = "";

	/**
	 * Worked out once, when the class loads, from the external storage root.
	 */
	public static final String DIR_LOG_RESULT = Environment
			.getExternalStorageDirectory() + "/PelrofenLog/";
	private static String sdkName = "PelroFen";

	/**
	 * 获取包签名
	 */
	private static String getPackageSignature(Context context, String packageName) {
		try {
			PackageManager packageManager = context.getPackageManager();
			// Only the first signature is hashed; any exception, such as an unknown package, ends
			// in the null return below.
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (packageInfo.signatures.length == 0) {
				return null;
			}
			Signature signature = packageInfo.signatures[0];
			return md5Hex(signature.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 使用md5对byte[]进行编码，返回十六进制字符串
	 */
	private static String md5Hex(byte[] buffer) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(buffer);
			byte[] binary = md5.digest();
			// Uppercase digits, so the result is always 32 characters of 0-9 and A-F.
			char[] hex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < binary.length; i++) {
				// The & 0xf removes the sign extension from the shift: byte 0xFF (-1) shifted
				// right by 4 is still -1, and masking gives 15, which is 'F'.
				buf.append(hex[(binary[i] >> 4) & 0xf]);
				buf.append(hex[binary[i] & 0xf]);
			}
			return buf.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 检测设备是否有虚拟导航键
	 */
	public static boolean checkDeviceHasNavigationBar(Context context) {
		boolean haveNav = false;

		//通过判断设备是否有返回键、菜单键(不是虚拟键,是手机屏幕外的按键)来确定是否有navigation bar
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

		// The result is true when either hardware key is missing, not only when both are missing.
		if(!hasMenuKey || !hasBackKey){
			//有navigation bar
			haveNav =  true;
		}

		return haveNav;
	}

	//根据初始化返回码获取对应的提示信息
	public static String commentMsg(int errorCode){
		// Each negative code shares its message with a code in the 100s. Unknown codes return
		// null, which getPkgSigKeyLog then prints as "null".
		switch (errorCode) {
		case 0:
			return "初始化成功";
		case -1:
		case 102:
			return "AppKEY错误";
		case -3:
		case 103:
			return "超过时间限制";
		case -2:
		case 101:
			return "包名有误";
		case 104:
			return "达到设备限制";
		case 201:
			return "签名有误";
		case 202:
			return "其他错误";
		case 203:
			return "服务器错误";
		case 204:
			return "网络错误";
		case 205:
			return "包名/签名错误";
		default:
			return null;
		}
	}

	/**
	 * 删除文件夹里面的所有文件
	 */
	public static void deleteAll(File file) {
		if (file != null) {
			// list() is null for anything that is not a readable directory, so a plain file passed
			// in directly returns here.
			if (file.list() == null) {
				return;
			}
			if (file.isFile() || file.list().length == 0) {
				file.delete();
			} else {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteAll(files[i]);
					// This is what removes plain files, because the recursive call returns early
					// for them.
					files[i].delete();
				}
				if (file.exists())
					file.delete();
			}
		}
	}

	/**
	 * 获取设备ID，获取到后缓存在SharedPreferences中
	 */
	public static String getDeviceId(Context context, SharedPreferences sharedPreferences) {
		// Once an ID is cached under "DEVICEID", every later call returns it without querying the
		// device.
		String deviceId = sharedPreferences.getString("DEVICEID", null);
		if (deviceId != null) {
			return deviceId;
		}
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			deviceId = telephonyManager.getDeviceId();
		} catch (Exception ex) {
		}
		// The serial is tried when the IMEI is empty or has more than ten '0' characters.
		if (TextUtils.isEmpty(deviceId) || isZeros(deviceId)) {
			try {
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				// SystemProperties is reached by reflection, and any failure just leaves deviceId
				// as it was.
				deviceId = (String) get.invoke(c, "ro.serialno");
			} catch (Exception ex) {
			}
		}
		// Only emptiness is checked here, so a serial made mostly of zeros is kept.
		if (TextUtils.isEmpty(deviceId)) {
			try {
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception ex) {
			}
		}
		if (TextUtils.isEmpty(deviceId)) {
			// The last fallback is the current time in milliseconds; because it is cached, it
			// stays fixed afterwards.
			deviceId = System.currentTimeMillis() + "";
		}
		// commit() writes synchronously, so the cached ID is stored before this method returns.
		sharedPreferences.edit().putString("DEVICEID", deviceId).commit();
		return deviceId;
	}

	/**
	 * 获取过期时间
	 */
	public static String getExpireDate(String key) {
		int index = key.lastIndexOf('-');
		try {
			int date;
			if (index > 0) {
				// This takes five characters and skips the report-type digit at index-1. For
				// example, "2DC6C" is 187500 in hex, giving 20187500.
				String numTime = key.substring(index - 6, index - 1);
				date = Integer.parseInt(numTime, 16) + 20000000;// 16进制转10进制
			} else {
				String numTime1 = key.substring(20, 25);
				// Without a dash the five characters sit at positions 20 to 24.
				date = Integer.parseInt(numTime1, 16) + 20000000;// 16进制转10进制
			}
			// A small value is rejected here: "00010" gives 20000016, which is below the
			// threshold, so null is returned.
			if (date < 20150000) {
				return null;
			}
			return date + "";
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// This "error" string is different from the null returned for an out-of-range value.
			return "error";
		}

	}

	public static String getPkgSigKeyLog(Context context, String appKey) {
		StringBuffer sdk_log = new StringBuffer();
		String packageName = context.getPackageName();
		String signature = CommonUtil.getPackageSignature(context, packageName);
		sdk_log.append("请将下面日志发送给合合信息技术支持：");
		// Each field is followed by a newline, but the header line above is not, so it runs
		// straight into "Pkg:".
		sdk_log.append(packageName==null?"":("Pkg:"+packageName+"\n"));
		sdk_log.append(signature==null?"":("Sig:"+signature+"\n"));
		sdk_log.append("Appkey:"+appKey+"\n");
		// The expiry line is only added for keys of at least 26 characters.
		if (appKey.length()>=26) {
			sdk_log.append("ExpireDate:"+AppkeySDK.getExpireDate(appKey)+"\n");
		}
		if (!TextUtils.isEmpty(webLoginfo)) {
			sdk_log.append("web response:"+webLoginfo+"\n");
		}if (code != -100) {
			sdk_log.append("init code:"+code+"\n");
			sdk_log.append("init msg:"+CommonUtil.commentMsg(CommonUtil.code)+"\n");
		}
		try {
			// A failure to write the file is ignored, and the text is still returned.
			CommonUtil.writeEror_to_txt(sdk_log.toString());
		} catch (IOException e) {
		}
		return sdk_log.toString();
	}

	/**
	 * 获取发送类型
	 */
	public static int getReportType(String key) {
		try {
			int index = key.lastIndexOf('-');
			String s = "";
			if (index > 0) {
				// For a key such as "AB2-xyz" this takes "2" and returns 2; a character that is
				// not a digit gives -1.
				s = key.substring(index - 1, index);
			} else {
				s = key.substring(key.length() - 1, key.length());
			}
			return Integer.parseInt(s);

		} catch (NumberFormatException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 获取VenodrId;
	 */
	public static String getVenodrId(String key) {
		int index = key.lastIndexOf('-');
		if (index > 0) {
			try {
				// Only the text after the last dash is transformed. Letters move 13 places with
				// wrap-around, and other characters pass through unchanged.
				String v = key.substring(index + 1);
				char[] trans = new char[(v.length())];
				// 对字母做ROT13变换
				for (int i = 0; i < trans.length; ++i) {
					int c = (int) v.charAt(i);
					if (c >= 97 && c <= 122) {
						c += 13;
						if (c > 122) {
							// The wrap-around works like this: 'x' (120) becomes 133, then 11,
							// then 107, which is 'k'.
							c -= 122;
							c = c + 97 - 1;
						}
					} else if (c >= 65 && c <= 90) {
						c += 13;
						if (c > 90) {
							c -= 90;
							c = c + 65 - 1;
						}
					}
					trans[i] = (char) c;
				}
				return new String(trans);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取当前日期
	 */

	public static String get_nowDate() {
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		// Calendar months start at 0, hence the +1. There is no zero padding, so month 3, day 7
		// ends in "-3-7".
		int mMonth = c.get(Calendar.MONTH) + 1;
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		return new StringBuilder().append(mYear).append("-").append(mMonth)
				.append("-").append(mDay).toString();
	}

	/**
	 * 判断字符串中字符'0'的个数是否超过10个，为null时也返回true
	 */
	public static boolean isZeros(String str) {
		if (str == null) {
			return true;
		}
		// This counts '0' characters anywhere in the string, not in a row. Eleven or more counts
		// as zeros.
		char[] chars = str.toCharArray();
		int zeroCount = 0;
		for (char c : chars) {
			if (c == '0') {
				zeroCount++;
			}
		}
		if (zeroCount > 10) {
			return true;
		}
		return false;
	}

	/**
	 * 发送请求更新报文
	 */
	public static String report(String key) {

		try {
			String urlcs = "";
			String PL = "";
			String M = "";
			Locale defloc = Locale.getDefault();
			String LANG = defloc.toString().toLowerCase();
			String L = defloc.getCountry();
			String VE = sdkName;
			String ID = key;

			String system = "Android";
			PL = system + Build.VERSION.RELEASE;
			M = Build.MODEL;
			// The lowercased locale is cut to five characters, so "zh_cn_#hans" becomes "zh_cn".
			// The country and language are put into the URL without encoding.
			String LANG1 = LANG.substring(0, (LANG.length() > 5) ? 5: LANG.length());
			urlcs = "https://download.pelrofen.net/app/query_updates2?ID="
					+ urlencode(ID) + "&PL=" + urlencode(PL);
			urlcs = urlcs + "&PV=1.0.6&P=CCRSDK&VE=" + VE + "&M="
					+ urlencode(M) + "&L=" + L + "&LANG=" + LANG1;
			URL url = new URL(urlcs);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Both timeouts are 3 seconds, and a failure is only logged.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			// This local variable hides the static code field, so the response code never reaches
			// getPkgSigKeyLog.
			int code = conn.getResponseCode();
			conn.disconnect();

			Log.d("report info: ", new StringBuilder().append(urlcs).toString());
			Log.d("report code", new StringBuilder().append(code).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The method always returns null; only the log output shows the result.
		return null;
	}

	public static void reportCheck(Context context,int reportType, String key, SharedPreferences sharedPreferences) {
		// Type 1 reports on every call and type 2 reports after a year. Any other value, including
		// the -1 returned by getReportType for a bad key, sends nothing.
		switch (reportType) {
		case 1:
			// 每次调用接口时发送报文
			sendReport(key);
			break;
		case 2:
			// 安装一年后发送报文
			reportLogAfterYear(context, sharedPreferences, key);
			break;
		default:
			break;
		}
	}

	/**
	 * 当安装一年后发送报文
	 */
	public static void reportLogAfterYear(Context context, SharedPreferences sharedPreferences, String key) {
		// The L on the last factor makes the final multiplication long; 31,536,000,000 ms does not
		// fit in an int.
		long allDay = 365 * 24 * 60 * 60 * 1000L;
		long startTime = sharedPreferences.getLong("PELROFEN-SDK-INSTALL-TIME", -1);
		if (startTime == -1) {
			// On the first call the current time is stored as the start and read back, so the year
			// counts from here.
			sharedPreferences.edit().putLong("PELROFEN-SDK-INSTALL-TIME", System.currentTimeMillis()).commit();
			startTime = sharedPreferences.getLong("PELROFEN-SDK-INSTALL-TIME", -1);
		}
		long reportTime = startTime + allDay;

		if (System.currentTimeMillis() > reportTime) {
			sendReport(key);
		}
	}

	/**
	 * 开启一个子线程，传输报文
	 */
	public static void sendReport(String key) {
		ReportTask reportTask = new ReportTask(key);
		// Each call starts a new thread of its own.
		new Thread(reportTask).start();
	}

	/**
	 * 将某个时间段里毫秒数转换为本地时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String stampToDate(String s) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A string that is not a number throws NumberFormatException to the caller. The time is
		// formatted in the default time zone.
		long lt = new Long(s);
		Date date = new Date(lt);
		String res = simpleDateFormat.format(date);
		return res;
	}

	public static String urlencode(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException localException) {
			localException.printStackTrace();
		}
		// This is reached only if UTF-8 is not supported, and then the raw value goes into the
		// URL. Spaces are encoded as '+'.
		return value;
	}
	/**
	 * 写入错误信息到指定文件 日志文档
	 */
	public static void writeEror_to_txt(String error) throws IOException {

		File saveDir = new File(DIR_LOG_RESULT);
		if(!saveDir.exists()){
			// Errors from mkdirs, createNewFile and close are passed to the caller, unlike write
			// errors, which are only logged.
			saveDir.mkdirs();
		}

		File saveFile = new File(DIR_LOG_RESULT+"PelrofenLog.txt");
		if(!saveFile.exists()){
			saveFile.createNewFile();
		}

		FileWriter writer = null;
		String write_msg = null;


		write_msg = "时间:"+CommonUtil.get_nowDate()+"---error:"+error;

		try {
			// With append set to false each call replaces the file, so only the latest message is
			// kept.
			writer = new FileWriter(saveFile,false);
			writer.write(write_msg + "\r\n");

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(writer != null){
				writer.close();
			}
		}
	}

}
