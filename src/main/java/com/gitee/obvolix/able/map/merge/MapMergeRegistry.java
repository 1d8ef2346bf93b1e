/*
 * Central holder for the pieces that merging can swap out: the value retrieval strategy, the
 * MergeUtils and the options Finder, each falling back to a default when unset, plus two locked
 * preset options. The static defaults instance is the registry behind MapMerger.defaults.
 * lockToUnmodifiable blocks the three setters. The presets are built in field initialisers with
 * this registry, so they read its MergeUtils.
 */
package com.gitee.obvolix.able.map.merge;

import com.gitee.obvolix.able.beans.ModifyStatus;
import com.gitee.obvolix.tools.utils.ConvertTools;

/**
 * 合并选项注册器
 */
public class MapMergeRegistry implements MapMerger.MergeRegistry {

    /**
     * 默认注册器
     */
    public static final MapMergeRegistry defaults = new MapMergeRegistry();

    // 只读控制
    private final ModifyStatus modifyStatus = new ModifyStatus();

    // 合并策略
    private MapMerger.RetrievalStrategy retrievalStrategy;

    // 合并工具
    private MapMerger.MergeUtils mergeUtils;

    // 合并选项解析器
    private MapMerger.MergeOptions.Finder mergeOptionFinder;

    // 默认的合并选项查找器
    private MapMerger.MergeOptions.Finder defaultOptionFinder;

    // 简单合并选项
    private final MapMerger.MergeOptions simpleOptions = new MapMergeOptions(this).lockToUnmodifiable();

    // 配置合并选项
    private final MapMerger.MergeOptions configOptions = new MapMergeOptions(this)
            .setOptionFieldDefaults()
            .setForceNullDefaults()
            .lockToUnmodifiable();

    @Override
    public MapMerger.RetrievalStrategy getRetrievalStrategy() {
        // A null strategy falls back to MapRetrievalStrategy.defaults, so this getter never
        // returns null.
        return (retrievalStrategy != null ? retrievalStrategy : MapRetrievalStrategy.defaults);
    }

    @Override
    public MapMergeRegistry setRetrievalStrategy(MapMerger.RetrievalStrategy strategy) {
        this.modifyStatus.checkModifiable();
        this.retrievalStrategy = strategy;
        return this;
    }

    @Override
    public MapMerger.MergeUtils getMergeUtils() {
        // A null value falls back to MapMergeUtils.defaults.
        return (mergeUtils != null ? mergeUtils : MapMergeUtils.defaults);
    }

    @Override
    public MapMergeRegistry setMergeUtils(MapMerger.MergeUtils mergeUtils) {
        this.modifyStatus.checkModifiable();
        this.mergeUtils = mergeUtils;
        return this;
    }

    @Override
    public MapMerger.MergeOptions.Finder getMergeOptionFinder() {
        if (this.mergeOptionFinder != null) {
            return this.mergeOptionFinder;
        }

        if (this.defaultOptionFinder != null) {
            return this.defaultOptionFinder;
        }

        // An explicitly set finder always wins; otherwise a Finder bound to this registry is
        // created on first use and cached.
        this.defaultOptionFinder = new MapMergeOptions.Finder(this);
        return defaultOptionFinder;
    }

    @Override
    public MapMergeRegistry setMergeOptionFinder(MapMerger.MergeOptions.Finder mergeOptionFinder) {
        this.modifyStatus.checkModifiable();
        this.mergeOptionFinder = mergeOptionFinder;
        return this;
    }

    @Override
    public MapMerger.MergeOptions getSimpleOptions() {
        // This preset has no option field, so Finder returns it untouched; it is locked, so
        // changes need copy or copyWith.
        return this.simpleOptions;
    }

    @Override
    public MapMerger.MergeOptions getConfigOptions() {
        // This preset uses "$merge$" as the marker field and treats "NULL" and "null" as forced
        // nulls; it is locked like the simple preset.
        return this.configOptions;
    }

    @Override
    public MapMergeRegistry lockToUnmodifiable() {
        this.modifyStatus.lockToUnmodifiable();
        return this;
    }

    // ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ----

    @Override
    public MapMergeRegistry copy() {
        // The new registry starts unlocked with its own presets; defaultOptionFinder is not
        // carried over, so the copy later builds a Finder bound to itself, and the set helpers
        // pass through ConvertTools.tryCopyObject.
        MapMergeRegistry instance = new MapMergeRegistry();
        instance.mergeUtils = ConvertTools.tryCopyObject(this.mergeUtils);
        instance.retrievalStrategy = ConvertTools.tryCopyObject(this.retrievalStrategy);
        instance.mergeOptionFinder = ConvertTools.tryCopyObject(this.mergeOptionFinder);
        return instance;
    }

}
