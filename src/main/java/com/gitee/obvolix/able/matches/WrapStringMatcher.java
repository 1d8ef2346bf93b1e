/*
 * Combines child matchers with AND or OR, stopping at the first child whose result decides the
 * outcome.
 */
package com.gitee.obvolix.able.matches;

import java.util.Arrays;
import java.util.List;

/**
 * 组合匹配器: 按逻辑类型组合多个匹配器
 */
public class WrapStringMatcher implements StringMatcher {

    /** 组合方式 **/
    private final LogicType logicType;
    /** 子匹配器 **/
    private final List<StringMatcher> matchers;

    WrapStringMatcher(LogicType logicType, List<StringMatcher> matchers) {
        this.logicType = logicType;
        this.matchers = matchers;
    }

    /**
     * AND: 全部子匹配器都匹配才算匹配; OR: 任一子匹配器匹配即算匹配
     */
    @Override
    public boolean matches(String source) {
        boolean all = (logicType == LogicType.AND);
        for (StringMatcher matcher : matchers) {
            // all is the result that lets the loop go on: AND stops at the first false and returns
            // false, OR at the first true and returns true; an empty list gives true for AND and
            // false for OR.
            if (matcher.matches(source) != all) {
                return !all;
            }
        }
        return all;
    }

    /**
     * 全部匹配
     *
     * @param matchers 子匹配器
     * @return 组合匹配器
     */
    public static WrapStringMatcher and(StringMatcher... matchers) {
        return new WrapStringMatcher(LogicType.AND, Arrays.asList(matchers));
    }

    /**
     * 取反
     *
     * @param matcher 匹配器
     * @return 不匹配时才匹配的匹配器
     */
    public static StringMatcher not(StringMatcher matcher) {
        return source -> !matcher.matches(source);
    }

}
