package com.gitee.obvolix.able.beans;

/**
 * 文本项
 */
public interface TextItem {

    /**
     * 获取文本
     *
     * @return 文本
     */
    String getText();

}
