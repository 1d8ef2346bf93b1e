/*
 * Five severities, from the most verbose, TRACE, to the most severe, ERROR.
 */
package com.gitee.obvolix.tools.logging;

/**
 * 日志级别
 *
 */
public enum LogLevel {

    TRACE,

    DEBUG,

    INFO,

    WARN,

    ERROR;
}
