/*
 * Declares the map-merging contract and the interfaces around it: the merger, a registry of
 * swappable helpers, options that stay editable until locked, a Finder that reads options from
 * list markers, a Customization hook, the MergeUtils helpers, the MergeMode values and the value
 * retrieval strategy. OPTION_FIELD gives the default marker name, used by setOptionFieldDefaults.
 * The defaults merger is built on MapMergeRegistry.defaults, so every use of it shares that
 * registry, its helpers and its locked preset options. The registry supplies the MergeUtils that
 * options and Finder call for parsing, finding and inserting markers.
 */
package com.gitee.obvolix.able.map.merge;

import com.gitee.obvolix.able.beans.Copyable;
import com.gitee.obvolix.able.jdbc.ordering.Orderings;
import com.gitee.obvolix.able.matches.StringMatcher;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Map合并接口
 */
public interface MapMerger extends Copyable {

    /**
     * 默认合并选项字段
     */
    String OPTION_FIELD = "$merge$";

    /**
     * 默认实现
     */
    MapMerger defaults = new MapMergeInstance(MapMergeRegistry.defaults);



    /**
     * 合并字典
     *
     * @param oldMap  原字典
     * @param newMap  新字典
     * @param options 合并选项
     * @return 合并后的字典
     */
    Map<String, Object> merging(Map<String, Object> oldMap, Map<String, Object> newMap, MergeOptions options);

    /**
     * 合并列表数据
     *
     * @param oldList 原列表
     * @param newList 新列表
     * @param options 合并选项
     * @return 合并后的列表
     */
    List<?> merging(Collection<?> oldList, Collection<?> newList, MergeOptions options);



    /**
     * 获取注册器
     */
    MergeRegistry registry();

    /**
     * 复制对象
     */
    @Override
    MapMerger copy();



    // ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ----

    /**
     * 合并注册器
     */
    interface MergeRegistry extends Copyable {

        /**
         * In MapMergeRegistry this getter falls back to MapRetrievalStrategy.defaults, so it does
         * not return null there.
         */
        RetrievalStrategy getRetrievalStrategy();

        /**
         * 设置值恢复策略
         */
        MapMerger.MergeRegistry setRetrievalStrategy(RetrievalStrategy retrievalStrategy);

        /**
         * Options use this for copyWith(String) and insertInto, and the Finder uses it to read
         * markers; MapMergeRegistry falls back to MapMergeUtils.defaults when none is set.
         */
        MergeUtils getMergeUtils();

        /**
         * 设置合并工具集
         */
        MapMerger.MergeRegistry setMergeUtils(MergeUtils mergeUtils);

        /**
         * In MapMergeRegistry, a finder that has been set wins; otherwise a Finder bound to that
         * registry is created once and reused.
         */
        MapMerger.MergeOptions.Finder getMergeOptionFinder();

        /**
         * 设置合并选项查找器
         */
        MapMerger.MergeRegistry setMergeOptionFinder(MergeOptions.Finder mergeOptionFinder);

        /**
         * 获取简单合并选项(默认: 不指定 optionField)<br>
         */
        MapMerger.MergeOptions getSimpleOptions();

        /**
         * 获取配置合并选项(默认: 指定 optionField 为 $merge$)<br>
         */
        MapMerger.MergeOptions getConfigOptions();



        /**
         * 锁定为不可修改状态(无法通过方法再打开)<br>
         */
        MapMergeRegistry lockToUnmodifiable();

        /**
         * 创建副本对象<br>
         * <b>注意: 副本对象复制的是各类辅助对象的副本, 而非原样的引用</b>
         */
        @Override
        MapMerger.MergeRegistry copy();
    }



    // ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ----

    /**
     * 合并选项
     */
    interface MergeOptions extends Copyable {

        /**
         * 判断对象是否为合并选项
         */
        boolean isMergeOptions(Object object);

        // ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ----

        /**
         * 获取数组合并选项
         */
        MergeMode getListMergeMode();

        /**
         * 设置数组合并选项
         */
        MapMerger.MergeOptions setListMergeMode(MergeMode mode);

        /**
         * 设置数组合并选项
         */
        MapMerger.MergeOptions setListMergeMode(String mode);

        /**
         * 获取关键字
         */
        List<String> getListItemKeys();

        /**
         * 设置key
         */
        MapMerger.MergeOptions setListItemKeys(String... keys);

        /**
         * 设置key
         */
        MapMerger.MergeOptions setListItemKeys(List<String> keys);

        /**
         * 添加key
         */
        MapMerger.MergeOptions addListItemKeys(String... keys);



        // ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ----

        /**
         * 获取排序
         */
        Orderings getListOrderBy();

        /**
         * 设置排序
         */
        MapMerger.MergeOptions setListOrderBy(Orderings orderBy);

        /**
         * 设置排序
         */
        MapMerger.MergeOptions setListOrderBy(String orderBy);



        // ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ----

        /**
         * 获取配置字段名
         */
        String getOptionField();

        /**
         * 设置配置字段名
         */
        MapMerger.MergeOptions setOptionField(String optionField);

        /**
         * 表示将用 {@linkplain MapMerger#OPTION_FIELD} 做配置字段名
         */
        MapMerger.MergeOptions setOptionFieldDefaults();



        // ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ----

        /**
         * 获取强制指定空值的表达
         */
        List<String> getForceNullValues();

        /**
         * 设置强制空值的表达
         */
        MapMerger.MergeOptions setForceNullValues(List<String> nullValues);

        /**
         * 增加强制空值的表达
         */
        MapMerger.MergeOptions addForceNullValues(String... nullValues);

        /**
         * 设置默认的强制空值表达
         */
        MapMerger.MergeOptions setForceNullDefaults();

        /**
         * 判断是否为强制空值指定
         */
        boolean isForceNullValue(Object value);



        // ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ----

        /**
         * 获取字段名称忽略过滤
         */
        StringMatcher getIgnoreFieldMatcher();

        /**
         * 设置 - 字段名称忽略过滤
         */
        MapMerger.MergeOptions setIgnoreFieldMatcher(StringMatcher matcher);



        // ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ----

        /**
         * 获取获取对象定制接口
         */
        Customization getCustomization();

        /**
         * 设置获取对象定制接口
         */
        MapMerger.MergeOptions setCustomization(Customization customization);



        // ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ----

        /**
         * 导出为源数据
         */
        Map<String, Object> exportAsMap();

        /**
         * 锁定为不可修改状态(无法通过方法再打开)<br>
         */
        MapMerger.MergeOptions lockToUnmodifiable();

        /**
         * 将配置选项插入到列表中<br>
         */
        void insertInto(List<?> list);

        /**
         * 创建新实例, 并拷贝原配置及设置
         */
        @Override
        MapMerger.MergeOptions copy();

        /**
         * 使用配置选项创建合并选项对象
         */
        @Deprecated
        MapMerger.MergeOptions create(String string);

        /**
         * 使用配置选项创建合并选项对象
         */
        @Deprecated
        MapMerger.MergeOptions create(Map<String, Object> options);

        /**
         * 使用配置选项创建合并选项对象
         */
        MapMerger.MergeOptions copyWith(String string);

        /**
         * 使用配置选项创建合并选项对象
         */
        MapMerger.MergeOptions copyWith(Map<String, Object> options);



        // ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ----

        /**
         * 合并选项查找器
         */
        interface Finder {

            /**
             * 按合并需要查询合并选项<br>
             * 在合并列表时, 通过原有的列表项 与 新数据项将合并选项解析出来
             *
             * @param fieldPath 当前字段路径
             * @param oldList   原有列表
             * @param newList   新增列表
             * @param defaults  默认合并选项
             * @return 合并选项; 如无则返回 defaults
             */
            MapMerger.MergeOptions findMergeOptions(String fieldPath, List<?> oldList, List<?> newList, MergeOptions defaults);

            /**
             * 按合并需要查询合并选项<br>
             * 在合并列表时, 通过 新数据项将合并选项解析出来
             *
             * @param fieldPath 当前字段路径
             * @param list      新增列表
             * @param defaults  默认合并选项
             * @return 合并选项; 如无则返回 defaults
             */
            MapMerger.MergeOptions findMergeOptions(String fieldPath, List<?> list, MergeOptions defaults);

        }

    }

    /**
     * 合并选项定制接口
     */
    interface Customization {

        /**
         * 定制合并选项
         *
         * @param fieldPath 当前字段路径
         * @param options   原始选项
         * @return 定制后选项
         */
        MergeOptions resolve(String fieldPath, MergeOptions options);
    }

    // ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ----

    /**
     * 合并工具集
     */
    interface MergeUtils {

        /**
         * 从文本中解析合并选项<br>
         * 文本为合并模式名称(append/prepend/auto/override)时视为 mode, 否则视为 key
         */
        Map<String, Object> optionsWith(String string);

        /**
         * 在列表中查找匹配的对象
         */
        int findObjectInList(Object object, List<?> list, List<String> keys);

        /**
         * 从列表中找到合并选项设定值并导出
         */
        Map<String, Object> findMergeOptions(String fieldName, List<?> list, String optionField);

        /**
         * 从列表中找到合并选项设定值, 并从列表中移除本数据
         */
        Map<String, Object> clearMergeOptions(List<?> list, String optionField);

        /**
         * 在数组头部插入一条标记
         */
        void insertMergeOptions(List<?> list, String optionField, MapMerger.MergeOptions options);

    }

    // ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ----

    /**
     * 合并模式
     */
    public static enum MergeMode {

        /**
         * 自动模式
         */
        AUTO,

        /**
         * 追加模式
         */
        APPEND,

        /**
         * 前置模式
         */
        PREPEND,

        /**
         * 覆盖模式
         */
        OVERRIDE;

        /**
         * Compares the text with each of the four constant names, ignoring case, so "Override" and
         * "OVERRIDE" both give OVERRIDE.
         */
        public static MergeMode of(String mode) {
            for (MergeMode item : MergeMode.values()) {
                // equalsIgnoreCase returns false for a null argument, so a null mode reaches the
                // final return instead of throwing.
                if (item.name().equalsIgnoreCase(mode)) {
                    return item;
                }
            }
            // Callers read null as "not a mode": optionsWith then treats the text as a key, and
            // setListMergeMode(String) stores null.
            return null;
        }

    }

    // ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ----

    /**
     * 属性值恢复策略
     *
     * <pre>
     * 合并时:
     *      1. 新元素值以 新值为主
     *      2. 旧元素值以 旧值为主
     * </pre>
     */
    public static interface RetrievalStrategy {

        /**
         * In MapRetrievalStrategy, the one-value forms call the two-value forms with null for the
         * side that is missing.
         */
        Object resolveNewValue(String fieldPath, Object newValue);

        /**
         * MapRetrievalStrategy returns a ConvertTools.tryCopyObject result for the old value and
         * takes no account of the new value or the path.
         */
        Object resolveOldValue(String fieldPath, Object oldValue);

        <T> Object resolveNewValue(String fieldPath, T oldValue, T newValue);

        <T> Object resolveOldValue(String fieldPath, T oldValue, T newValue);
    }

}
