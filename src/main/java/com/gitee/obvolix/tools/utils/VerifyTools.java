package com.gitee.obvolix.tools.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 校验工具类
 *
 */
public class VerifyTools {

    /**
     * 私有构造
     */
    private VerifyTools() {
    }

    /**
     * 判断对象是否为空
     * <p>null, 只有空白字符的字符串, 空的集合/Map/数组, 均为空
     *
     * @param object 对象
     * @return 是否为空
     */
    public static boolean isBlank(Object object) {
        if (object == null) {
            return true;
        } else if (object instanceof CharSequence) {
            CharSequence string = (CharSequence) object;
            for (int i = 0; i < string.length(); i++) {
                if (!Character.isWhitespace(string.charAt(i))) {
                    return false;
                }
            }
            return true;
        } else if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        } else if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        } else if (object.getClass().isArray()) {
            return Array.getLength(object) == 0;
        } else {
            return false;
        }
    }

    /**
     * 判断对象是否不为空
     *
     * @param object 对象
     * @return 是否不为空
     */
    public static boolean isNotBlank(Object object) {
        return !isBlank(object);
    }

    /**
     * 判断是否全部为空(没有参数也视为全部为空)
     *
     * @param objects 对象列表
     * @return 是否全部为空
     */
    public static boolean isAllBlank(Object... objects) {
        if (objects == null) {
            return true;
        }
        for (Object object : objects) {
            if (isNotBlank(object)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否存在任一为空的对象
     *
     * @param objects 对象列表
     * @return 是否存在空对象
     */
    public static boolean isAnyBlank(Object... objects) {
        if (objects == null) {
            return true;
        }
        for (Object object : objects) {
            if (isBlank(object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断对象是否为集合或数组
     *
     * @param object 对象
     * @return 是否为集合或数组
     */
    public static boolean isCollection(Object object) {
        return object instanceof Collection || object != null && object.getClass().isArray();
    }

    /**
     * 判断是否为JSON对象字符串(去掉首尾空白后以{开头以}结尾)
     *
     * @param string 字符串
     * @return 是否为JSON对象字符串
     */
    public static boolean isJsonObjectString(String string) {
        return isWrappedBy(string, '{', '}');
    }

    /**
     * 判断是否为JSON数组字符串(去掉首尾空白后以[开头以]结尾)
     *
     * @param string 字符串
     * @return 是否为JSON数组字符串
     */
    public static boolean isJsonArrayString(String string) {
        return isWrappedBy(string, '[', ']');
    }

    /**
     * 判断是否为XML字符串(去掉首尾空白后以&lt;开头以&gt;结尾)
     *
     * @param string 字符串
     * @return 是否为XML字符串
     */
    public static boolean isXmlString(String string) {
        return isWrappedBy(string, '<', '>');
    }

    private static boolean isWrappedBy(String string, char start, char end) {
        if (string == null) {
            return false;
        }
        String trimmed = string.trim();
        return trimmed.length() >= 2 && trimmed.charAt(0) == start && trimmed.charAt(trimmed.length() - 1) == end;
    }

    /**
     * 如果值为null则返回默认值
     *
     * @param value 值
     * @param defaults 默认值
     * @param <T> 值类型
     * @return 值或默认值
     */
    public static <T> T nvl(T value, T defaults) {
        return value == null ? defaults : value;
    }

    /**
     * 检查参数不能为null
     *
     * @param value 参数值
     * @param name 参数名
     * @param <T> 值类型
     * @return 参数值
     * @throws IllegalArgumentException 参数为null时
     */
    public static <T> T requireNonNull(T value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null.");
        }
        return value;
    }

    /**
     * 检查参数不能为空
     *
     * @param value 参数值
     * @param name 参数名
     * @param <T> 值类型
     * @return 参数值
     * @throws IllegalArgumentException 参数为空时
     */
    public static <T> T requireNotBlank(T value, String name) {
        if (isBlank(value)) {
            throw new IllegalArgumentException(name + " must not be blank.");
        }
        return value;
    }
}
