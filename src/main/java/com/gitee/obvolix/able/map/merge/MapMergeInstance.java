package com.gitee.obvolix.able.map.merge;

import com.gitee.obvolix.able.jdbc.ordering.Orderings;
import com.gitee.obvolix.able.matches.StringMatcher;
import com.gitee.obvolix.tools.utils.VerifyTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Map合并实现类
 */
class MapMergeInstance implements MapMerger {

    /**
     * 注册器
     */
    private final MapMerger.MergeRegistry registry;

    public MapMergeInstance(MapMerger.MergeRegistry registry) {
        this.registry = registry;
    }

    @Override
    public MapMerger.MergeRegistry registry() {
        return this.registry;
    }

    @Override
    public MapMergeInstance copy() {
        return new MapMergeInstance(this.registry.copy());
    }

    /**
     * 合并字典
     */
    @Override
    public Map<String, Object> merging(Map<String, Object> oldMap, Map<String, Object> newMap, MergeOptions options) {
        return this.mergeMap(null, oldMap, newMap, options != null ? options : registry.getSimpleOptions());
    }

    /**
     * 合并列表数据
     */
    @Override
    public List<?> merging(Collection<?> oldList, Collection<?> newList, MergeOptions options) {
        return this.mergeList(null, oldList, newList, options != null ? options : registry.getSimpleOptions());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> mergeMap(String path, Map<String, Object> oldMap, Map<String, Object> newMap,
            MergeOptions options) {
        RetrievalStrategy strategy = this.registry.getRetrievalStrategy();
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : oldMap.entrySet()) {
            String key = entry.getKey();
            String fieldPath = concatPath(path, key);
            Object oldValue = entry.getValue();
            if (!newMap.containsKey(key)) {
                Object value = strategy.resolveOldValue(fieldPath, oldValue);
                result.put(key, clearOneSide(fieldPath, value, customize(fieldPath, options)));
                continue;
            }
            Object newValue = newMap.get(key);
            if (isIgnoreField(key, options) || newValue == null) {
                // The new side is ignored, or null, which never clears a value
                Object value = strategy.resolveOldValue(fieldPath, oldValue, newValue);
                result.put(key, clearOneSide(fieldPath, value, customize(fieldPath, options)));
            } else if (options.isForceNullValue(newValue)) {
                result.put(key, null);
            } else if (oldValue instanceof Map && newValue instanceof Map) {
                MergeOptions fieldOptions = customize(fieldPath, options);
                result.put(key, mergeMap(fieldPath, (Map<String, Object>) oldValue, (Map<String, Object>) newValue, fieldOptions));
            } else if (oldValue instanceof Collection && newValue instanceof Collection) {
                MergeOptions fieldOptions = customize(fieldPath, options);
                result.put(key, mergeList(fieldPath, (Collection<?>) oldValue, (Collection<?>) newValue, fieldOptions));
            } else {
                Object value = strategy.resolveNewValue(fieldPath, oldValue, newValue);
                result.put(key, clearOneSide(fieldPath, value, customize(fieldPath, options)));
            }
        }
        for (Map.Entry<String, Object> entry : newMap.entrySet()) {
            String key = entry.getKey();
            if (oldMap.containsKey(key) || isIgnoreField(key, options)) {
                continue;
            }
            Object newValue = entry.getValue();
            String fieldPath = concatPath(path, key);
            boolean forceNull = options.isForceNullValue(newValue);
            Object value = forceNull ? null : strategy.resolveNewValue(fieldPath, newValue);
            result.put(key, clearOneSide(fieldPath, value, customize(fieldPath, options)));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private List<?> mergeList(String path, Collection<?> oldList, Collection<?> newList, MergeOptions defaults) {
        List<Object> olds = copyList(oldList, defaults);
        List<Object> news = copyList(newList, defaults);
        MergeOptions options = this.registry.getMergeOptionFinder().findMergeOptions(path, olds, news, defaults);
        MergeUtils utils = this.registry.getMergeUtils();
        // The markers are removed from the copies only
        utils.clearMergeOptions(olds, options.getOptionField());
        utils.clearMergeOptions(news, options.getOptionField());

        RetrievalStrategy strategy = this.registry.getRetrievalStrategy();
        MergeMode mode = options.getListMergeMode() == null ? MergeMode.AUTO : options.getListMergeMode();
        List<String> keys = options.getListItemKeys();
        List<Object> result = new ArrayList<>();
        if (mode == MergeMode.OVERRIDE || (mode == MergeMode.AUTO && VerifyTools.isBlank(keys))) {
            for (Object item : news) {
                result.add(clearOneSide(path, strategy.resolveNewValue(path, item), options));
            }
        } else {
            // With keys, a new item found among the old ones is merged into it in its place
            Object[] merged = new Object[olds.size()];
            boolean[] found = new boolean[olds.size()];
            List<Object> rest = new ArrayList<>();
            for (Object item : news) {
                int index = item instanceof Map ? utils.findObjectInList(item, olds, keys) : -1;
                if (index < 0) {
                    rest.add(clearOneSide(path, strategy.resolveNewValue(path, item), options));
                } else {
                    Object target = found[index] ? merged[index] : olds.get(index);
                    merged[index] = mergeMap(path, (Map<String, Object>) target, (Map<String, Object>) item, options);
                    found[index] = true;
                }
            }
            for (int i = 0; i < merged.length; i++) {
                if (!found[i]) {
                    merged[i] = clearOneSide(path, strategy.resolveOldValue(path, olds.get(i)), options);
                }
                result.add(merged[i]);
            }
            result.addAll(mode == MergeMode.PREPEND ? 0 : result.size(), rest);
        }
        sortMapItems(result, options.getListOrderBy());
        return result;
    }

    // A value on one side only: its lists lose their markers and take their orderBy, as merged with an empty list
    private Object clearOneSide(String path, Object value, MergeOptions options) {
        if (value instanceof Map) {
            Map<Object, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String fieldPath = concatPath(path, String.valueOf(entry.getKey()));
                result.put(entry.getKey(), clearOneSide(fieldPath, entry.getValue(), customize(fieldPath, options)));
            }
            return result;
        } else if (value instanceof List) {
            List<Object> list = copyList((List<?>) value, options);
            MergeOptions listOptions = this.registry.getMergeOptionFinder().findMergeOptions(path, list, options);
            this.registry.getMergeUtils().clearMergeOptions(list, listOptions.getOptionField());
            list.replaceAll(item -> clearOneSide(path, item, listOptions));
            sortMapItems(list, listOptions.getListOrderBy());
            return list;
        }
        return value;
    }

    // Copies the list, and the marker items that clearMergeOptions will change
    @SuppressWarnings("unchecked")
    private static List<Object> copyList(Collection<?> list, MergeOptions options) {
        List<Object> copies = new ArrayList<>();
        for (Object item : list) {
            copies.add(options.isMergeOptions(item) ? new LinkedHashMap<>((Map<String, Object>) item) : item);
        }
        return copies;
    }

    // Sorts the map items among the places they hold; other items stay where they are
    @SuppressWarnings("unchecked")
    private static void sortMapItems(List<Object> list, Orderings orderBy) {
        if (VerifyTools.isBlank(orderBy)) {
            return;
        }
        Comparator<Map<String, Object>> comparator = null;
        for (Orderings.Item item : orderBy) {
            String field = item.getField();
            Comparator<Map<String, Object>> next = (a, b) -> compareValue(a.get(field), b.get(field));
            if (item.getDirection() == Orderings.Direction.DESC) {
                next = next.reversed();
            }
            comparator = comparator == null ? next : comparator.thenComparing(next);
        }
        List<Integer> places = new ArrayList<>();
        List<Map<String, Object>> maps = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof Map) {
                places.add(i);
                maps.add((Map<String, Object>) list.get(i));
            }
        }
        maps.sort(comparator);
        for (int i = 0; i < places.size(); i++) {
            list.set(places.get(i), maps.get(i));
        }
    }

    private static int compareValue(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return a.toString().compareTo(b.toString());
    }

    private MergeOptions customize(String fieldPath, MergeOptions options) {
        Customization customization = options.getCustomization();
        return customization == null ? options : customization.resolve(fieldPath, options);
    }

    private static boolean isIgnoreField(String key, MergeOptions options) {
        StringMatcher matcher = options.getIgnoreFieldMatcher();
        return matcher != null && matcher.matches(key);
    }

    private static String concatPath(String path, String key) {
        return path == null ? key : path + '.' + key;
    }

}
