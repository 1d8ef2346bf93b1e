/*
 * Encodes bytes as lowercase hex, two characters per byte with the high nibble first, and decodes
 * such text back, rejecting odd lengths and non-hex characters with IllegalArgumentException.
 */
package com.gitee.obvolix.tools.codec.bytes;

/**
 * 十六进制编解码器(小写)
 *
 */
public class HexCodec implements ByteCodec {

    /** 默认实例 **/
    public static final HexCodec INSTANCE = new HexCodec();

    /** 十六进制字符 **/
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 私有构造
     */
    private HexCodec() {
    }

    @Override
    public String encode(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Shifting a signed byte sign-extends, so the mask keeps just the nibble: byte 0xA5 is
            // -91, -91 >> 4 is -6, and -6 & 0x0F is 10, giving 'a', then the low nibble 5 gives
            // '5'.
            chars[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    @Override
    public byte[] decode(String string) {
        if (string.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex string length must be even: " + string.length());
        }
        byte[] bytes = new byte[string.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = toDigit(string, i * 2);
            int low = toDigit(string, i * 2 + 1);
            // Character.digit also accepts uppercase, so "A5" decodes to (10 << 4) | 5 = 165,
            // which is stored as byte -91.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /** 解析一个十六进制字符 **/
    private static int toDigit(String string, int index) {
        int digit = Character.digit(string.charAt(index), 16);
        if (digit < 0) {
            throw new IllegalArgumentException("Illegal hex character at " + index + ": " + string.charAt(index));
        }
        return digit;
    }

}
