package com.gitee.obvolix.tools.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

/** AES算法加解密工具类
 *
 */
public class AesTools {

	/** 默认填充模式 **/
	private static final String DEFAULT_PADDING = "PKCS5Padding";

	/** 随机数生成器 **/
	private static final SecureRandom RANDOM = new SecureRandom();

	/** 私有构造 */
	private AesTools() {
	}

	/** 生成密钥字节(16个随机字节) */
	public static byte[] generateSecretKey() {
		// 16 bytes is the AES-128 key length, which generateSecretKey(byte[], boolean) accepts
		// without padding.
		return randomBytes(16);
	}

	/** 生成CBC初始向量字节(16个随机字节) */
	public static byte[] generateCbcInitVector() {
		// CBC needs an initial vector of exactly one AES block, which is 16 bytes.
		return randomBytes(16);
	}

	/** 生成密钥
	 *
	 * @param key 密钥字节数组
	 * @param keyPadding 是否执行密钥填充: 补零或截取为16, 24或32个字节; 不填充时长度必须为其中之一
	 * @return 密钥
	 */
	public static SecretKey generateSecretKey(byte[] key, boolean keyPadding) {
		byte[] bytes = key;
		if (keyPadding) {
			// Round up to the next valid key size, capped at 32. For example, 10 bytes become 16,
			// 20 become 24, and 40 become 32.
			int length = key.length <= 16 ? 16 : (key.length <= 24 ? 24 : 32);
			// Arrays.copyOf pads with trailing zero bytes or drops the bytes past length, so keys
			// over 32 bytes are truncated.
			bytes = Arrays.copyOf(key, length);
		} else if (key.length != 16 && key.length != 24 && key.length != 32) {
			throw new IllegalArgumentException("AES key length must be 16, 24 or 32 bytes: " + key.length);
		}
		return new SecretKeySpec(bytes, "AES");
	}

	/** ECB模式加密
	 *
	 * @param plaintext 明文
	 * @param padding 填充模式, 为空时使用PKCS5Padding
	 * @param secretKey 密钥
	 * @return 密文
	 */
	public static byte[] ecbEncrypt(byte[] plaintext, String padding, SecretKey secretKey) {
		return doFinal(Cipher.ENCRYPT_MODE, "ECB", plaintext, null, padding, secretKey);
	}

	/** ECB模式解密
	 *
	 * @param ciphertext 密文
	 * @param padding 填充模式, 为空时使用PKCS5Padding
	 * @param secretKey 密钥
	 * @return 明文
	 */
	public static byte[] ecbDecrypt(byte[] ciphertext, String padding, SecretKey secretKey) {
		return doFinal(Cipher.DECRYPT_MODE, "ECB", ciphertext, null, padding, secretKey);
	}

	/** CBC模式加密
	 *
	 * @param plaintext 明文
	 * @param initVector 初始向量
	 * @param padding 填充模式, 为空时使用PKCS5Padding
	 * @param secretKey 密钥
	 * @return 密文
	 */
	public static byte[] cbcEncrypt(byte[] plaintext, byte[] initVector, String padding, SecretKey secretKey) {
		return doFinal(Cipher.ENCRYPT_MODE, "CBC", plaintext, initVector, padding, secretKey);
	}

	/** CBC模式解密
	 *
	 * @param ciphertext 密文
	 * @param initVector 初始向量
	 * @param padding 填充模式, 为空时使用PKCS5Padding
	 * @param secretKey 密钥
	 * @return 明文
	 */
	public static byte[] cbcDecrypt(byte[] ciphertext, byte[] initVector, String padding, SecretKey secretKey) {
		return doFinal(Cipher.DECRYPT_MODE, "CBC", ciphertext, initVector, padding, secretKey);
	}

	/** 执行加解密 **/
	private static byte[] doFinal(int mode, String blockMode, byte[] input, byte[] initVector, String padding,
			SecretKey secretKey) {
		// Only null selects PKCS5Padding; any other value goes into the transformation as given.
		String transformation = "AES/" + blockMode + "/" + (padding == null ? DEFAULT_PADDING : padding);
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			// The ECB methods always pass null here; only the CBC methods pass a vector.
			if (initVector == null) {
				cipher.init(mode, secretKey);
			} else {
				cipher.init(mode, secretKey, new IvParameterSpec(initVector));
			}
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			// Checked security exceptions are wrapped as unchecked, with the transformation named
			// in the message.
			throw new IllegalStateException(transformation + " failed: " + e.getMessage(), e);
		}
	}

	/** 生成随机字节 **/
	private static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

}
