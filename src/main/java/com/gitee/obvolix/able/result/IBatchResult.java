package com.gitee.obvolix.able.result;

import java.util.List;

/**
 * 表示批量操作的结果
 */
public interface IBatchResult<T extends IBatchResult.Failed> {

    /**
     * 返回总记录数
     * 
     * @return 总记录数
     */
    Integer getTotal();

    /**
     * 返回失败的数据信息
     * 
     * @return 失败项列表
     */
    List<T> getFailed();

    /**
     * 批量失败的项目
     */
    public static interface Failed extends IResultMessage {
        /**
         * 返回发生异常的数据索引, 从0开始
         * 
         * @return 异常数据索引
         */
        Integer getIndex();
    }

}
