/*
 * Writes log records through log4j 1 under a logger named after the caller's class. The
 * LoggingEvent is built by hand so that its location info comes from the given caller frame rather
 * than from the current stack, and messages use SLF4J's MessageFormatter to fill {} placeholders.
 */
package com.gitee.obvolix.tools.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * 日志服务 LOG4J1 实现
 *
 */
public class LogServiceForLog4j1 implements LogService {

    @Override
    public void log(StackTraceElement caller, String fqcn, LogLevel level, String message, Object... args) {
        String callerName = caller.getClassName();
        Logger logger = Logger.getLogger(callerName);
        Level realLevel = convertToRealLevel(level);
        if (!logger.isEnabledFor(realLevel)) {
            return;
        }

        // StackTraceElement gives a null file name and a negative line number when these are
        // unknown, so both become ? in the location.
        String fileName = caller.getFileName() != null ? caller.getFileName() : "?";
        String className = caller.getClassName();
        String methodName = caller.getMethodName();
        String lineNumber = caller.getLineNumber() >= 0 ? String.valueOf(caller.getLineNumber()) : "?";
        LocationInfo locationInfo = new LocationInfo(fileName, className, methodName, lineNumber);

        // A trailing Throwable that no placeholder consumes ends up in the tuple and is attached
        // as ThrowableInformation.
        FormattingTuple tuple = MessageFormatter.arrayFormat(message, args);
        LoggingEvent event = new LoggingEvent(fqcn, logger, System.currentTimeMillis(), realLevel, tuple.getMessage(),
                Thread.currentThread().getName(), tuple.getThrowable() == null ? null : new ThrowableInformation(tuple.getThrowable()),
                null, locationInfo, null);
        // callAppenders hands the event straight to the appender chain, so the enabled check at
        // the top is the level filter here.
        logger.callAppenders(event);
    }

    @Override
    public boolean isEnabledFor(StackTraceElement caller, LogLevel level) {
        String callerName = caller.getClassName();
        Logger logger = Logger.getLogger(callerName);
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

        // Any value without its own case falls back to DEBUG.
        case DEBUG:
        default:
            return Level.DEBUG;
        }
    }
}
