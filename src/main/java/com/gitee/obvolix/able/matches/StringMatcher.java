package com.gitee.obvolix.able.matches;

/**
 * 字符串匹配器
 */
public interface StringMatcher {

    /**
     * 判断字符串是否匹配
     *
     * @param source 字符串
     * @return 是否匹配
     */
    boolean matches(String source);

    /**
     * 多个匹配器的组合方式
     */
    enum LogicType {
        /** 全部匹配 **/
        AND,
        /** 任一匹配 **/
        OR
    }

}
