package com.gitee.obvolix.able.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * 子字符串: 内容及其在原文中的位置
 */
public class SubString {

    /** 子字符串内容 **/
    private final String content;
    /** 在原文中的开始位置 **/
    private final int start;
    /** 在原文中的结束位置(不含) **/
    private final int end;
    /** 附加信息 **/
    private final Map<String, Object> extra = new HashMap<>();

    public SubString(String content, int start, int end) {
        this.content = content;
        this.start = start;
        this.end = end;
    }

    public String getContent() {
        return content;
    }

    /**
     * 增加附加信息
     *
     * @param key 键
     * @param value 值
     */
    public void putExtra(String key, Object value) {
        this.extra.put(key, value);
    }

}
