package com.gitee.obvolix.able.enums;

import com.gitee.obvolix.able.i18n.LocaleTools;
import com.gitee.obvolix.able.result.IResultMessage;

/**
 * 文件操作返回码
 */
public enum FileErrorCode implements IResultMessage {

    /** 文件读取失败 **/
    FILE_READ_ERROR;

    @Override
    public String getCode() {
        return this.name();
    }

    @Override
    public String getMessage() {
        return LocaleTools.toDefaultMessage(this.name());
    }

}
