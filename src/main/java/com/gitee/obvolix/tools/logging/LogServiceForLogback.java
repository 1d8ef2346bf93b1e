/*
 * Writes log records through logback under a logger named after the caller's class. The level
 * check uses logback's Level, while the write goes through SLF4J's LocationAwareLogger entry,
 * which takes an int level, so each LogLevel is mapped twice.
 */
package com.gitee.obvolix.tools.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import org.slf4j.LoggerFactory;
import org.slf4j.spi.LocationAwareLogger;

/**
 * 日志服务 LOGBACK 实现
 *
 */
public class LogServiceForLogback implements LogService {

    @Override
    public void log(StackTraceElement caller, String fqcn, LogLevel level, String message, Object... args) {

        String callerName = caller.getClassName();
        // The cast requires SLF4J to be bound to logback's classic Logger; with any other binding
        // it throws ClassCastException.
        Logger logger = (Logger) LoggerFactory.getLogger(callerName);
        Level realLevel = convertToRealLevel(level);
        int intLevel = convertToIntLevel(level);
        if (logger.isEnabledFor(realLevel)) {
            // The message and arguments go in unformatted for logback to fill. The fqcn lets
            // logback find the calling frame on its own, so here the caller element only names the
            // logger.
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
     * These are the integer level codes slf4j's LocationAwareLogger expects.
     */
    private int convertToIntLevel(LogLevel level) {
        switch (level) {
        case TRACE:
            return LocationAwareLogger.TRACE_INT;
        case INFO:
            return LocationAwareLogger.INFO_INT;
        case WARN:
            return LocationAwareLogger.WARN_INT;
        case ERROR:
            return LocationAwareLogger.ERROR_INT;
        case DEBUG:
        default:
            return LocationAwareLogger.DEBUG_INT;
        }
    }
}
