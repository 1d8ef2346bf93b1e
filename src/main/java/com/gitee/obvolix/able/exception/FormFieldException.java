package com.gitee.obvolix.able.exception;

import com.gitee.obvolix.able.result.IResultMessage;

/**
 * 表单字段异常
 */
public class FormFieldException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /** 出错的字段 **/
    private final String field;

    /**
     * 构造函数
     *
     * @param field 出错的字段
     * @param result 返回码
     */
    public FormFieldException(String field, IResultMessage result) {
        super(result);
        this.field = field;
    }

    public String getField() {
        return field;
    }

}
