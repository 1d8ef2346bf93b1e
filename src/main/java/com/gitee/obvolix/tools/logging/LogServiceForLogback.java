package com.gitee.obvolix.tools.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import org.slf4j.LoggerFactory;

/**
 * 日志服务 LOGBACK 实现
 *
 */
public class LogServiceForLogback implements LogService {

    @Override
    public void log(StackTraceElement caller, String fqcn, LogLevel level, String message, Object... args) {

        String callerName = caller.getClassName();
        Logger logger = (Logger) LoggerFactory.getLogger(callerName);
        Level realLevel = convertToRealLevel(level);
        int intLevel = convertToIntLevel(level);
        if (logger.isEnabledFor(realLevel)) {
            // logback formats the message and args itself; fqcn marks where its caller search
            // begins.
            logger.log(null, fqcn, intLevel, message, args, null);
        }
    }

    @Override
    public boolean isEnabledFor(StackTraceElement caller, LogLevel level) {
        String callerName = caller.getClassName();
        Logger logger = (Logger) LoggerFactory.getLogger(callerName);
        Level realLevel = convertToRealLevel(level);
        return logger.isEnabledFor(realLevel);
    }

    private Level convertToRealLevel(LogLevel level) {
        switch (level) {
        case TRACE:
            return Level.TRACE;
        case INFO:
            return Level.INFO;
        case WARN:
            return Level.WARN;
        case ERROR:
            return Level.ERROR;
        case DEBUG:
        default:
            return Level.DEBUG;
        }
    }

    /**
     * These are the integer level codes logback's LocationAwareLogger expects: 0, 10, 20, 30, 40.
     */
    private int convertToIntLevel(LogLevel level) {
        switch (level) {
        case TRACE:
            return 0;
        case INFO:
            return 20;
        case WARN:
            return 30;
        case ERROR:
            return 40;
        case DEBUG:
        default:
            return 10;
        }
    }
}
