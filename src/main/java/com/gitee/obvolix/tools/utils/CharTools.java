package com.gitee.obvolix.tools.utils;

/**
 * 字符工具类
 *
 */
public class CharTools {

    /**
     * 私有构造
     */
    private CharTools() {
    }

    /**
     * 是否为空白字符
     *
     * @param c 字符
     * @return 是否为空白字符
     */
    public static boolean isWhitespace(char c) {
        // Character.isWhitespace does not count no-break spaces.
        return Character.isWhitespace(c);
    }

    /**
     * 是否为换行符(\r或\n)
     *
     * @param c 字符
     * @return 是否为换行符
     */
    public static boolean isNewLine(char c) {
        // Only \r and \n count; other line separators are not treated as newlines.
        return c == '\r' || c == '\n';
    }

    /**
     * 是否为英文字母(a-z, A-Z)
     *
     * @param c 字符
     * @return 是否为英文字母
     */
    public static boolean isLetter(char c) {
        // Only ASCII letters count; letters from other scripts return false.
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
    }
}
