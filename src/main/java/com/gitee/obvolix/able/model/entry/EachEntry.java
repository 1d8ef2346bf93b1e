/*
 * Key and value handed once per entry to a MapWalker interceptor; both are final and set only in
 * the constructor.
 */
package com.gitee.obvolix.able.model.entry;

/**
 * 遍历时交给拦截器的条目
 */
public class EachEntry {

    /** 字段名 **/
    private final String key;
    /** 字段值 **/
    private final Object value;

    public EachEntry(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

}
