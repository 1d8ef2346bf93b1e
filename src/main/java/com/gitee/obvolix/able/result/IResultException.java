package com.gitee.obvolix.able.result;

/**
 * 业务异常, 请继承此接口以统一标准
 * 
 * @see com.gitee.obvolix.able.exception.ServiceException
 */
public interface IResultException extends IResultMessage {

    /**
     * 返回简单消息
     * 
     * @return 简单消息
     */
    String getSimpleMessage();

    /**
     * 返回详细信息
     * 
     * @return 详细信息
     */
    String getDetails();

}
