package com.gitee.obvolix.able.matches;

/**
 * 字符串替换器
 */
public interface StringReplacer {

    /**
     * 替换字符串
     *
     * @param source 原字符串
     * @return 替换后的字符串
     */
    String replace(String source);

}
