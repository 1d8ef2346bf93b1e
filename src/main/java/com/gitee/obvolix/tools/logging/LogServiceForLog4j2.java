/*
 * Writes log records through Log4j 2 under a logger named after the caller's class. The enabled
 * check comes first, so disabled levels skip formatting, and the caller frame is passed as the
 * record's location.
 */
package com.gitee.obvolix.tools.logging;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.SimpleMessage;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * 日志服务 LOG4J2 实现
 *
 */
public class LogServiceForLog4j2 implements LogService {

    @Override
    public void log(StackTraceElement caller, String fqcn, LogLevel level, String message, Object... args) {
        String callerName = caller.getClassName();
        Logger logger = LogManager.getLogger(callerName);
        Level realLevel = convertToRealLevel(level);
        if (!logger.isEnabled(realLevel)) {
            return;
        }

        // SLF4J's MessageFormatter fills the {} placeholders, and a trailing Throwable left over
        // after them becomes the record's throwable.
        FormattingTuple tuple = MessageFormatter.arrayFormat(message, args);
        SimpleMessage simpleMessage = new SimpleMessage(tuple.getMessage());
        Throwable throwable = tuple.getThrowable();
        // Passing fqcn together with an explicit location means Log4j 2 does not need to search
        // the stack for the caller.
        logger.logMessage(realLevel, null, fqcn, caller, simpleMessage, throwable);
    }

    @Override
    public boolean isEnabledFor(StackTraceElement caller, LogLevel level) {
        String callerName = caller.getClassName();
        Logger logger = LogManager.getLogger(callerName);
        Level realLevel = convertToRealLevel(level);
        return logger.isEnabled(realLevel);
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
}
