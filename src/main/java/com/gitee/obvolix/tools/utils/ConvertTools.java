/*
 * Conversions between loose and typed values: building lists from arrays, collections or single
 * values, joining collections into text and parsing integers. It also copies maps and collections
 * and reads a literal such as a quoted string, boolean, null or number. Copies keep insertion
 * order through LinkedHashMap and LinkedHashSet, and other lists become ArrayList.
 */
package com.gitee.obvolix.tools.utils;

import com.gitee.obvolix.able.beans.Copyable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 类型转换工具类
 *
 */
public class ConvertTools {

    /**
     * 私有构造
     */
    private ConvertTools() {
    }

    /**
     * 转换为可修改的列表
     *
     * @param items 对象列表
     * @param <T> 对象类型
     * @return 列表
     */
    @SafeVarargs
    public static <T> List<T> toList(T... items) {
        // Arrays.asList is fixed-size, so it is copied into an ArrayList to allow adding and
        // removing; a null array gives null, not an empty list.
        return items == null ? null : new ArrayList<>(Arrays.asList(items));
    }

    /**
     * 转换为列表: 集合或数组取其元素, 单个值作为唯一元素, null为空列表
     *
     * @param object 对象
     * @return 列表
     */
    public static List<Object> parseList(Object object) {
        List<Object> list = new ArrayList<>();
        if (object == null) {
            return list;
        } else if (object instanceof Collection) {
            list.addAll((Collection<?>) object);
        } else if (object.getClass().isArray()) {
            int length = Array.getLength(object);
            for (int i = 0; i < length; i++) {
                list.add(Array.get(object, i));
            }
        } else {
            list.add(object);
        }
        return list;
    }

    /**
     * 以逗号连接集合元素
     *
     * @param list 集合
     * @return 字符串
     */
    public static String joinToString(Collection<?> list) {
        return joinToString(list, ',');
    }

    /**
     * 以分隔符连接集合元素(null元素为空字符串)
     *
     * @param list 集合
     * @param separator 分隔符
     * @return 字符串
     */
    public static String joinToString(Collection<?> list, char separator) {
        // A null collection gives null and an empty one gives an empty string; null elements still
        // get a separator, so [a, null, b] joins to 'a,,b'.
        if (list == null) {
            return null;
        }
        StringBuilder buffer = new StringBuilder();
        boolean first = true;
        for (Object item : list) {
            if (!first) {
                buffer.append(separator);
            }
            first = false;
            if (item != null) {
                buffer.append(StringTools.toString(item));
            }
        }
        return buffer.toString();
    }

    /**
     * 转换为Integer
     *
     * @param string 字符串
     * @param defaults 不是int范围内的整数时返回的默认值
     * @return Integer值
     */
    public static Integer toInteger(String string, Integer defaults) {
        if (string == null) {
            return defaults;
        }
        try {
            // Surrounding whitespace is trimmed first, so ' 42 ' gives 42, while a value beyond
            // int range such as '3000000000' gives the default.
            return Integer.parseInt(string.trim());
        } catch (NumberFormatException e) {
            return defaults;
        }
    }

    /**
     * 转换为Long
     *
     * @param string 字符串
     * @return Long值, 不是long范围内的整数时返回null
     */
    public static Long toLong(String string) {
        return NumberTools.toLong(string, null);
    }

    /**
     * 转换为Long
     *
     * @param string 字符串
     * @param defaults 不是long范围内的整数时返回的默认值
     * @return Long值
     */
    public static Long toLong(String string, Long defaults) {
        return NumberTools.toLong(string, defaults);
    }

    /**
     * 深度复制: Map和集合逐层复制, 其他值保持原样
     *
     * @param object 对象
     * @param <T> 对象类型
     * @return 复制后的对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopyObject(T object) {
        // Only Map and Collection layers are copied; keys and leaf values are shared with the
        // original, and any other collection comes back as an ArrayList, or as a LinkedHashSet
        // when it is a Set.
        if (object instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                map.put(entry.getKey(), deepCopyObject(entry.getValue()));
            }
            return (T) map;
        } else if (object instanceof Collection) {
            Collection<Object> list = object instanceof Set ? new LinkedHashSet<>() : new ArrayList<>();
            for (Object item : (Collection<?>) object) {
                list.add(deepCopyObject(item));
            }
            return (T) list;
        } else {
            return object;
        }
    }

    /**
     * 尝试复制对象: Copyable调用copy(), Map和集合浅复制, 其他返回原对象
     *
     * @param object 对象
     * @param <T> 对象类型
     * @return 复制后的对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T tryCopyObject(T object) {
        // Copyable is tested first, so a Map or Collection that also implements it uses its own
        // copy(); Set is tested before Collection so that sets stay sets.
        if (object instanceof Copyable) {
            return (T) ((Copyable) object).copy();
        } else if (object instanceof Map) {
            return (T) new LinkedHashMap<>((Map<?, ?>) object);
        } else if (object instanceof Set) {
            return (T) new LinkedHashSet<>((Set<?>) object);
        } else if (object instanceof Collection) {
            return (T) new ArrayList<>((Collection<?>) object);
        } else {
            return object;
        }
    }

    /**
     * 解析基本类型的直接量
     * <p>引号包裹的为字符串(去掉引号), true/false为Boolean, null为null, 数字为Number, 其他为原字符串
     *
     * @param fieldName 字段名(用于错误消息)
     * @param string 直接量
     * @return 解析结果
     * @throws IllegalArgumentException 引号未闭合时
     */
    public static Object tryParsePrimitiveValue(String fieldName, String string) {
        if (string == null) {
            return null;
        }
        String text = string.trim();
        // A value starting with a quote must end with the same quote, so a lone quote or 'abc
        // throws; escapes inside are not undone.
        if (text.startsWith("'") || text.startsWith("\"")) {
            char quote = text.charAt(0);
            if (text.length() < 2 || text.charAt(text.length() - 1) != quote) {
                throw new IllegalArgumentException(fieldName + " value quotation mark is not closed: " + string);
            }
            return text.substring(1, text.length() - 1);
        } else if ("true".equals(text)) {
            return Boolean.TRUE;
        } else if ("false".equals(text)) {
            return Boolean.FALSE;
        } else if ("null".equals(text)) {
            // Both the text null and a null input give null, while a quoted 'null' stays a string.
            return null;
        } else if (StringTools.isNumber(text)) {
            return NumberTools.toNumber(text);
        } else {
            return text;
        }
    }
}
