/*
 * Default retrieval strategy: each method returns ConvertTools.tryCopyObject of the new or the old
 * value, taking no account of the other value or the field path, and the one-value forms pass null
 * for the missing side.
 */
package com.gitee.obvolix.able.map.merge;

import com.gitee.obvolix.tools.utils.ConvertTools;

/**
 * 直接拷贝新旧对象的实现
 */
class MapRetrievalStrategy implements MapMerger.RetrievalStrategy {

    /**
     * Shared instance that MapMergeRegistry returns when no strategy has been set.
     */
    public static final MapRetrievalStrategy defaults = new MapRetrievalStrategy();

    @Override
    public Object resolveNewValue(String fieldPath, Object newValue) {
        return this.resolveNewValue(fieldPath, null, newValue);
    }

    @Override
    public Object resolveOldValue(String fieldPath, Object oldValue) {
        return this.resolveOldValue(fieldPath, oldValue, null);
    }

    @Override
    public <T> Object resolveNewValue(String fieldPath, T oldValue, T newValue) {
        return ConvertTools.tryCopyObject(newValue);
    }

    @Override
    public <T> Object resolveOldValue(String fieldPath, T oldValue, T newValue) {
        return ConvertTools.tryCopyObject(oldValue);
    }

}
