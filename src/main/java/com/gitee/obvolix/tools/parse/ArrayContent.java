package com.gitee.obvolix.tools.parse;

import java.util.List;

/**
 * 数组内容
 *
 */
public class ArrayContent {

    /** 数组项 **/
    private final List<String> items;

    /**
     * 构造方法
     *
     * @param items 数组项
     */
    public ArrayContent(List<String> items) {
        // The list is stored as given, and getItems returns that same list.
        this.items = items;
    }

    /**
     * 获取数组项
     *
     * @return 数组项
     */
    public List<String> getItems() {
        return items;
    }

}
