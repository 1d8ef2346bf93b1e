package com.gitee.obvolix.tools.beans;

import java.util.HashMap;

/**
 * 增强的Map, 可按类型取值
 *
 */
public class MapPlus extends HashMap<String, Object> {

    /** 版本序列号 **/
    private static final long serialVersionUID = 1L;

    /**
     * 获取指定类型的值
     *
     * @param key 键
     * @param clazz 值类型
     * @param <T> 值类型
     * @return 值, 不存在时返回null
     * @throws ClassCastException 值不是指定类型
     */
    public <T> T getValue(String key, Class<T> clazz) {
        // A missing key and a stored null both return null. Class.cast passes null through. Use
        // wrapper classes, since int.class rejects a boxed Integer.
        return clazz.cast(get(key));
    }

}
