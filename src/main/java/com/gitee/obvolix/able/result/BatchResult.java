package com.gitee.obvolix.able.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 表示批量操作的结果
 */
public class BatchResult implements IBatchResult<BatchResult.FailedItem>, Serializable {
    private static final long serialVersionUID = 1L;

    /** 总记录数 */
    private Integer total = 0;
    /** 失败的数据信息 */
    private final List<FailedItem> failed = new ArrayList<>();

    /**
     * 添加失败的项目
     * 
     * @param index 索引
     * @param result 结果信息
     */
    public void addFailed(int index, IResultMessage result) {
        // No dedup: the same index can be added more than once, for example once per failing
        // field.
        failed.add(new FailedItem(index, result));
    }

    /**
     * 添加失败的项目
     * 
     * @param index 索引
     * @param field 字段
     * @param result 结果信息
     */
    public void addFailed(int index, String field, IResultMessage result) {
        // The field is kept so callers can tell which property of the item failed; the
        // one-argument overload leaves it null.
        failed.add(new FailedItem(index, field, result));
    }

    /**
     * 返回失败的数据信息
     * 
     * @return 返回失败的数据信息
     */
    @Override
    public List<FailedItem> getFailed() {
        return failed;
    }

    /**
     * 将总记录数加1
     */
    public void addTotal() {
        addTotal(1);
    }

    /**
     * 将总记录数加指定的值
     * 
     * @param number 数量
     */
    public void addTotal(int number) {
        // Plain int arithmetic on the boxed value: a negative number lowers the total and overflow
        // wraps silently.
        this.total += number;
    }

    /**
     * 设置总记录数
     * 
     * @param total 总记录数
     */
    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * 返回总记录数
     * 
     * @return 总记录数
     */
    @Override
    public Integer getTotal() {
        return total;
    }

    /**
     * 批量失败的项目
     */
    public static class FailedItem implements IBatchResult.Failed, Serializable {
        private static final long serialVersionUID = 1L;

        private Integer index;
        private String field;
        private String code;
        private String message;

        public FailedItem() {
        }

        public FailedItem(Integer index, IResultMessage cause) {
            this(index, null, cause);
        }

        /**
         * Code and message are copied out of cause at construction, so later changes to cause are
         * not reflected; a null cause throws NullPointerException here.
         */
        public FailedItem(Integer index, String field, IResultMessage cause) {
            this.index = index;
            this.field = field;
            this.code = cause.getCode();
            this.message = cause.getMessage();
        }

        /**
         * 返回发生异常的数据索引, 从0开始
         * 
         * @return 异常数据索引
         */
        @Override
        public Integer getIndex() {
            return index;
        }

        /**
         * 设置发生异常的数据索引, 从0开始
         * 
         * @param index 异常数据索引
         */
        public void setIndex(Integer index) {
            this.index = index;
        }

        /**
         * 返回异常的属性设置, 如果是数据异常这一属性会为空
         * 
         * @return 返回发生异常的属性名称
         */
        public String getField() {
            return field;
        }

        /**
         * 设置发生异常的属性名称
         * 
         * @param field 异常属性
         */
        public void setField(String field) {
            this.field = field;
        }

        /**
         * 返回业务代码
         * 
         * @return 业务代码
         */
        @Override
        public String getCode() {
            return code;
        }

        /**
         * 设置业务代码
         * 
         * @param code 业务代码
         */
        public void setCode(String code) {
            this.code = code;
        }

        /**
         * 返回消息描述
         * 
         * @return 消息描述
         */
        @Override
        public String getMessage() {
            return message;
        }

        /**
         * 设置消息描述
         * 
         * @param message 消息描述
         */
        public void setMessage(String message) {
            this.message = message;
        }

    }

}
