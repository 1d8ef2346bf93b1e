/*
 * Helpers for quoted and bracketed literal text: checking and stripping matching quotes, and
 * splitting a comma list into trimmed items. The list splitter feeds one character at a time to a
 * collector built with multiline on and ',' as its stop character. It cuts an item at each stop
 * character the collector does not consume.
 */
package com.gitee.obvolix.tools.parse;

import com.gitee.obvolix.tools.utils.CharTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串解析工具类
 *
 */
public class StringParser {

    /**
     * 私有构造
     */
    private StringParser() {
    }

    /**
     * 是否由引号包裹(首尾为同一种单引号或双引号)
     *
     * @param string 字符串
     * @return 是否由引号包裹
     */
    public static boolean isWrappedByQuotationMark(String string) {
        if (string == null || string.length() < 2) {
            return false;
        }
        char first = string.charAt(0);
        char last = string.charAt(string.length() - 1);
        // A lone quote fails the length check above, and mixed quotes such as 'x" do not count as
        // wrapped.
        return (first == '"' || first == '\'') && first == last;
    }

    /**
     * 去掉包裹的引号, 并还原转义的引号; 未被引号包裹时原样返回
     *
     * @param string 字符串
     * @return 去掉引号的字符串
     */
    public static String unwrapQuotationMark(String string) {
        if (!isWrappedByQuotationMark(string)) {
            return string;
        }
        String content = string.substring(1, string.length() - 1);
        // Escaped single and double quotes are both restored, whichever quote wrapped the text.
        return content.replace("\\'", "'").replace("\\\"", "\"");
    }

    /**
     * 解析以逗号分隔的数组项(可由中括号包裹)<br>
     * 引号, 括号, 正则表达式中的逗号不作为分隔符; 数组项去掉首尾空白, 保留引号
     *
     * @param string 字符串, 如 [1~2, 'a,b', /x,y/i]
     * @return 数组内容, 括号或引号不配对时返回null
     */
    public static ArrayContent parseArrayItems(String string) {
        String text = string.trim();
        if (text.startsWith("[") && text.endsWith("]")) {
            text = text.substring(1, text.length() - 1);
        }
        List<String> items = new ArrayList<>();
        // An empty or blank body, as in '[]' or '[ ]', gives an empty list rather than one empty
        // item.
        if (text.trim().isEmpty()) {
            return new ArrayContent(items);
        }
        UnitermCollector collector = new UnitermCollector(true, ',');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (collector.parse(c)) {
                continue;
            }
            if (collector.isStopChar(c)) {
                // 括号/引号/正则之外的逗号, 结束当前数组项
                items.add(collector.getContent().trim());
                collector.clear();
            } else if (!CharTools.isWhitespace(c) || CharTools.isNewLine(c)) {
                // 不配对的右括号, 或引号/正则中的换行符
                return null;
            }
        }
        // If the collector reports the last item unfinished, null is returned; otherwise the text
        // after the final comma becomes the last item, so 'a,' yields 'a' and an empty string.
        if (!collector.isCompleted()) {
            return null;
        }
        items.add(collector.getContent().trim());
        return new ArrayContent(items);
    }

}
