/*
 * Ordered list of trace lines that can be filtered into a new list and joined with newlines into
 * printable stack trace text.
 */
package com.gitee.obvolix.tools.logging;

import com.gitee.obvolix.able.matches.StringMatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常堆栈
 *
 */
public class StackTraceItems {

    private final List<StackTraceItem> items = new ArrayList<>();

    public void add(StackTraceItem item) {
        items.add(item);
    }

    /**
     * 过滤堆栈行, 异常消息行和每个异常的首个堆栈行总是保留
     *
     * @param matcher 堆栈行匹配器, 为null时全部保留
     * @return 新的异常堆栈
     */
    public StackTraceItems filter(StringMatcher matcher) {
        StackTraceItems result = new StackTraceItems();
        for (StackTraceItem item : items) {
            // Message lines and first frames pass whatever the matcher says, so every exception
            // keeps its heading and the frame where it was thrown.
            if (matcher == null || item.message || item.first || matcher.matches(item.text)) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        for (StackTraceItem item : items) {
            // The newline goes between lines only, with none at the end.
            if (buffer.length() > 0) {
                buffer.append('\n');
            }
            buffer.append(item);
        }
        return buffer.toString();
    }
}
