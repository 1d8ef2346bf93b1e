/*
 * Logs on behalf of the code that called into a given entry class. Each level method funnels into
 * log, which finds the caller frame through the global helper and asks the backend whether that
 * level is enabled. Only then does it build the message with the maker. The backend is chosen once
 * at class load as the first of Logback, Log4j2 and Log4j1 whose class is present, and with none
 * of them every call does nothing.
 */
package com.gitee.obvolix.tools.logging;

import com.gitee.obvolix.tools.utils.ClassTools;

/**
 * 日志操作器, 以入口类之后的真实调用方的身份输出日志
 *
 */
class LogOperator implements LogTools.Api.Operator {

    /** 日志服务: LOGBACK/LOG4J2/LOG4J1 中首个存在的 */
    private static final LogService service = findLogService();

    /** 日志入口类名 */
    private final String entryPointer;

    /** 日志制造器 */
    private final LogTools.Api.Maker maker;

    public LogOperator(Class<?> entryPointer, LogTools.Api.Maker maker) {
        this(entryPointer.getName(), maker);
    }

    public LogOperator(String entryPointer, LogTools.Api.Maker maker) {
        this.entryPointer = entryPointer;
        this.maker = maker;
    }

    public LogOperator(String entryPointer) {
        this(entryPointer, new LogMaker());
    }

    @Override
    public void trace(String message, Object... args) {
        log(LogLevel.TRACE, message, args);
    }

    @Override
    public void debug(String message, Object... args) {
        log(LogLevel.DEBUG, message, args);
    }

    @Override
    public void info(String message, Object... args) {
        log(LogLevel.INFO, message, args);
    }

    @Override
    public void warn(String message, Object... args) {
        log(LogLevel.WARN, message, args);
    }

    @Override
    public void error(String message, Object... args) {
        log(LogLevel.ERROR, message, args);
    }

    /**
     * 级别启用时才生成日志内容, 以入口类名作为 fqcn 交给日志服务;
     * 入口类不在调用栈上时, 以操作器自身的调用方和类名代替
     */
    protected void log(LogLevel level, String message, Object... args) {
        if (service == null) {
            return;
        }
        // When no frame follows the entry class, the operator itself becomes the boundary, so the
        // reported caller is whoever called this operator.
        String fqcn = entryPointer;
        StackTraceElement caller = LogTools.global.helper().findRealCaller(fqcn);
        if (caller == null) {
            fqcn = LogOperator.class.getName();
            caller = LogTools.global.helper().findRealCaller(fqcn);
        }
        if (service.isEnabledFor(caller, level)) {
            service.log(caller, fqcn, level, maker.makeMessage(message, args));
        }
    }

    /**
     * Presence is checked without initialising the class, so a missing library simply yields null
     * and disables logging.
     */
    private static LogService findLogService() {
        if (ClassTools.isPresent("ch.qos.logback.classic.Logger")) {
            return new LogServiceForLogback();
        } else if (ClassTools.isPresent("org.apache.logging.log4j.LogManager")) {
            return new LogServiceForLog4j2();
        } else if (ClassTools.isPresent("org.apache.log4j.Logger")) {
            return new LogServiceForLog4j1();
        } else {
            return null;
        }
    }
}
