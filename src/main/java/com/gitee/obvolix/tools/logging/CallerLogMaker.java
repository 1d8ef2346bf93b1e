/*
 * Narrows a logged exception's stack trace to frames from the packages around the current call.
 * findCallerPackages walks the live thread stack and collects two-level package prefixes for
 * frames inside tracePackage and for up to traceBackLayer frames after them. filterStackTraces
 * then keeps only exception lines that start with one of those prefixes, and after that applies
 * the inherited include and exclude matchers.
 */
package com.gitee.obvolix.tools.logging;

import com.gitee.obvolix.able.matches.StringMatcher;
import com.gitee.obvolix.able.matches.StringMatcherParsers;
import com.gitee.obvolix.tools.utils.StringTools;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 标准日志制造器
 *
 */
class CallerLogMaker extends FilterLogMaker {

    /** 调用方包名 */
    private final String tracePackage;

    /** 跟踪层级 */
    private int traceBackLayer;

    /**
     * 构造函数
     *
     * @param tracePackage 调用入口包名, 如: com.gitee.obvolix
     */
    public CallerLogMaker(String tracePackage) {
        this.tracePackage = tracePackage;
    }

    /**
     * Limits how many frames outside tracePackage are taken after the package's own frames; 0
     * means only the package frames supply prefixes.
     */
    public CallerLogMaker setTraceBackLayer(int traceBackLayer) {
        this.traceBackLayer = traceBackLayer;
        return this;
    }

    @Override
    public CallerLogMaker setTraceMatcher(StringMatcher traceMatcher) {
        super.setTraceMatcher(traceMatcher);
        return this;
    }

    @Override
    public CallerLogMaker setTraceExcludes(StringMatcher traceExcludes) {
        super.setTraceExcludes(traceExcludes);
        return this;
    }

    @Override
    public CallerLogMaker setObjectToJson(boolean objectToJson) {
        super.setObjectToJson(objectToJson);
        return this;
    }

    /**
     * 获取调用方包名
     */
    public String getTracePackage() {
        return tracePackage;
    }

    /**
     * 获取跟踪层级
     */
    public int getTraceBackLayer() {
        return traceBackLayer;
    }

    @Override
    protected StackTraceItems filterStackTraces(StackTraceItems sources) {
        // Prefixes come from the thread that is building the log line, not from the exception; if
        // tracePackage is not on that stack, only the inherited filter runs.
        List<String> callers = findCallerPackages();
        if (callers.isEmpty()) {
            return super.filterStackTraces(sources);
        }
        StringMatcher matcher = StringMatcherParsers.base().parseOrMatchers(callers, "starts");
        StackTraceItems filtered = sources.filter(matcher);
        return super.filterStackTraces(filtered);
    }

    protected List<String> findCallerPackages() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        boolean found = false;
        Set<String> callers = new LinkedHashSet<>();
        int backLayer = 0;
        for (StackTraceElement element : stackTrace) {
            String clazz = element.getClassName();
            if (Thread.class.getName().equals(clazz) && "getStackTrace".equals(element.getMethodName())) {
                continue;
            }
            if (LogTools.global.helper().isTraceIgnoreClass(clazz)) {
                continue;
            }
            // Excluded frames neither add a prefix nor count toward the layer limit.
            if (traceExcludes != null && traceExcludes.matches(clazz)) {
                continue;
            }
            // Matches the package itself or any subpackage; the trailing dot keeps
            // "com.gitee.obvolixx" from matching "com.gitee.obvolix".
            if (clazz.equals(tracePackage) || clazz.startsWith(tracePackage + '.')) {
                callers.add(extractPackages(clazz));
                found = true;
                continue;
            }
            // After the first package frame, each outside frame adds its prefix until
            // traceBackLayer of them are taken, and package frames seen later do not reset the
            // count. With a layer of 1 the first outside caller is kept and the next one stops the
            // loop; with 0 none is kept.
            if (found) {
                if (backLayer >= traceBackLayer) {
                    break;
                }
                ++backLayer;
                callers.add(extractPackages(clazz));
            }
        }
        return new ArrayList<String>(callers);
    }

    /** 提取最长两级包名 */
    protected String extractPackages(String clazz) {
        // Example: com.gitee.obvolix.tools.Foo gives com.gitee. and a.b.C gives a.b., while a
        // two-part name such as a.B is returned whole; the trailing dot stops a starts match from
        // also taking in a sibling such as com.giteex.
        List<String> parts = StringTools.splits(clazz, new char[] { '.' });
        if (parts.size() <= 2) {
            return clazz;
        }

        int size = Math.min(2, parts.size() - 1);
        String pkg = StringTools.join(parts.subList(0, size), '.');
        return pkg + '.';
    }
}
