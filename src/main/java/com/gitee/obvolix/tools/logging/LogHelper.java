/*
 * Marks platform classes and generated classes as frames to skip, and walks the current thread's
 * stack to find the first frame that called into a given entry class or package.
 */
package com.gitee.obvolix.tools.logging;

import com.gitee.obvolix.tools.utils.StringTools;

class LogHelper implements LogTools.Api.Helper {

    protected boolean isPlatformClass(String className, String simpleName) {

        // 这里只匹配标准和企业的包
        return className.startsWith("java.")
                || className.startsWith("javax.")
                || className.startsWith("jakarta.");
    }

    protected boolean isProxyClass(String className, String simpleName) {

        // A simple name that contains $Proxy, or that holds two or more $ signs, counts as
        // generated; a nested anonymous class such as Outer$Inner$1 matches this rule too.
        return simpleName.contains("$Proxy")
                || StringTools.countCharacter(simpleName, '$') >= 2;
    }

    @Override
    public boolean isTraceIgnoreClass(String className) {

        String simpleName = StringTools.removePrefixAt(className, '.');

        // 标准包类
        if (isPlatformClass(className, simpleName)) return true;

        // 代理类
        if (isProxyClass(className, simpleName)) return true;

        return false;
    }

    @Override
    public StackTraceElement findRealCaller(Class<?> entryPointer) {
        return findRealCaller(entryPointer.getName());
    }

    @Override
    public StackTraceElement findRealCaller(String entryPointer) {

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        boolean found = false;
        for (StackTraceElement element : stackTrace) {
            String clazz = element.getClassName();
            if (Thread.class.getName().equals(clazz) && "getStackTrace".equals(element.getMethodName())) {
                continue;
            }
            if (isTraceIgnoreClass(clazz)) {
                continue;
            }
            // A package name also works as the entry, because names below it followed by a dot
            // match. The first non-ignored frame after the entry frames is the caller, and null
            // comes back if the entry never appears or nothing follows it.
            if (clazz.equals(entryPointer) || clazz.startsWith(entryPointer + '.')) {
                found = true;
                continue;
            }
            if (found) {
                return element;
            }
        }
        return null;
    }

}
