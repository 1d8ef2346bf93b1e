/*
 * Checks whether a class can be loaded by name without running its static initialisers, and
 * reports a failure to find or link it as false.
 */
package com.gitee.obvolix.tools.utils;

/**
 * 类工具类
 *
 */
public class ClassTools {

    /**
     * 私有构造
     */
    private ClassTools() {
    }

    /**
     * 判断类是否存在(不初始化该类)
     *
     * @param className 类名
     * @return 是否存在
     */
    public static boolean isPresent(String className) {
        try {
            Class.forName(className, false, ClassTools.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
