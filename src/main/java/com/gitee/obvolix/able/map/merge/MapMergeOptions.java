/*
 * Holds the settings that steer a list merge: the merge mode, the item key fields, an ordering,
 * the strings read as a forced null, an ignored-field matcher, and the name of the marker field
 * that can carry such settings inside a list. The setters for these settings call checkModifiable
 * on the instance's ModifyStatus, so once lockToUnmodifiable has run, shared presets such as the
 * registry's locked options stay fixed. Callers get changed variants through copyWith, which
 * copies the instance and then applies a settings map or a short text. The nested Finder reads
 * marker entries from the old and new lists through the registry's MergeUtils and layers them over
 * a default options object, with the new list's settings applied last.
 */
package com.gitee.obvolix.able.map.merge;

import com.gitee.obvolix.able.beans.ModifyStatus;
import com.gitee.obvolix.able.exception.FormFieldException;
import com.gitee.obvolix.able.jdbc.ordering.Orderings;
import com.gitee.obvolix.able.matches.StringMatcher;
import com.gitee.obvolix.able.matches.StringMatcherParsers;
import com.gitee.obvolix.able.result.ResultCode;
import com.gitee.obvolix.tools.utils.ConvertTools;
import com.gitee.obvolix.tools.utils.MapTools;
import com.gitee.obvolix.tools.utils.StringTools;
import com.gitee.obvolix.tools.utils.VerifyTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 合并选项
 */
class MapMergeOptions implements MapMerger.MergeOptions {

    /**
     * 只读控制
     */
    private final ModifyStatus modifyStatus = new ModifyStatus();

    /**
     * 注册器
     */
    private final MapMerger.MergeRegistry registry;

    /**
     * 配置字段
     */
    private String optionField;

    /**
     * 合并模式
     */
    private MapMerger.MergeMode listMergeMode;

    /**
     * 关键字段
     */
    private List<String> listItemKeys;

    // 排序设定
    private Orderings listOrderBy;

    /**
     * 强制指定空值的表达
     */
    private List<String> forceNullValues;

    // 字段忽略
    private StringMatcher ignoreFieldMatcher;

    // 选项补充
    private MapMerger.Customization customization;

    /**
     * 初始化合并选项
     */
    public MapMergeOptions(MapMerger.MergeRegistry registry) {
        // The registry is kept only to reach its MergeUtils at call time, and every copy receives
        // the same registry.
        this.registry = registry;
    }

    @Override
    public MapMergeOptions copy() {
        // The copy gets a fresh ModifyStatus, so copying a locked preset gives an editable
        // instance; copyWith depends on this to change settings taken from the registry's locked
        // presets.
        MapMergeOptions instance = new MapMergeOptions(registry);
        this.copyTo(instance);
        return instance;
    }

    /**
     * The two list fields go through ConvertTools.deepCopyObject, while the Orderings and the
     * matcher are assigned by reference and so are shared with the source.
     */
    protected void copyTo(MapMergeOptions target) {
        target.listMergeMode = this.listMergeMode;
        target.listItemKeys = ConvertTools.deepCopyObject(this.listItemKeys);
        target.listOrderBy = this.listOrderBy;
        target.optionField = this.optionField;
        target.forceNullValues = ConvertTools.deepCopyObject(this.forceNullValues);
        target.ignoreFieldMatcher = this.ignoreFieldMatcher;
    }

    @Override
    public MapMergeOptions lockToUnmodifiable() {
        // Returns this so that a preset can be configured and locked in one chain, as
        // MapMergeRegistry does in its field initialisers.
        this.modifyStatus.lockToUnmodifiable();
        return this;
    }

    /**
     * 在数组头部插入一条标记
     */
    @Override
    public void insertInto(List<?> list) {
        // 将配置信息插入到数据中
        MapMerger.MergeUtils utils = this.registry.getMergeUtils();
        // MergeUtils does nothing when the option field is blank or when the list already holds a
        // marker, so calling this twice adds at most one marker.
        utils.insertMergeOptions(list, this.optionField, this);
    }

    /**
     * 是否合并选项
     */
    @Override
    public boolean isMergeOptions(Object object) {
        // Only the presence of the key counts; the marker's value is not checked, so {"$merge$":
        // null} is still a marker when the option field is "$merge$".
        return (object instanceof Map && ((Map<?, ?>) object).containsKey(this.optionField));
    }

    /**
     * 获取数组合并选项
     */
    @Override
    public MapMerger.MergeMode getListMergeMode() {
        return listMergeMode;
    }

    /**
     * 设置数组合并选项
     */
    @Override
    public MapMergeOptions setListMergeMode(MapMerger.MergeMode listMergeMode) {
        this.modifyStatus.checkModifiable();
        this.listMergeMode = listMergeMode;
        return this;
    }

    /**
     * 设置数组合并选项
     */
    @Override
    public MapMergeOptions setListMergeMode(String mode) {
        this.modifyStatus.checkModifiable();
        // MergeMode.of returns null for text it does not know, so an unrecognised mode such as
        // "merge" clears the mode rather than throwing, while "Append" gives APPEND.
        this.listMergeMode = MapMerger.MergeMode.of(mode);
        return this;
    }



    /**
     * 获取关键字
     */
    @Override
    public List<String> getListItemKeys() {
        return listItemKeys;
    }

    /**
     * 设置key
     */
    @Override
    public MapMergeOptions setListItemKeys(String... keys) {
        this.modifyStatus.checkModifiable();
        // A null array clears the keys; any other array becomes a list and goes through the List
        // overload so the same blank-item check runs.
        if (keys == null) {
            this.listItemKeys = null;
        } else {
            List<String> list = ConvertTools.toList(keys);
            this.setListItemKeys(list);
        }
        return this;
    }

    /**
     * 设置key
     */
    @Override
    public MapMergeOptions setListItemKeys(List<String> keys) {
        this.modifyStatus.checkModifiable();
        // A non-blank list that holds a blank item, e.g. ["id", ""], raises FormFieldException; an
        // empty list passes the check and is stored.
        if (VerifyTools.isNotBlank(keys) && VerifyTools.isAnyBlank(keys.toArray())) {
            throw new FormFieldException("keys", ResultCode.PARAMETER_IS_REQUIRED)
                    .setDetails("keys item must not be null.");
        }
        // The given list itself is stored, not a copy, so later changes the caller makes to it
        // show here.
        this.listItemKeys = keys;
        return this;
    }

    /**
     * 增加key
     */
    @Override
    public MapMergeOptions addListItemKeys(String... keys) {
        this.modifyStatus.checkModifiable();
        // Keys are appended as given, duplicates included, and the list is created on first use.
        if (VerifyTools.isBlank(keys)) {
            return this;
        }
        if (this.listItemKeys == null) {
            this.listItemKeys = new ArrayList<>();
        }
        this.listItemKeys.addAll(Arrays.asList(keys));
        return this;
    }

    /**
     * 获取排序
     */
    @Override
    public Orderings getListOrderBy() {
        return listOrderBy;
    }

    /**
     * 设置排序
     */
    @Override
    public MapMergeOptions setListOrderBy(Orderings orderBy) {
        this.modifyStatus.checkModifiable();
        this.listOrderBy = orderBy;
        return this;
    }

    /**
     * 设置排序
     */
    @Override
    public MapMergeOptions setListOrderBy(String orderBy) {
        this.modifyStatus.checkModifiable();
        this.listOrderBy = Orderings.of(orderBy);
        return this;
    }



    /**
     * 获取配置字段名
     */
    @Override
    public String getOptionField() {
        return optionField;
    }

    /**
     * 设置配置字段名
     */
    @Override
    public MapMergeOptions setOptionField(String optionField) {
        this.modifyStatus.checkModifiable();
        this.optionField = optionField;
        return this;
    }

    /**
     * 设置配置字段名为默认值
     */
    @Override
    public MapMergeOptions setOptionFieldDefaults() {
        this.modifyStatus.checkModifiable();
        // 对于列表, 可使用 $merge$ 做标记
        this.optionField = MapMerger.OPTION_FIELD;
        return this;
    }



    /**
     * 获取强制指定空值的标记信息
     */
    @Override
    public List<String> getForceNullValues() {
        return forceNullValues;
    }

    /**
     * 设置强制空值的表达
     */
    @Override
    public MapMergeOptions setForceNullValues(List<String> nullValues) {
        this.modifyStatus.checkModifiable();
        this.forceNullValues = nullValues;
        return this;
    }

    /**
     * 增加强制空值的表达
     */
    @Override
    public MapMergeOptions addForceNullValues(String... nullValues) {
        this.modifyStatus.checkModifiable();
        if (VerifyTools.isBlank(nullValues)) {
            return this;
        }
        if (this.forceNullValues == null) {
            this.forceNullValues = new ArrayList<>();
        }
        this.forceNullValues.addAll(Arrays.asList(nullValues));
        return this;
    }

    /**
     * 设置默认的强制空值表达
     */
    @Override
    public MapMergeOptions setForceNullDefaults() {
        this.modifyStatus.checkModifiable();
        // A fresh ArrayList is used so that addForceNullValues can append to the defaults later.
        this.forceNullValues = new ArrayList<>(Arrays.asList("NULL", "null"));
        return this;
    }

    /**
     * 判断是否为强制空指定
     */
    @Override
    public boolean isForceNullValue(Object value) {
        // The match is exact and case-sensitive on value.toString(): with the defaults, "null" and
        // "NULL" match but "Null" does not, and a null value is never reported as a forced null.
        return (this.forceNullValues != null && value != null && this.forceNullValues.contains(value.toString()));
    }



    /**
     * 获取字段名称忽略过滤
     */
    @Override
    public StringMatcher getIgnoreFieldMatcher() {
        return ignoreFieldMatcher;
    }

    /**
     * 设置 - 字段名称忽略过滤
     */
    @Override
    public MapMergeOptions setIgnoreFieldMatcher(StringMatcher ignoreFieldMatcher) {
        this.modifyStatus.checkModifiable();
        this.ignoreFieldMatcher = ignoreFieldMatcher;
        return this;
    }



    @Override
    public MapMerger.Customization getCustomization() {
        return customization;
    }

    @Override
    public MapMerger.MergeOptions setCustomization(MapMerger.Customization customization) {
        this.customization = customization;
        return this;
    }

    /**
     * 使用配置选项创建合并选项对象
     */
    @Override
    public MapMergeOptions create(String string) {
        // Same result as copyWith(string).
        return this.copyWith(string);
    }

    /**
     * 使用配置选项创建合并选项对象
     */
    @Override
    public MapMergeOptions create(Map<String, Object> source) {
        return this.copyWith(source);
    }

    /**
     * 使用配置选项创建合并选项对象
     */
    @Override
    public MapMergeOptions copyWith(String string) {
        MapMerger.MergeUtils utils = this.registry.getMergeUtils();
        // The text becomes {"mode": text} when it names a mode and {"key": text} otherwise, e.g.
        // "prepend" sets PREPEND, while "id" sets the keys to ["id"].
        Map<String, Object> source = utils.optionsWith(string);
        return this.copyWith(source);
    }

    /**
     * 使用配置选项创建合并选项对象
     */
    @Override
    public MapMergeOptions copyWith(Map<String, Object> source) {
        // All changes go to the copy, so neither this instance nor a locked preset is touched; a
        // blank source returns the plain copy.
        MapMergeOptions result = this.copy();
        if (VerifyTools.isBlank(source)) {
            return result;
        }

        String mode = MapTools.getString(source, "mode");
        if (VerifyTools.isNotBlank(mode)) {
            // Each setting is applied only when present and non-blank, so anything missing from
            // the source keeps the value copied from this instance.
            result.setListMergeMode(mode);
        }

        // The lookup path lists both the "keys" and "key" spellings.
        String keys = MapTools.getString(source, "keys||key");
        if (VerifyTools.isNotBlank(keys)) {
            // Several keys are joined by '+', e.g. "type+code" becomes ["type", "code"], which
            // mirrors how exportAsMap writes them.
            result.setListItemKeys(StringTools.splits(keys, '+'));
        }

        String orderBy = MapTools.getString(source, "orderBy");
        if (VerifyTools.isNotBlank(orderBy)) {
            result.setListOrderBy(orderBy);
        }

        // The lookup path lists both "nullValue" and "forceNullValue"; the strings found replace
        // any inherited forced-null values rather than adding to them.
        List<String> forceNullValue = MapTools.getStrings(source, "nullValue||forceNullValue");
        if (VerifyTools.isNotBlank(forceNullValue)) {
            result.setForceNullValues(forceNullValue);
        }

        String ignoreFields = MapTools.getString(source, "ignoreField||ignoreFields");
        if (VerifyTools.isNotBlank(ignoreFields)) {
            // The field names are parsed by the simple matcher parser with OR logic and "equals"
            // as the match type passed in.
            StringMatcher matcher = StringMatcherParsers.simple().parseMatchers(ignoreFields, StringMatcher.LogicType.OR, "equals");
            result.setIgnoreFieldMatcher(matcher);
        }
        return result;
    }

    /**
     * 导出为源数据
     */
    @Override
    public Map<String, Object> exportAsMap() {
        // LinkedHashMap keeps the output in the order mode, key or keys, orderBy, nullValue; the
        // option field and the ignore matcher are not written out.
        Map<String, Object> map = new LinkedHashMap<>();
        if (VerifyTools.isNotBlank(this.listMergeMode)) {
            // The name is lowercased, e.g. OVERRIDE becomes "override", which MergeMode.of reads
            // back because it ignores case.
            map.put("mode", this.listMergeMode.name().toLowerCase());
        }
        // A single key is written as "key" and several are joined with '+' under "keys", e.g.
        // ["type", "code"] gives "type+code"; an empty list writes neither.
        if (this.listItemKeys != null && this.listItemKeys.size() == 1) {
            map.put("key", this.listItemKeys.get(0));
        } else if (this.listItemKeys != null && this.listItemKeys.size() > 1) {
            map.put("keys", ConvertTools.joinToString(this.listItemKeys, '+'));
        }
        if (VerifyTools.isNotBlank(this.listOrderBy)) {
            map.put("orderBy", this.listOrderBy.toString());
        }
        if (VerifyTools.isNotBlank(this.forceNullValues)) {
            // The values are written under "nullValue", one of the two names that copyWith reads.
            map.put("nullValue", ConvertTools.joinToString(this.forceNullValues));
        }
        return map;
    }



    /**
     * 合并选项查找器
     */
    public static class Finder implements MapMerger.MergeOptions.Finder {

        /**
         * The registry is read on each call, so a MergeUtils set later on an unlocked registry is
         * picked up.
         */
        private final MapMergeRegistry registry;

        public Finder(MapMergeRegistry registry) {
            this.registry = registry;
        }

        @Override
        public MapMerger.MergeOptions findMergeOptions(String fieldName, List<?> oldList, List<?> newList, MapMerger.MergeOptions defaults) {
            // With null defaults or a blank option field, the lists are not scanned and defaults,
            // which may be null, is returned as is.
            String optionField = (defaults == null ? null : defaults.getOptionField());
            if (VerifyTools.isBlank(optionField)) {
                return defaults;
            }

            MapMerger.MergeUtils utils = this.registry.getMergeUtils();

            Map<String, Object> oldOptions = utils.findMergeOptions(fieldName, oldList, optionField);
            Map<String, Object> newOptions = utils.findMergeOptions(fieldName, newList, optionField);
            // When neither list has a marker, the same defaults object comes back and no copy is
            // made. Otherwise the old marker is applied first and the new one second; a missing
            // side only copies. E.g. old {"mode": "append", "key": "id"} with new {"mode":
            // "override"} gives OVERRIDE with key id.
            if (VerifyTools.isAllBlank(oldOptions, newOptions)) {
                return defaults;
            }

            // 覆盖以新数据优先
            return defaults.copyWith(oldOptions).copyWith(newOptions);
        }

        @Override
        public MapMerger.MergeOptions findMergeOptions(String fieldName, List<?> list, MapMerger.MergeOptions defaults) {
            String optionField = (defaults == null ? null : defaults.getOptionField());
            if (VerifyTools.isBlank(optionField)) {
                return defaults;
            }

            MapMerger.MergeUtils utils = this.registry.getMergeUtils();
            Map<String, Object> options = utils.findMergeOptions(fieldName, list, optionField);
            // Without a marker, defaults is returned unchanged; with one, its settings are applied
            // to a copy of defaults.
            if (VerifyTools.isBlank(options)) {
                return defaults;
            }

            // 覆盖以新数据优先
            return defaults.copyWith(options);
        }
    }

}
