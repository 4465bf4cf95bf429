/*
 * Bridges strings and RsaCipher. encrypt turns the string into bytes, encrypts them with the key
 * made by Base64-decoding RsaCipher.getAlgorithmName, and returns Base64 text. decrypt reverses
 * this and reads the plaintext bytes back in charset. Either method returns an empty string on any
 * exception.
 */
package com.rallerex.sdk.auth.crypto;

import android.util.Base64;

public class Base64RsaCodec {
	private static final String charset;
	/**
	 * Shared flag toggled by RsaCipher.encrypt and read by RsaCipher.decrypt and
	 * TimeUtils.getShiftedDates.
	 */
	public static boolean modeEnabled = false;
	static {
		{
			// 解码混淆的常量字符串
			char[] ac = "".toCharArray();
			int i = 0;
			do {
				char c2;
				switch (i % 5) {
				default:
					c2 = ':';
					break;

				case 0: // '\0'
					c2 = '\036';
					break;

				case 1: // '\001'
					c2 = '{';
					break;

				case 2: // '\002'
					c2 = 'i';
					break;

				case 3: // '\003'
					c2 = 'v';
					break;
				}
				ac[i] = (char) (ac[i] ^ c2);
				i++;
			} while (i < ac.length);

			charset = new String(ac).intern();
		}
	}

	public static String decrypt(String s) {
		try {
			s = new String(RsaCipher.decrypt(
					Base64.decode(s, 0),
					Base64.decode(RsaCipher.getAlgorithmName(), 0)), charset);
		} catch (Exception exception) {
			exception.printStackTrace();
			s = "";
		}
		return s;
	}

	public static String encrypt(String s) {
		try {
			s = Base64.encodeToString(
					RsaCipher.encrypt(s.getBytes(),
							Base64.decode(RsaCipher.getAlgorithmName(), 0)),
					0);
		} catch (Exception exception) {
			exception.printStackTrace();
			s = "";
		}
		return s;
	}
}
