package com.gitee.obvolix.tools.logging;

/**
 * 日志服务接口, 支持 LOGBACK/LOG4J1/LOG4J2
 *
 */
public interface LogService {

    /**
     * 以调用方的身份输出日志
     *
     * @param caller 调用方
     * @param fqcn 日志入口类名
     * @param level 日志级别
     * @param message 日志内容, 占位符为{}
     * @param args 参数
     */
    void log(StackTraceElement caller, String fqcn, LogLevel level, String message, Object... args);

    /**
     * 判断调用方是否启用了指定的日志级别
     *
     * @param caller 调用方
     * @param level 日志级别
     * @return 是否启用
     */
    boolean isEnabledFor(StackTraceElement caller, LogLevel level);

}
