package com.gitee.obvolix.able.result;

/**
 * 结果消息, 请继承此接口以统一标准
 */
public interface IResultMessage {

    /**
     * 返回错误代码
     * 
     * @return 错误代码
     */
    String getCode();

    /**
     * 返回消息描述信息
     * 
     * @return 消息描述
     */
    String getMessage();

}
