/*
 * Symmetric encryption and decryption of text with one shared key string. Both directions build
 * the DES key the same way in secretKey and create a fresh Cipher on each call, so no state is
 * kept between calls. Checked crypto failures are rethrown unchecked as IllegalStateException.
 */
package com.evvinex.yoyolib.lib.help;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding over UTF-8 text; the key is the first 8 bytes of the key string's UTF-8
 * bytes, the cipher text travels as Base64 without line breaks.
 */
public class DESHelp {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	//加密
	public static String enCodeECB(String key, String text) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
			byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("DES encode failed", e);
		}
	}

	//解密
	//密钥不对或密文不完整时抛出 IllegalStateException
	public static String deCodeECB(String key, String base64) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
			// trim drops surrounding whitespace, such as a trailing newline, before Base64
			// decoding. Text that is not valid Base64 makes the decoder throw
			// IllegalArgumentException; this is not a GeneralSecurityException, so it passes out
			// unchanged.
			byte[] out = cipher.doFinal(Base64.getDecoder().decode(base64.trim()));
			return new String(out, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("DES decode failed", e);
		}
	}

	private static SecretKey secretKey(String key) throws GeneralSecurityException {
		// copyOf pads a key shorter than 8 bytes with zero bytes and cuts a longer one. Keys that
		// agree in their first 8 UTF-8 bytes therefore act the same, and a multi-byte character
		// may be cut partway.
		byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
		return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k));
	}
}
