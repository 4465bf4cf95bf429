/*
 * Encrypts and decrypts byte arrays with a public key given as X.509-encoded bytes. The KeyFactory
 * algorithm is read from encodedStrings, and the Cipher is named after that factory's algorithm.
 * Both methods build the key and the cipher afresh on each call, so no cipher state is kept
 * between calls. They also flip shared flags: encrypt toggles Base64RsaCodec.modeEnabled when
 * TimeUtils.verified is set, and decrypt toggles TimeUtils.verified when modeEnabled was set on
 * entry.
 */
package com.rallerex.sdk.auth.crypto;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {
	private static final String[] encodedStrings;
	public static final String KEY_ALGORITHM;

	private static final String transformation;

	static {
		{
			// 解码混淆的常量字符串
			String[] sources = { "", "", "", "", "" };
			String[] plainStrings = new String[sources.length];
			// Each character is XORed with one of five key characters, chosen by its index modulo
			// 5, and the result is interned.
			for (int i_6_ = 0; i_6_ < sources.length; i_6_++) {
				char ac[] = sources[i_6_].toCharArray();
				int i_5_ = 0;
				do {
					char c3;
					switch (i_5_ % 5) {
					default:
						c3 = 'E';
						break;

					case 0: // '\0'
						c3 = '[';
						break;

					case 1: // '\001'
						c3 = 't';
						break;

					case 2: // '\002'
						c3 = 'P';
						break;

					case 3: // '\003'
						c3 = '1';
						break;
					}
					ac[i_5_] = (char) (ac[i_5_] ^ c3);
					i_5_++;
				} while (i_5_ < ac.length);
				plainStrings[i_6_] = new String(ac).intern();
			}

			KEY_ALGORITHM = plainStrings[0];
			transformation = plainStrings[1];
			encodedStrings = new String[] { plainStrings[2], plainStrings[3], plainStrings[4] };

		}
	}

	/**
	 * Returns the string that Base64RsaCodec Base64-decodes into the X.509 key bytes used in both
	 * directions.
	 */
	public static String getAlgorithmName() {
		String s = encodedStrings[0];
		return s;
	}

	/**
	 * 用X509编码的公钥加密
	 */
	public static byte[] encrypt(byte input[], byte key[])
			throws Exception {
		boolean flag = Base64RsaCodec.modeEnabled;
		String s = encodedStrings[2];
		KeyFactory keyfactory = KeyFactory.getInstance(s);
		X509EncodedKeySpec x509encodedkeyspec = new X509EncodedKeySpec(key);
		PublicKey publickey = keyfactory.generatePublic(x509encodedkeyspec);
		Cipher cipher = Cipher.getInstance(keyfactory.getAlgorithm());
		byte bytes[];
		// Mode 1 is Cipher.ENCRYPT_MODE.
		cipher.init(1, publickey);
		bytes = cipher.doFinal(input);
		if (TimeUtils.verified)
			Base64RsaCodec.modeEnabled = !flag;
		return bytes;
	}

	/**
	 * 用X509编码的公钥解密
	 */
	public static byte[] decrypt(byte input[], byte key[])
			throws Exception {
		boolean flag = Base64RsaCodec.modeEnabled;
		String s = encodedStrings[1];
		KeyFactory keyfactory = KeyFactory.getInstance(s);
		X509EncodedKeySpec x509encodedkeyspec = new X509EncodedKeySpec(key);
		PublicKey publickey = keyfactory.generatePublic(x509encodedkeyspec);
		Cipher cipher = Cipher.getInstance(keyfactory.getAlgorithm());
		byte bytes[];
		// Mode 2 is Cipher.DECRYPT_MODE, initialised here with the public key.
		cipher.init(2, publickey);
		bytes = cipher.doFinal(input);
		if (flag)
			TimeUtils.verified ^= true;
		return bytes;
	}

}
