/*
 * Filters the stack trace lines of a logged exception with an optional include matcher and an
 * optional exclude matcher; CallerLogMaker also reads these protected fields, and the setters
 * return this so they can be chained.
 */
package com.gitee.obvolix.tools.logging;

import com.gitee.obvolix.able.matches.StringMatcher;
import com.gitee.obvolix.able.matches.WrapStringMatcher;

/**
 * 标准日志制造器
 *
 */
class FilterLogMaker extends LogMaker {

    /** 跟踪信息匹配器 */
    protected StringMatcher traceMatcher;

    /** 跟踪信息排除器 */
    protected StringMatcher traceExcludes;

    /**
     * 构造函数
     */
    public FilterLogMaker() {}

    /**
     * 构造函数
     *
     * @param traceMatcher 跟踪信息匹配器
     */
    public FilterLogMaker(StringMatcher traceMatcher) {
        this.traceMatcher = traceMatcher;
    }

    /**
     * 获取跟踪信息匹配器
     */
    public StringMatcher getTraceMatcher() {
        return traceMatcher;
    }

    /**
     * 设置跟踪信息匹配器
     *
     * @param traceMatcher 跟踪信息匹配器
     */
    public FilterLogMaker setTraceMatcher(StringMatcher traceMatcher) {
        this.traceMatcher = traceMatcher;
        return this;
    }

    /**
     * 获取跟踪信息排除器
     */
    public StringMatcher getTraceExcludes() {
        return traceExcludes;
    }

    /**
     * 设置跟踪信息排除器
     *
     * @param traceExcludes 跟踪信息排除器
     */
    public FilterLogMaker setTraceExcludes(StringMatcher traceExcludes) {
        this.traceExcludes = traceExcludes;
        return this;
    }

    @Override
    public FilterLogMaker setObjectToJson(boolean objectToJson) {
        super.setObjectToJson(objectToJson);
        return this;
    }

    @Override
    protected StackTraceItems filterStackTraces(StackTraceItems sources) {
        // The combined matcher is rebuilt on each call, so a setter change applies to the next
        // trace.
        return sources.filter(resolveFilter());
    }

    protected StringMatcher resolveFilter() {
        // When both are set, a line must match traceMatcher and must not match traceExcludes; when
        // only one is set, that rule alone applies; when neither is set, null is passed on to
        // StackTraceItems.filter.
        if (traceMatcher != null && traceExcludes != null) {
            return WrapStringMatcher.and(traceMatcher, WrapStringMatcher.not(traceExcludes));

        } else if (traceMatcher != null) {
            return traceMatcher;

        } else if (traceExcludes != null) {
            return WrapStringMatcher.not(traceExcludes);

        } else {
            return null;
        }
    }
}
