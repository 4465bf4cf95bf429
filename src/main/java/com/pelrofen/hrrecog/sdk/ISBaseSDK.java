/*
 * Provides the license, native-init and update-check logic shared by recognizer SDKs; subclasses
 * supply only native init, release and a product name. initRecognizer handles two key formats.
 * Short keys are checked against cached or server-issued authorization JSON, and the returned
 * secret then becomes the native init key. Long keys go straight to native init and may schedule a
 * background update check. The result is kept in static fields, so every instance returns the
 * first success until releaseRecognizer clears it.
 */
package com.pelrofen.hrrecog.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public abstract class ISBaseSDK {

	public final static int ERROR_APP_KEY = -1; // 程序key错误
	public final static int ERROR_APP_INFO = -2; // 程序信息错误
	public final static int ERROR_EXPIRED = -3; // key过期错误
	public final static int ERROR_LOADLIBRARY = -4; // SDK库文件加载错误
	public final static int ERROR_NOT_RECOGNIZABLE = -101; // 图片不可识别错误
	public final static int ERROR_NO_TEXT = -102; // 图片中未送出文字错误
	public final static int ERROR_OTHER = -104; // 其它识别错误

	public final static int AUTH_SUCCESS = 0; // 成功
	public final static int ERROR_UNSUPPORT_CARD = -103; // 不支持的卡片类型

	/**
	 * Static, so it is shared by all subclasses and instances; once any init succeeds, later
	 * initRecognizer calls skip all work.
	 */
	private static boolean initialized = false;
	/**
	 * A failed attempt stores its error here but leaves initialized false, so the next call tries
	 * again.
	 */
	private static int initResult = 0;

	private String sdkName = null;

	/**
	 * Set by checkAuthInfo from the JSON "secret" field on every check, including failing ones,
	 * and used as the native init key on the short-key path.
	 */
	private String secret = "";

	public int initRecognizer(Application application, int resid, String key) {
		if (!initialized) {
			if (TextUtils.isEmpty(key)) {
				return ERROR_APP_KEY;
			}
			int result;
			// Keys shorter than 26 characters take the server authorization path, and longer ones
			// go to native init directly.
			if (key.length() < 26) {
				SharedPreferences preferences = application.getSharedPreferences(
						"ISBaseSDK", Context.MODE_PRIVATE);
				String appId = application.getPackageName();
				String appSignature = getAppSignature(application, appId);
				// Default when nothing is cached, so an empty cache forces the blocking network
				// authentication below.
				result = ERROR_EXPIRED;
				String authInfo = preferences.getString("AUTHINFO", null);
				if (!TextUtils.isEmpty(authInfo)) {
					result = checkAuthInfo(authInfo, appSignature);
				}
				// Missing or failing cached info is authenticated synchronously. Valid info is
				// accepted now and refreshed in the background, so startup does not wait on the
				// network.
				if (result != AUTH_SUCCESS) {
					result = authenticate(application, appId, key,
							appSignature, preferences);
				} else {
					Thread authThread = new Thread(new AuthRunnable(this,
							application, appId, key, appSignature, preferences));
					authThread.start();
				}
				if (result == AUTH_SUCCESS) {
					initFromRawResource(application, resid, secret);
				}
			} else {
				result = initFromRawResource(application, resid, key);
				if (result == AUTH_SUCCESS) {
					// the digit before the last '-' of the key selects the update check mode
					try {
						// For example, if the last '-' is at index 20, the character at index 19
						// is parsed as the mode. A non-digit, or a key without '-', throws, and
						// the catch below swallows it, so no update check runs.
						int idx = key.lastIndexOf("-");
						String str = key
								.substring(idx - 1, idx);
						int mode = Integer.valueOf(str);
						// Characters from index 27 onward hold a rot13-encoded name. A key of
						// exactly 27 characters gives an empty string, which falls back to
						// getSdkName.
						sdkName = key.length() > 26 ? rot13(key.substring(27)) : null;
						if (TextUtils.isEmpty(sdkName)) {
							sdkName = this.getSdkName();
						}
						switch (mode) {
						case 1: {
							startUpdateCheck(application);
						}
							break;
						case 2: {// 指定时间区间内自动更新升级
							if (application != null) {
								SharedPreferences pref = application
										.getSharedPreferences("ISBaseSDK",
												Context.MODE_PRIVATE);
								long timeStamp = pref.getLong(
										"PELROFEN-SDK-INSTALL-TIME", -1);
								// On the first run this stores a time one year ahead (86400000 ms
								// per day times 365), so checks begin only after that time has
								// passed.
								if (timeStamp == -1) {
									// set a one year max time delta for sdk
									// update
									timeStamp = System.currentTimeMillis()
											+ 86400000L * 365;
									pref.edit()
											.putLong("PELROFEN-SDK-INSTALL-TIME",
													timeStamp).commit();
								}
								long now = System.currentTimeMillis();
								// Both times must have passed. Storing now plus seven days as the
								// next report time allows at most one check per week after the
								// first year.
								if (now > timeStamp
										&& now > pref.getLong(
												"CCRSDK_LAST_REPORT_TIME", -1)) {
									pref.edit()
											.putLong(
													"CCRSDK_LAST_REPORT_TIME",
													now + 7 * 86400000) // 7日更新一次
											.commit();
									startUpdateCheck(application);
								}
							}
						}
							break;
						default:
							break;
						}

					} catch (Exception ex) {
					}

				}
			}
			
			initResult = result;
			if (result == AUTH_SUCCESS) {
				initialized = true;
			}
		}
		return initResult;
	}

	/**
	 * Clearing the flag makes the next initRecognizer run full initialization again.
	 */
	public void releaseRecognizer() {
		release();
		initialized = false;
	}

	/**
	 * The descriptor covers the whole package file, so the offset and length locate the resource
	 * inside it. The descriptor is closed once native init returns.
	 */
	private int initFromRawResource(Application application, int rawId, String key) {
		AssetFileDescriptor fd = application.getResources()
				.openRawResourceFd(rawId);
		int ret = initByFileDescriptor(application, fd.getFileDescriptor(),
				fd.getStartOffset(), fd.getLength(), key);
		try {
			fd.close();
		} catch (IOException e) {
		}
		return ret;
	}

	/**
	 * Posts the app id, a persistent device id and the key as newline-separated name:value pairs,
	 * stores the raw response under AUTHINFO and then validates it. A non-200 response, a network
	 * failure or any exception yields ERROR_OTHER and leaves the cache unchanged.
	 */
	int authenticate(Context context, String appId, String appKey,
			String signature, SharedPreferences preferences) {
		HttpURLConnection httpConnection = null;
		try {
			String postValue = "app_id" + ":" + appId + "\n" + "device_id"
					+ ":" + getDeviceId2(context, preferences) + "\n"
					+ "app_key" + ":" + appKey;
			String urlString = "https://bcrs.sdk-vendor.example/bcr/BCRSDK_Update_Usage_2"
					+ "?" + "app_key" + "=" + appKey + "&" + "app_id" + "="
					+ appId;
			URL url = new URL(urlString);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestMethod("POST");
			OutputStream out = httpConnection.getOutputStream();
			out.write(postValue.getBytes());
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == 200) {
				InputStream is = httpConnection.getInputStream();
				String authInfo = readStream(is);
				preferences.edit().putString("AUTHINFO", authInfo).commit();
				return checkAuthInfo(authInfo, signature);
			}
		} catch (UnknownHostException ex) {
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
		return ERROR_OTHER;
	}

	/**
	 * A nonzero "error" is returned as it is. A non-empty "secret" must equal the app signature
	 * hash after colons are removed and letters are upper-cased. "deadLine" is in seconds: with
	 * deadLine 1000 and the clock at 1001 s, the result is ERROR_EXPIRED. A missing deadLine reads
	 * as 0, so that info counts as expired.
	 */
	private int checkAuthInfo(String authInfo, String appSignature) {
		try {
			JSONObject json = new JSONObject(authInfo);
			int error = json.optInt("error");
			String s = json.optString("secret");
			long ts = json.optLong("deadLine");
			secret = s;
			long now = System.currentTimeMillis() / 1000;
			if (error != AUTH_SUCCESS) {
				return error;
			}
			if (!TextUtils.isEmpty(s)) {
				if (!TextUtils.equals(appSignature,
						s.replace(":", "").toUpperCase())) {
					error = ERROR_APP_INFO;
					return error;
				}
			}
			if (now > ts) {
				return ERROR_EXPIRED;
			} else {
				return AUTH_SUCCESS;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR_OTHER;
		}
	}

	abstract int initByFileDescriptor(Context context, FileDescriptor fd,
			long startOffset, long length, String appKey);
	abstract void release();
	abstract String getSdkName();

	/**
	 * Returns the cached id if there is one. Otherwise it tries the telephony id, then the serial
	 * property, then ANDROID_ID, and finally the current time in milliseconds, and caches the
	 * chosen value so later calls agree.
	 */
	private String getDeviceId2(Context context, SharedPreferences preferences) {
		String deviceId = preferences.getString("DEVICEID", null);
		if (deviceId != null) {
			return deviceId;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// fall back to the serial number when the id is missing or mostly zeros
		boolean shouldUseBuildSerial = true;
		if (!TextUtils.isEmpty(deviceId)) {
			if (deviceId != null) {
				char[] chars = deviceId.toCharArray();
				int zeroCount = 0;
				for (char c : chars) {
					if (c == '0') {
						zeroCount++;
					}
				}
				// An id with more than 10 '0' characters, such as 15 zeros, is treated as
				// unusable.
				if (zeroCount <= 10) {
					shouldUseBuildSerial = false;
				}
			}
		}
		if (shouldUseBuildSerial) {
			try {
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				// If reflection fails, the earlier deviceId stays; when that value is non-empty,
				// ANDROID_ID is not tried.
				deviceId = (String) get.invoke(c, "ro.serialno");
			} catch (Exception ignored) {
			}
		}
		if (TextUtils.isEmpty(deviceId)) {
			try {
				deviceId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
			}
		}
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = System.currentTimeMillis() + "";
		}
		preferences.edit().putString("DEVICEID", deviceId).commit();
		return deviceId;
	}

	/**
	 * Gives the upper-case MD5 hex of the first signing certificate, the form checkAuthInfo
	 * compares against. It returns null on failure or when there is no signature.
	 */
	private String getAppSignature(Context context, String pkgName) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(pkgName,
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures.length != 0) {
				byte[] signature = signatures[0].toByteArray();
				return md5Hex(signature);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private static String readStream(InputStream stream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		String line = null;
		StringBuffer buffer = new StringBuffer();

		while ((line = reader.readLine()) != null) {
			buffer.append(line + "\n");
		}

		return buffer.toString();
	}

	/**
	 * Shifts ASCII letters by 13 and leaves every other character as it is, so applying it twice
	 * gives back the input. For example, 'x' (120) + 13 = 133, which is above 'z' (122), so 133 -
	 * 122 + 97 - 1 = 108, which is 'k'.
	 */
	private String rot13(String name) {
		char ch[] = new char[name.length()];

		for (int i = 0; i < ch.length; i++) {
			int c = name.charAt(i);
			if (c >= 'a' && c <= 'z') {
				c += 13;
				if (c > 'z') {
					c = (c - 'z') + 'a' - 1;
				}
			} else if (c >= 'A' && c <= 'Z') {
				c += 13;
				if (c > 'Z') {
					c = (c - 'Z') + 'A' - 1;
				}
			}
			ch[i] = (char) c;
		}

		return new String(ch);
	}

	private String md5Hex(byte[] data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(data);
			byte[] buffer = digest.digest();
			char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
					'A', 'B', 'C', 'D', 'E', 'F' };
			StringBuilder builder = new StringBuilder();
			int low = 0;
			int high = 0;
			for (byte b : buffer) {
				// The mask after the shift removes the sign extension of negative bytes; for b =
				// -1 both nibbles are 15, which gives "FF".
				high = ((b >> 4) & 0x0f);
				low = b & 0x0f;
				builder.append(hexChar[high]);
				builder.append(hexChar[low]);
			}
			return builder.toString();
		} catch (Exception e) {

		}
		return null;
	}

	private void startUpdateCheck(Context context) {
		Thread thread = new Thread(new UpdateRunnable(this, context));
		thread.start();
	}

	/**
	 * Encrypts the device query with AES/CBC and PKCS5 padding and posts the ciphertext. Any
	 * exception ends the check without a report.
	 */
	static void runUpdateCheck(ISBaseSDK sdk, Context context) {
		BufferedOutputStream out = null;
		HttpURLConnection connection = null;
		try {
			String query = sdk.buildQueryString(context);
			byte[] keyBytes = "AES_KEY_16_BYTES".getBytes(); // 128 bit
			byte[] ivBytes = "AES_IV__16_BYTES".getBytes();
			byte[] data = query.getBytes();
			byte[] result = null;
			try {
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
				IvParameterSpec iv = new IvParameterSpec(ivBytes);
				cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
				result = cipher.doFinal(data);
			} catch (Exception e) {
				return;
			}
			if (result == null || result.length == 0) {
				return;
			}
			final String encUrl = "https://download.sdk-vendor.example/app/query_updates3";
			URL httpUrl = new URL(encUrl);
			connection = (HttpURLConnection) httpUrl.openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			out = new BufferedOutputStream(connection.getOutputStream());
			out.write(result);
			out.flush();
		} catch (Exception ex) {
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (connection != null) {
					connection.disconnect();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Builds a URL-encoded query of operator, country, device id, platform version, product,
	 * locale and device model. If telephony access throws, the telephony fields are skipped, and
	 * the id falls back to the serial property or to the literal default.
	 */
	private String buildQueryString(Context curContext) throws Exception {
		StringBuilder stringBuilder = new StringBuilder();
		String deviceId;
		try {
			TelephonyManager manager = (TelephonyManager) curContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = manager.getDeviceId();
			String opt = manager.getSimOperator();
			if (TextUtils.isEmpty(opt)) {
				opt = manager.getNetworkOperator();
			}
			stringBuilder.append("N=");
			stringBuilder.append(urlEncode(opt));
			stringBuilder.append("&L=");
			stringBuilder.append(urlEncode(manager.getNetworkCountryIso()));
			stringBuilder.append("&IMEI=");
			stringBuilder.append(urlEncode(manager.getDeviceId()));
		} catch (Exception e) {
			deviceId = "";
		}
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = "unknow";
			try {
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				deviceId = (String) get.invoke(c, "ro.serialno");
			} catch (Exception ignored) {
			}
		}
		stringBuilder.append(stringBuilder.length() > 0 ? "&ID=" : "ID=");
		stringBuilder.append(urlEncode(deviceId));
		stringBuilder.append("&ID=");
		stringBuilder.append(urlEncode(deviceId));
		stringBuilder.append("&PL=Android");
		stringBuilder.append(urlEncode(Build.VERSION.RELEASE));
		stringBuilder.append("&P=");
		stringBuilder.append(urlEncode("HRCardSDK"));
		stringBuilder.append("&PV=");
		stringBuilder.append(urlEncode("1.0.20160126"));
		stringBuilder.append("&VE=");
		stringBuilder.append(urlEncode("CPIC"));
		stringBuilder.append("&LANG=");
		stringBuilder.append(urlEncode(Locale.getDefault().toString()));
		String manufactureName = Build.MANUFACTURER + "@" + Build.MODEL;
		stringBuilder.append("&M=");
		stringBuilder.append(urlEncode(manufactureName));
		return stringBuilder.toString();
	}

	/**
	 * Returns the raw value only if UTF-8 is unsupported.
	 */
	private static String urlEncode(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}

}
