package com.gitee.obvolix.able.beans;

/**
 * 可复制的对象
 */
public interface Copyable {

    /**
     * 复制对象
     *
     * @return 副本
     */
    Object copy();

}
