/*
 * Supplies date patterns and helpers for time-based signatures. format2 renders a Date with a
 * given pattern, and getShiftedDates builds dates offset forward and back from a base date by
 * seconds, minutes or hours. The patterns are filled once by the static initializer. verified is a
 * shared flag toggled by RsaCipher.decrypt.
 */
package com.rallerex.sdk.auth.crypto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	public static final int FLOATLEVEL_HOUR = 3;
	public static final int FLOATLEVEL_MINUTE = 2;
	public static final int FLOATLEVEL_SECOND = 1;
	/**
	 * 日期格式,小时
	 */
	public static final String DATA_FORMAT_HOUR;
	/**
	 * 日期格式,分
	 */
	public static final String DATA_FORMAT_MINUTE;
	/**
	 * 日期格式,秒
	 */
	public static final String DATA_FORMAT_SECOND;

	public static boolean verified = false;

	static {
		{
			// 解码混淆的常量字符串
			String[] sources = { "", "", "" };
			String[] plainStrings = new String[sources.length];
			for (int n = 0; n < sources.length; n++) {
				char[] c = sources[n].toCharArray();
				int k = 0;
				do {
					char c2 = 0;
					// Key characters cycle every five positions, and each character of a source is
					// XORed with the key character for its index.
					switch (k % 5) {
					case 0:
						c2 = 'P';
						break;

					case 1:
						c2 = '\027';
						break;

					case 2:
						c2 = 'i';
						break;

					case 3:
						c2 = '*';
						break;
					default:
						c2 = 'o';
						break;
					}
					c[k] = (char) (c[k] ^ c2);
					k++;
				} while (k < c.length);
				plainStrings[n] = (new String(c)).intern();
			}

			DATA_FORMAT_SECOND = plainStrings[0];
			DATA_FORMAT_HOUR = plainStrings[1];
			DATA_FORMAT_MINUTE = plainStrings[2];
		}

	}

	public static String format2(String dataFormat, Date date0) {
		// A new SimpleDateFormat is made on each call because its instances are not thread-safe;
		// the output follows the device's default locale.
		SimpleDateFormat format = new SimpleDateFormat(dataFormat,
				Locale.getDefault());
		return format.format(date0);
	}

	/**
	 * @param date0
	 *            起始日期
	 * @param needle
	 *            位移数
	 * @param type
	 *            时、分、秒
	 * @return 位移过的日期数组
	 */
	public static final Date[] getShiftedDates(Date date0, int needle, int type) {
		boolean flag = Base64RsaCodec.modeEnabled;

		// type selects the unit, matching the FLOATLEVEL constants: 1 for seconds, 2 for minutes,
		// 3 for hours. Any other value returns null.
		switch (type) {
		case 1:
			// Entries come in pairs, base plus offset and then base minus offset, where the offset
			// is needle units; with needle 1 the single pass fills both slots, for example ±1000
			// ms for type 1.
			Date[] dates = new Date[needle * 2];
			int i = 0;
			if (flag || i < needle) {
				do {
				long l_second = needle * 1000;
				dates[i] = new Date(date0.getTime() + l_second);
				dates[i + 1] = new Date(date0.getTime() - l_second);
				i += 2;
			} while (i < needle);
		}
		return dates;

		case 2:
			dates = new Date[needle * 2];
			i = 0;
			if (flag || i < needle) {
				do {
				long l_minute = needle * 1000 * 60;
				dates[i] = new Date(date0.getTime() + l_minute);
				dates[i + 1] = new Date(date0.getTime() - l_minute);
				i += 2;
			} while (i < needle);
		}
		return dates;

		case 3:
			dates = new Date[needle * 2];
			i = 0;
			if (flag || i < needle) {
				do {
				long l_hour = needle * 1000 * 60 * 60;
				dates[i] = new Date(date0.getTime() + l_hour);
				dates[i + 1] = new Date(date0.getTime() - l_hour);
				i += 2;
			} while (i < needle);
		}
		return dates;

		default:
			return null;
		}
	}

}
