/*
 * Turns comma-separated or listed rule text into StringMatcher instances. Each non-blank item is
 * trimmed and becomes one matcher, picked by type name. The type is the caller's default type or,
 * for the base parser, a known type prefix before the first colon. The items are joined by the
 * given LogicType into a WrapStringMatcher, unless exactly one remains. Both parsers are shared
 * singletons that hold only the prefix flag, so they can be reused freely.
 */
package com.gitee.obvolix.able.matches;

import com.gitee.obvolix.able.matches.StringMatcher.LogicType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串匹配器解析器
 * <p>匹配类型: equals, starts, ends, contains, regexp
 */
public class StringMatcherParsers {

    /** 每一项都是默认类型的匹配规则 **/
    private static final Parser SIMPLE = new Parser(false);

    /** 每一项可以带类型前缀, 如: starts:com.foo. **/
    private static final Parser BASE = new Parser(true);

    private StringMatcherParsers() {
    }

    /**
     * 简单解析器: 每一项都作为默认类型的匹配规则
     */
    public static Parser simple() {
        return SIMPLE;
    }

    /**
     * 基础解析器: 每一项可带类型前缀(如 starts:com.foo.), 没有前缀的项使用默认类型
     */
    public static Parser base() {
        return BASE;
    }

    /**
     * 匹配器解析器
     */
    public static class Parser {

        /** 支持的匹配类型 **/
        private static final List<String> TYPES = Arrays.asList("equals", "starts", "ends", "contains", "regexp");

        /** 是否读取类型前缀 **/
        private final boolean typePrefix;

        Parser(boolean typePrefix) {
            this.typePrefix = typePrefix;
        }

        /**
         * 解析以逗号分隔的匹配规则, 空白项被跳过
         *
         * @param text 匹配规则, 如: "id,name"
         * @param logicType 多项之间的组合方式
         * @param defaultType 默认的匹配类型
         * @return 匹配器, 只有一项时即该项的匹配器
         */
        public StringMatcher parseMatchers(String text, LogicType logicType, String defaultType) {
            // split drops trailing empty pieces, and null text gives no items, so "a,,b," yields
            // a, a blank and b, and the blank is skipped later.
            List<String> items = text == null ? new ArrayList<>() : Arrays.asList(text.split(","));
            return parseMatchers(items, logicType, defaultType);
        }

        /**
         * 解析匹配规则列表, 任一项匹配即算匹配
         *
         * @param items 匹配规则
         * @param defaultType 默认的匹配类型
         * @return 匹配器
         */
        public StringMatcher parseOrMatchers(List<String> items, String defaultType) {
            return parseMatchers(items, LogicType.OR, defaultType);
        }

        private StringMatcher parseMatchers(List<String> items, LogicType logicType, String defaultType) {
            List<StringMatcher> matchers = new ArrayList<>();
            for (String item : items) {
                String string = item == null ? "" : item.trim();
                if (!string.isEmpty()) {
                    matchers.add(parseMatcher(string, defaultType));
                }
            }
            // With zero items the wrapper gets an empty list, so an OR result matches nothing and
            // an AND result matches everything; with one item logicType is ignored.
            return matchers.size() == 1 ? matchers.get(0) : new WrapStringMatcher(logicType, matchers);
        }

        private StringMatcher parseMatcher(String item, String defaultType) {
            if (typePrefix) {
                // Only a known type counts as a prefix, so "http://..." stays a plain pattern.
                int index = item.indexOf(':');
                // index > 0 rejects a leading colon; "starts:com.foo." yields type starts with
                // pattern com.foo., while "foo:bar" keeps the whole text under the default type.
                if (index > 0 && TYPES.contains(item.substring(0, index))) {
                    return newMatcher(item.substring(0, index), item.substring(index + 1));
                }
            }
            return newMatcher(defaultType, item);
        }

        private static StringMatcher newMatcher(String type, String pattern) {
            // String.valueOf maps a null type to "null", which reaches the default branch and
            // throws IllegalArgumentException instead of failing inside the switch.
            switch (String.valueOf(type)) {
            case "equals":
                return source -> pattern.equals(source);
            case "starts":
                return source -> source != null && source.startsWith(pattern);
            case "ends":
                return source -> source != null && source.endsWith(pattern);
            case "contains":
                return source -> source != null && source.contains(pattern);
            case "regexp":
                // The pattern is compiled once at parse time, so bad syntax fails while parsing,
                // and matches() requires the whole source to match, not a substring.
                Pattern regexp = Pattern.compile(pattern);
                return source -> source != null && regexp.matcher(source).matches();
            default:
                throw new IllegalArgumentException("Unsupported matcher type: " + type);
            }
        }
    }

}
