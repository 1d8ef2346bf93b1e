/*
 * Wraps AES behind CipherService. A Builder fills one Options object with codecs, key, padding and
 * a random-character count, then creates an EcbCipher or a CbcDefault. CbcDefault runs CBC with a
 * 16-byte all-zero initialization vector, and it also hands out CbcCipher objects that keep their
 * own vector but share its Options. The block work goes to AesTools. BaseCipher adds the string
 * layer: text becomes bytes through the text codec before encryption, and the result becomes a
 * string through the byte codec, with both steps reversed on decryption.
 */
package com.gitee.obvolix.tools.crypto;

import com.gitee.obvolix.tools.codec.bytes.ByteCodec;
import com.gitee.obvolix.tools.codec.bytes.HexCodec;
import com.gitee.obvolix.tools.codec.bytes.TextCodec;
import com.gitee.obvolix.tools.utils.RandomTools;
import com.gitee.obvolix.tools.utils.VerifyTools;

import javax.crypto.SecretKey;

/** AES算法加解密器<br>
 * 使用方便，适合做简单的加解密业务
 *
 */
public class AesCipher {

	/** 生成加解密器建造器<br>
	 * 设置好CBC/ECB模式，生成并设置密钥，设置字符集，设置字节串编码器
	 */
	public static Builder builder() {
		return new Builder();
	}

	/** 生成密钥字节
	 *
	 * @see #builder()
	 * @see AesTools#generateSecretKey()
	 */
	public static byte[] generateSecretKey() {
		return AesTools.generateSecretKey();
	}

	/** 生成CBC初始向量字节
	 *
	 * @see #builder()
	 * @see AesTools#generateCbcInitVector()
	 */
	public static byte[] generateCbcInitVector() {
		return AesTools.generateCbcInitVector();
	}

	public static class Options {

		/**
		 * Plain strings become bytes through textCodec, and cipher bytes become strings through
		 * byteCodec; the defaults are UTF-8 and hex.
		 */
		private TextCodec textCodec = TextCodec.UTF8;
		private ByteCodec byteCodec = HexCodec.INSTANCE;
		private SecretKey secretKey;
		private String padding;
		/**
		 * This is zero unless set, which leaves strings unpadded. The same count is added on
		 * encryption and removed on decryption, so both sides must use the same value.
		 */
		private int randomChars;

		public TextCodec getTextCodec() {
			return textCodec;
		}

		public ByteCodec getByteCodec() {
			return byteCodec;
		}

		public byte[] getSecretBytes() {
			return secretKey.getEncoded();
		}

		public String getSecretKey() {
			return byteCodec.encode(secretKey.getEncoded());
		}

		public String getSecretKey(ByteCodec byteCodec) {
			return byteCodec.encode(secretKey.getEncoded());
		}

		public String getPadding() {
			return padding;
		}

		public int getRandomChars() {
			return randomChars;
		}

	}

	/** AES算法加解密器建造器
	 *
	 */
	public static class Builder {

		/**
		 * The builder keeps a single Options and passes this same object to each cipher it builds,
		 * so later builder calls also change ciphers already built.
		 */
		private final Options o = new Options();

		/** 设置字符集编码器, 默认UTF-8 */
		public Builder textCodec(TextCodec textCodec) {
			VerifyTools.requireNonNull(textCodec, "textCodec");
			this.o.textCodec = textCodec;
			return this;
		}

		/** 设置字节数组编码器, 默认Hex */
		public Builder byteCodec(ByteCodec byteCodec) {
			VerifyTools.requireNonNull(byteCodec, "byteCodec");
			this.o.byteCodec = byteCodec;
			return this;
		}

		/** 生成密钥 */
		public Builder generateKey() {
			byte[] secretKey = AesCipher.generateSecretKey();
			this.o.secretKey = AesTools.generateSecretKey(secretKey, false);
			return this;
		}

		/** 设置密钥, 执行密钥填充
		 *
		 * @param stringKey UTF-8编码字符串密钥
		 */
		public Builder secretKey(String stringKey) {
			VerifyTools.requireNotBlank(stringKey, "stringKey");
			return secretKey(stringKey, TextCodec.UTF8, true);
		}

		/** 设置密钥<br>
		 * 字符串密钥编码为字符集编码器时执行密钥填充
		 *
		 * @param stringKey 字符串密钥
		 * @param keyCodec 字符串密钥编码
		 */
		public Builder secretKey(String stringKey, ByteCodec keyCodec) {
			VerifyTools.requireNotBlank(stringKey, "stringKey");
			VerifyTools.requireNonNull(keyCodec, "keyCodec");
			// Padding applies only when the key string is read as text; other byte codecs decode
			// the string to key bytes that are used as given.
			boolean keyPadding = keyCodec instanceof TextCodec;
			return secretKey(stringKey, keyCodec, keyPadding);
		}

		/** 设置密钥
		 *
		 * @param stringKey 字符串密钥
		 * @param keyCodec 字符串密钥编码
		 * @param keyPadding 是否执行密钥填充
		 */
		public Builder secretKey(String stringKey, ByteCodec keyCodec, boolean keyPadding) {
			VerifyTools.requireNotBlank(stringKey, "stringKey");
			VerifyTools.requireNonNull(keyCodec, "keyCodec");
			this.o.secretKey = AesTools.generateSecretKey(keyCodec.decode(stringKey), keyPadding);
			return this;
		}

		/** 设置密钥, 不执行密钥填充
		 *
		 * @param secretKey 密钥字节数组
		 */
		public Builder secretKey(byte[] secretKey) {
			VerifyTools.requireNonNull(secretKey, "secretKey");
			return secretKey(secretKey, false);
		}

		/** 设置密钥
		 *
		 * @param secretKey  密钥字节数组
		 * @param keyPadding 是否执行密钥填充
		 */
		public Builder secretKey(byte[] secretKey, boolean keyPadding) {
			VerifyTools.requireNonNull(secretKey, "secretKey");
			this.o.secretKey = AesTools.generateSecretKey(secretKey, keyPadding);
			return this;
		}

		/** 设置密钥
		 *
		 * @param secretKey 密钥
		 */
		public Builder secretKey(SecretKey secretKey) {
			VerifyTools.requireNonNull(secretKey, "secretKey");
			this.o.secretKey = secretKey;
			return this;
		}

		/** 设置填充模式 */
		public Builder padding(String padding) {
			VerifyTools.requireNotBlank(padding, "padding");
			this.o.padding = padding;
			return this;
		}

		/** 设置随机字符数，加密时前后插入指定个数的随机字符(默认0) */
		public Builder randomChars(int randomChars) {
			this.o.randomChars = randomChars;
			return this;
		}

		/** 构建ECB加解密器 */
		public EcbCipher buildEcbCipher() {
			// Both build methods stop here when no key is set, because every encryption step reads
			// o.secretKey.
			if (o.secretKey == null) {
				throw new IllegalStateException("SecretKey not configured");
			}
			return new EcbCipher(o);
		}

		/** 构建CBC加解密器 */
		public CbcDefault buildCbcCipher() {
			if (o.secretKey == null) {
				throw new IllegalStateException("SecretKey not configured");
			}
			return new CbcDefault(o);
		}

	}

	/** CBC默认实现, 使用零向量作为初始向量 */
	public static class CbcDefault extends BaseCipher {

		private CbcDefault(Options options) {
			super(options);
		}

		/** 使用零向量作为初始向量(16个字节全为0) */
		public CbcCipher zeroInitVector() {
			// This gives the same all-zero vector that doEncrypt and doDecrypt use below, but
			// exposes it through the CbcCipher getters.
			return new CbcCipher(o, new byte[16]);
		}

		/** 生成随机初始向量 */
		public CbcCipher generateInitVector() {
			// A fresh random vector is made on each call, and the same vector is needed to
			// decrypt; it can be read through getInitVectorBytes or getInitVectorString.
			byte[] initVector = generateCbcInitVector();
			return new CbcCipher(o, initVector);
		}

		/** 设置字节数组格式的初始向量。
		 *
		 * @param initVector 初始向量字节数组
		 */
		public CbcCipher initVector(byte[] initVector) {
			return new CbcCipher(o, initVector);
		}

		/** 设置字符串格式的初始向量。
		 * 计算初始向量时内部使用UTF-8编码转为字节数组
		 *
		 * @param stringVector  UTF-8格式的字符串初始向量
		 */
		public CbcCipher initVector(String stringVector) {
			// UTF-8 is used here regardless of the textCodec in the options.
			byte[] initVector = TextCodec.UTF8.decode(stringVector);
			return new CbcCipher(o, initVector);
		}

		/** 设置字符串格式的初始向量。
		 * 计算初始向量时使用指定的编码转为字节数组
		 *
		 * @param stringVector 字符串初始向量
		 * @param vectorCodec 字符串初始向量编码
		 */
		public CbcCipher initVector(String stringVector, ByteCodec vectorCodec) {
			byte[] initVector = vectorCodec.decode(stringVector);
			return new CbcCipher(o, initVector);
		}

		@Override
		protected byte[] doEncrypt(byte[] plaintext) {
			byte[] initVector = new byte[16];
			return AesTools.cbcEncrypt(plaintext, initVector, o.padding, o.secretKey);
		}

		@Override
		protected byte[] doDecrypt(byte[] ciphertext) {
			byte[] initVector = new byte[16];
			return AesTools.cbcDecrypt(ciphertext, initVector, o.padding, o.secretKey);
		}

	}

	/** CBC初始向量加解密器
	 *
	 */
	public static class CbcCipher extends BaseCipher {

		private final byte[] initVector;

		private CbcCipher(Options options, byte[] initVector) {
			super(options);
			this.initVector = initVector;
		}

		/** 获取初始向量字节数组 */
		public byte[] getInitVectorBytes() {
			return initVector;
		}

		/** 获取初始向量字符串 */
		public String getInitVectorString() {
			// This uses the options' byte codec, so the vector string has the same format as the
			// strings encrypt returns.
			return o.byteCodec.encode(initVector);
		}

		/** 获取初始向量字符串
		 *
		 * @param byteCodec 字节数组编码器
		 */
		public String getInitVectorString(ByteCodec byteCodec) {
			return byteCodec.encode(initVector);
		}

		@Override
		protected byte[] doEncrypt(byte[] plaintext) {
			return AesTools.cbcEncrypt(plaintext, initVector, o.padding, o.secretKey);
		}

		@Override
		protected byte[] doDecrypt(byte[] ciphertext) {
			return AesTools.cbcDecrypt(ciphertext, initVector, o.padding, o.secretKey);
		}

	}

	/** ECB加解密器
	 *
	 */
	public static class EcbCipher extends BaseCipher {

		private EcbCipher(Options options) {
			super(options);
		}

		@Override
		protected byte[] doEncrypt(byte[] plaintext) {
			return AesTools.ecbEncrypt(plaintext, o.padding, o.secretKey);
		}

		@Override
		protected byte[] doDecrypt(byte[] ciphertext) {
			return AesTools.ecbDecrypt(ciphertext, o.padding, o.secretKey);
		}

	}

	/** 基础加解密器 */
	private static abstract class BaseCipher implements CipherService {

		/**
		 * This is the builder's own Options object. Subclasses read the key, padding and codecs
		 * from it on each call, not at construction.
		 */
		protected final Options o;

		private BaseCipher(Options options) {
			this.o = options;
		}

		protected abstract byte[] doEncrypt(byte[] plaintext);

		protected abstract byte[] doDecrypt(byte[] ciphertext);

		/** 获取选项 */
		public Options options() {
			return this.o;
		}

		@Override
		public String encrypt(String plaintext) {
			VerifyTools.requireNonNull(plaintext, "plaintext");

			String text = plaintext;
			int randomChars = o.randomChars;
			if (randomChars > 0) {
				// With randomChars 4, "hello" is wrapped as 4 random characters, "hello" and 4
				// more, 13 characters in all.
				text = RandomTools.generateString(randomChars) + plaintext + RandomTools.generateString(randomChars);
			}
			byte[] input = o.textCodec.decode(text);
			byte[] output = doEncrypt(input);
			return this.o.byteCodec.encode(output);
		}

		@Override
		public String decrypt(String ciphertext) {
			VerifyTools.requireNonNull(ciphertext, "ciphertext");
			byte[] input = o.byteCodec.decode(ciphertext);
			byte[] output = doDecrypt(input);
			String text = o.textCodec.encode(output);
			int randomChars = o.randomChars;
			// This cuts randomChars characters from each end, so the 13-character text from the
			// example above yields substring(4, 9), which is "hello".
			return randomChars <= 0 ? text : text.substring(randomChars, text.length() - randomChars);
		}

		@Override
		public byte[] encrypt(byte[] plaintext) {
			VerifyTools.requireNonNull(plaintext, "plaintext");
			// The byte forms skip both codecs and the random characters, so they do not undo the
			// string forms when randomChars is above zero.
			return doEncrypt(plaintext);
		}

		@Override
		public byte[] decrypt(byte[] ciphertext) {
			VerifyTools.requireNonNull(ciphertext, "ciphertext");
			return doDecrypt(ciphertext);
		}

	}

}
