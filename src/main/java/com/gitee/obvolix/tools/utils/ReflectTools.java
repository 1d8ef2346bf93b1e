package com.gitee.obvolix.tools.utils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 反射工具类
 *
 */
public class ReflectTools {

    /**
     * 私有构造
     */
    private ReflectTools() {
    }

    /** 基本类型的包装类 **/
    private static final Set<Class<?>> WRAPPERS = new HashSet<>(Arrays.<Class<?>>asList(Boolean.class,
            Character.class, Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class));

    /**
     * 查找字段(包括父类的字段)
     *
     * @param clazz 类
     * @param fieldName 字段名
     * @return 字段, 不存在时返回null
     */
    public static Field findField(Class<?> clazz, String fieldName) {
        for (Class<?> type = clazz; type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(fieldName)) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * 是否为基本类型或其包装类(不含String)
     *
     * @param clazz 类
     * @return 是否为基本类型
     */
    public static boolean isPrimitive(Class<?> clazz) {
        return isPrimitive(clazz, false);
    }

    /**
     * 是否为基本类型或其包装类
     *
     * @param clazz 类
     * @param includeString 是否将String视为基本类型
     * @return 是否为基本类型
     */
    public static boolean isPrimitive(Class<?> clazz, boolean includeString) {
        if (clazz == null) {
            return false;
        }
        return clazz.isPrimitive() || WRAPPERS.contains(clazz) || includeString && clazz == String.class;
    }

    /**
     * 获取用于日志的类型签名: 类的简单名称, 数组为Name[]
     *
     * @param clazz 类
     * @return 类型签名
     */
    public static String getTypeLogSignature(Class<?> clazz) {
        if (clazz.isArray()) {
            return getTypeLogSignature(clazz.getComponentType()) + "[]";
        }
        String simpleName = clazz.getSimpleName();
        // 匿名类没有简单名称, 使用去掉包名的类名
        return simpleName.isEmpty() ? StringTools.removePrefixAt(clazz.getName(), '.') : simpleName;
    }
}
