/*
 * One line of a rendered exception trace. It is either a message line printed as is or a frame
 * line prefixed with a tab and 'at', flagged when it is the first frame of its exception so
 * filtering can keep it.
 */
package com.gitee.obvolix.tools.logging;

/**
 * 异常堆栈的一行: 异常消息行或堆栈行
 *
 */
public class StackTraceItem {

    /** 行内容 */
    final String text;

    /** 是否异常消息行 */
    final boolean message;

    /** 是否异常的首个堆栈行 */
    final boolean first;

    private StackTraceItem(String text, boolean message, boolean first) {
        this.text = text;
        this.message = message;
        this.first = first;
    }

    /** 异常消息行, 如: java.lang.IllegalStateException: xxx */
    public static StackTraceItem ofMessage(String message) {
        return new StackTraceItem(message, true, false);
    }

    /** 堆栈行, 如: com.gitee.obvolix.Foo.bar(Foo.java:12) */
    public static StackTraceItem ofPackage(String frame, boolean first) {
        return new StackTraceItem(frame, false, first);
    }

    @Override
    public String toString() {
        return message ? text : "\tat " + text;
    }
}
