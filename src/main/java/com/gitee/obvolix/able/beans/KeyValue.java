package com.gitee.obvolix.able.beans;

/**
 * 键值对
 *
 * @param <T> 值的类型
 */
public class KeyValue<T> {

    private final String key;
    private final T value;

    public KeyValue(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

}
