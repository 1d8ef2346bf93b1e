/*
 * Shared result codes: the code is the constant's name, and the message is looked up by that same
 * name through LocaleTools.
 */
package com.gitee.obvolix.able.result;

import com.gitee.obvolix.able.i18n.LocaleTools;

/**
 * 公共返回码
 */
public enum ResultCode implements IResultMessage {

    /** 服务器内部错误 **/
    SERVER_INNER_ERROR,

    /** 参数不能为空 **/
    PARAMETER_IS_REQUIRED;

    @Override
    public String getCode() {
        return this.name();
    }

    @Override
    public String getMessage() {
        return LocaleTools.toDefaultMessage(this.name());
    }

}
