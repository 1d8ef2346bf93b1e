package com.gitee.obvolix.tools.utils;

import com.gitee.obvolix.able.map.walk.MapWalker;
import com.gitee.obvolix.able.model.entry.EachEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Map工具类
 *
 */
public class MapTools {


    /**
     * 私有构造
     */
    private MapTools() {
    }


    /**
     * 获取字符串值
     *
     * @param map Map
     * @param names 字段名, 多个以||分隔, 取第一个有值的字段, 如 keys||key
     * @return 字符串值
     */
    public static String getString(Map<String, ?> map, String names) {
        return StringTools.toString(findValue(map, names));
    }

    /**
     * 获取字符串列表<br>
     * 字符串值按逗号拆分, 列表或数组的每一项转换为字符串
     *
     * @param map Map
     * @param names 字段名, 多个以||分隔, 取第一个有值的字段
     * @return 字符串列表, 字段都没有值时返回null
     */
    public static List<String> getStrings(Map<String, ?> map, String names) {
        Object value = findValue(map, names);
        if (value == null) {
            return null;
        } else if (value instanceof String) {
            return StringTools.splits((String) value, ',');
        }
        List<String> result = new ArrayList<>();
        for (Object item : ConvertTools.parseList(value)) {
            result.add(StringTools.toString(item));
        }
        return result;
    }

    /** 按||分隔的字段名查找第一个有值的字段 **/
    private static Object findValue(Map<String, ?> map, String names) {
        for (String name : names.split("\\|\\|")) {
            Object value = map.get(name.trim());
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * 在列表中查找主键值与对象相同的Map
     *
     * @param item 对象(Map)
     * @param list 列表
     * @param keys 主键字段名
     * @return 第一个匹配项的下标, 未找到时返回-1
     */
    public static int findInList(Object item, List<?> list, List<String> keys) {
        if (!(item instanceof Map) || VerifyTools.isBlank(keys)) {
            return -1;
        }
        Map<?, ?> source = (Map<?, ?>) item;
        for (int i = 0; i < list.size(); i++) {
            Object element = list.get(i);
            if (!(element instanceof Map)) {
                continue;
            }
            Map<?, ?> target = (Map<?, ?>) element;
            boolean matched = true;
            for (String key : keys) {
                if (!Objects.equals(source.get(key), target.get(key))) {
                    matched = false;
                    break;
                }
            }
            if (matched) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 转换为以字符串为键的Map(包括嵌套的Map)
     *
     * @param map Map
     * @return 新的Map
     */
    public static Map<String, Object> toJsonMap(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                value = toJsonMap((Map<?, ?>) value);
            }
            result.put(StringTools.toString(entry.getKey()), value);
        }
        return result;
    }

    /**
     * 清除空值(包括嵌套的Map), 嵌套的Map清除后为空也会被清除
     *
     * @param map Map
     */
    public static void clearBlankValue(Map<?, ?> map) {
        Iterator<? extends Map.Entry<?, ?>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Object value = iterator.next().getValue();
            if (value instanceof Map) {
                clearBlankValue((Map<?, ?>) value);
            }
            if (VerifyTools.isBlank(value)) {
                iterator.remove();
            }
        }
    }

    /**
     * 遍历Map的每一个条目(包括嵌套的Map)<br>
     * 嵌套Map的条目, 键为以点分隔的路径, 如 punctuations.english
     *
     * @param map Map
     * @param interceptor 拦截器
     */
    public static void each(Map<?, ?> map, MapWalker.EachInterceptor interceptor) {
        each(map, null, interceptor);
    }

    /** 遍历Map **/
    private static void each(Map<?, ?> map, String parent, MapWalker.EachInterceptor interceptor) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = StringTools.toString(entry.getKey());
            String path = parent == null ? key : parent + "." + key;
            Object value = entry.getValue();
            interceptor.intercept(new EachEntry(path, value));
            if (value instanceof Map) {
                each((Map<?, ?>) value, path, interceptor);
            }
        }
    }

}
