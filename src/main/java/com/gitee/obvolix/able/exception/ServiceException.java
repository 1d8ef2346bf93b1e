package com.gitee.obvolix.able.exception;

import com.gitee.obvolix.able.result.IResultException;
import com.gitee.obvolix.able.result.IResultMessage;
import com.gitee.obvolix.tools.logging.LogTools;

/**
 * 业务异常
 */
public class ServiceException extends RuntimeException implements IResultException {

    private static final long serialVersionUID = 1L;

    /** 错误代码 **/
    private final String code;
    /** 简单消息 **/
    private final String simpleMessage;
    /** 详细信息 **/
    private String details;

    /**
     * 构造函数
     *
     * @param result 返回码
     */
    public ServiceException(IResultMessage result) {
        this.code = result.getCode();
        this.simpleMessage = result.getMessage();
    }

    /**
     * 构造函数
     *
     * @param result 返回码
     * @param cause 原因
     */
    public ServiceException(IResultMessage result, Throwable cause) {
        super(cause);
        this.code = result.getCode();
        this.simpleMessage = result.getMessage();
    }

    /**
     * 设置详细信息
     *
     * @param details 详细信息
     * @return 当前异常
     */
    public ServiceException setDetails(String details) {
        this.details = details;
        return this;
    }

    /**
     * 设置详细信息, 格式中的{}依次由参数替换
     *
     * @param format 格式, 如: "{} to json string error"
     * @param args 参数
     * @return 当前异常
     */
    public ServiceException setDetails(String format, Object... args) {
        this.details = LogTools.global.maker().makeMessage(format, args);
        return this;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getSimpleMessage() {
        return simpleMessage;
    }

    @Override
    public String getDetails() {
        return details;
    }

    /**
     * 简单消息及详细信息, 如: "Server internal error: parse json object string error"
     */
    @Override
    public String getMessage() {
        if (details == null || details.isEmpty()) {
            return simpleMessage;
        }
        return simpleMessage + ": " + details;
    }

}
