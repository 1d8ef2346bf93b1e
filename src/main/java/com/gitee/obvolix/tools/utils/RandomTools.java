package com.gitee.obvolix.tools.utils;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 随机数工具类
 *
 */
public class RandomTools {

    /**
     * 私有构造
     */
    private RandomTools() {
    }

    private static final String DIGITS = "0123456789";
    private static final String HEX = "0123456789abcdef";
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final String ALPHANUMERIC = ALPHABET + DIGITS;
    /** 去掉了易混淆的字符: 0/O/o, 1/l/I **/
    private static final String READABLE = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    /**
     * 生成指定范围内的随机数(包含起始值和结束值)
     *
     * @param start 起始值
     * @param end 结束值
     * @return 随机数
     */
    public static long generateNumber(long start, long end) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        if (end < Long.MAX_VALUE) {
            return random.nextLong(start, end + 1);
        } else if (start > Long.MIN_VALUE) {
            return random.nextLong(start - 1, end) + 1;
        } else {
            return random.nextLong();
        }
    }

    /**
     * 生成指定长度的数字字符串
     *
     * @param length 长度
     * @return 随机字符串
     */
    public static String generateNumber(int length) {
        return generate(DIGITS, length);
    }

    /**
     * 生成指定长度的十六进制字符串(小写)
     *
     * @param length 长度
     * @return 随机字符串
     */
    public static String generateHexNumber(int length) {
        return generate(HEX, length);
    }

    /**
     * 生成指定长度的字母字符串
     *
     * @param length 长度
     * @return 随机字符串
     */
    public static String generateAlphabet(int length) {
        return generate(ALPHABET, length);
    }

    /**
     * 生成指定长度的字母和数字字符串
     *
     * @param length 长度
     * @return 随机字符串
     */
    public static String generateString(int length) {
        return generate(ALPHANUMERIC, length);
    }

    /**
     * 生成指定长度的易读字符串(字母和数字, 去掉了0/O/o, 1/l/I等易混淆的字符)
     *
     * @param length 长度
     * @return 随机字符串
     */
    public static String generateReadable(int length) {
        return generate(READABLE, length);
    }

    private static String generate(String chars, int length) {
        Random random = ThreadLocalRandom.current();
        StringBuilder buffer = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            buffer.append(chars.charAt(random.nextInt(chars.length())));
        }
        return buffer.toString();
    }
}
