package com.gitee.obvolix.tools.crypto;

/** 加解密服务接口
 *
 */
public interface CipherService {

	/** 对字符串加密
	 *
	 * @param plaintext 字符串
	 * @return 加密后的结果
	 */
	String encrypt(String plaintext);

	/** 对字节数组加密
	 *
	 * @param plaintext 字节数组
	 * @return 加密后的结果
	 */
	byte[] encrypt(byte[] plaintext);

	/** 对字符串解密
	 *
	 * @param ciphertext 字符串
	 * @return 解密后的结果
	 */
	String decrypt(String ciphertext);

	/** 对字节数组解密
	 *
	 * @param ciphertext 字节数组
	 * @return 解密后的结果
	 */
	byte[] decrypt(byte[] ciphertext);

}
