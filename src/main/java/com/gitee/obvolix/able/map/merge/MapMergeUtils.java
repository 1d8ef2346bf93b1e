/*
 * Stateless helpers that read, write and remove the marker entry a list may hold to state its own
 * merge settings, plus parsing of short text settings and a key-based item lookup handled by
 * MapTools. A marker is a Map element that has the option field as a key; its value is text or a
 * map, and doFindMergeOptions turns either form into a settings map. The static defaults instance
 * is used whenever a registry has no MergeUtils set.
 */
package com.gitee.obvolix.able.map.merge;

import com.gitee.obvolix.tools.utils.MapTools;
import com.gitee.obvolix.tools.utils.VerifyTools;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 合并工具类
 */
class MapMergeUtils implements MapMerger.MergeUtils {

    public static final MapMergeUtils defaults = new MapMergeUtils();

    /**
     * 在列表中查找匹配的对象
     */
    @Override
    public int findObjectInList(Object object, List<?> list, List<String> keys) {
        return MapTools.findInList(object, list, keys);
    }



    /**
     * 从文本中解析合并选项<br>
     * 文本为合并模式名称(append/prepend/auto/override)时视为 mode, 否则视为 key
     */
    @Override
    public Map<String, Object> optionsWith(String string) {
        // MergeMode.of ignores case but the map keeps the original text, e.g. "APPEND" is stored
        // as "APPEND" and parsed again later by setListMergeMode(String).
        MapMerger.MergeMode mode = MapMerger.MergeMode.of(string);
        if (mode != null) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("mode", string);
            return map;
        } else {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("key", string);
            return map;
        }
    }

    /**
     * 在数组头部插入一条标记
     */
    @Override
    public void insertMergeOptions(List<?> list, String optionField, MapMerger.MergeOptions options) {
        if (VerifyTools.isBlank(optionField)) {
            return;
        }

        // An existing marker is left in place and nothing is added.
        Map<String, Object> oldOptions = this.findMergeOptions(null, list, optionField);
        if (oldOptions != null) {
            return;
        }

        Map<String, Object> merge = options.exportAsMap();
        if (options.getListMergeMode() != null) {
            merge.put("mode", options.getListMergeMode().name().toLowerCase());
        }

        Map<String, Object> map = new LinkedHashMap<>();
        // The settings are wrapped as {optionField: settings} and put at index 0, so the list has
        // to be modifiable and able to hold a map.
        map.put(optionField, merge);
        ((List<Object>) list).add(0, map);
    }

    /**
     * 从列表中找到合并选项设定值, 并从列表中移除相关数据
     */
    @Override
    public Map<String, Object> clearMergeOptions(List<?> list, String optionField) {
        return this.doFindMergeOptions(null, list, optionField, true);
    }

    /**
     * 从列表中找到合并选项设定值并导出
     */
    @Override
    public Map<String, Object> findMergeOptions(String fieldName, List<?> list, String optionField) {
        return this.doFindMergeOptions(fieldName, list, optionField, false);
    }

    /**
     * 从列表中找到合并选项设定值并导出
     */
    protected Map<String, Object> doFindMergeOptions(String fieldName, List<?> list, String optionField, boolean clear) {
        if (VerifyTools.isBlank(list) || VerifyTools.isBlank(optionField)) {
            return null;
        }

        // 取第一个选项值; clear 时移除全部选项字段, 移除后为空的记录也一并移除
        Object result = null;
        // An explicit iterator lets it.remove drop emptied records during the scan. E.g. with
        // clear on [{"$merge$": "append"}, {"$merge$": {"key": "id"}, "name": "a"}], the result is
        // "append" and the list becomes [{"name": "a"}].
        Iterator<?> it = list.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (item instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) item;
                if (map.containsKey(optionField)) {
                    Object value = (clear ? map.remove(optionField) : map.get(optionField));
                    // The first non-null marker value is kept, but with clear every later marker
                    // is still removed.
                    if (result == null) {
                        result = value;
                    }
                    if (clear && map.isEmpty()) {
                        it.remove();
                    }
                }
            }
        }

        if (result == null) {
            return null;
        }

        // Text goes through optionsWith and a map through MapTools.toJsonMap; a value of any other
        // type gives null, the same as having no marker.
        if (result instanceof String) {
            return this.optionsWith((String) result);
        } else if (result instanceof Map) {
            return MapTools.toJsonMap((Map<?, ?>) result);
        } else {
            return null;
        }
    }

}
