/*
 * Produces and checks time-bound signatures. sign encrypts input + salt + the current time,
 * formatted with a fixed pattern, via Base64RsaCodec. verify decrypts a signature and accepts it
 * when the plaintext equals input + salt + a timestamp for now, or for one minute either side. The
 * date patterns are filled once by the static initializer.
 */
package com.rallerex.sdk.auth;

import com.rallerex.sdk.auth.crypto.Base64RsaCodec;
import com.rallerex.sdk.auth.crypto.TimeUtils;

import java.util.Date;

public class AuthChecker {
	/**
	 * Shared switch read by sign and verify; when non-zero, blank inputs no longer end the call
	 * early and an exact match still goes on to the shifted-time check.
	 */
	public static int mode = 0;
	private static String salt;
	private static final String[] encodedStrings;

	static {
		{
			// 解码混淆的常量字符串
			String[] sources = { "", "", "" };
			String[] plainStrings = new String[3];
			for (int n = 0; n < sources.length; n++) {
				char[] chars = sources[n].toCharArray();
				int index = 0;
				do {
					char char1;
					switch (index % 5) {
					case 0:
						char1 = '[';
						break;
					case 1:
						char1 = ')';
						break;
					case 2:
						char1 = 'E';
						break;
					case 3:
						char1 = ';';
						break;
					default:
						char1 = 'A';
						break;

					}
					chars[index] = (char) (chars[index] ^ char1);
					index++;
				} while (index < chars.length);
				plainStrings[n] = (new String(chars)).intern();
			}
			encodedStrings = plainStrings;

			AuthChecker.salt = "";

		}
	}

	/**
	 * 判断字符串为null或空
	 */
	private static boolean isBlank(String s) {
		return s == null || "".equals(s.trim()) ? true : false;
	}

	/** 校验签名是否与当前时间（或前后一分钟）匹配 */
	public static boolean verify(String s, String s1) {
		// Read once so that every branch of this call sees the same mode.
		int TMP_MODE = mode;
		int n = 0, l;
		String s1_1;
		Date date0;
		try {
			if (isBlank(s))
				return n != 0;
			if (isBlank(s1) && (TMP_MODE == 0))
				return n != 0;
			s1_1 = Base64RsaCodec.decrypt(s1);
			if (isBlank(s1_1) && (TMP_MODE == 0))
				return n != 0;
			date0 = new Date();

			String ds_1 = encodedStrings[0];
			String ds_2 = TimeUtils.format2(ds_1, date0);

			String s3 = s + salt + ds_2;
			if (s1_1.equals(s3)) {
				if (TMP_MODE == 0)
					return true;
				l = 1;
			} else {
				l = 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return n != 0;
		}

		try {
			// Type 2 with needle 1 gives two dates, now + 60 000 ms and now − 60 000 ms, each
			// checked with pattern 1.
			Date[] adate = TimeUtils.getShiftedDates(date0, 1, 2);
			if ((TMP_MODE != 0) || (n < adate.length)) {
				do {
					String ds1_1 = encodedStrings[1];

					String ds1_2 = TimeUtils.format2(ds1_1, adate[n]);

					String s4 = s + salt + ds1_2;
					if (s1_1.equals(s4)) {
						l = 1;
					}
				} while (++n < adate.length);
			}
			return l != 0;
		} catch (Exception exception) {
			exception.printStackTrace();
			return l != 0;
		}
	}

	/** 获取签名 */
	public static String sign(String s) {
		try {
			if (!isBlank(s) || mode != 0) {
				String str = encodedStrings[2];
				String str1 = TimeUtils.format2(str, new Date());
				return Base64RsaCodec.encrypt(s + salt + str1);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return "";
	}

}
