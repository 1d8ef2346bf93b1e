package com.gitee.obvolix.tools.parse;

/**
 * 字符解析上下文参数
 *
 */
public interface CharContext {

    /**
     * 是否多行模式
     *
     * @return 是否多行模式
     */
    boolean multiline();

}
