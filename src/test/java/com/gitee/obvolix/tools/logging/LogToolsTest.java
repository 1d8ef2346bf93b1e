/*
 * Checks that LogTools and the Log4j 1 and 2 services print the caller's class and line, keep the
 * DEBUG level, trim stack traces to the caller's packages, and build makers and operators. Each
 * test sends System.out to a buffer before it runs and restores it after, and output() reads and
 * clears that buffer, so assertions see only what the current test printed. Expected line numbers
 * come from here(), which returns the frame of its caller, so each logging call must stay on the
 * line right after here().
 */
package com.gitee.obvolix.tools.logging;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class LogToolsTest {

    /**
     * Prefix printed for a location in this class: the class name, a colon, then the line number.
     */
    private static final String HERE = LogToolsTest.class.getName() + ':';
    /**
     * Name of LogTools, handed to the services as the logging class next to the explicit caller
     * frame.
     */
    private static final String FQCN = LogTools.class.getName();

    private PrintStream console;
    private ByteArrayOutputStream out;

    @BeforeEach
    void capture() {
        console = System.out;
        out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
    }

    @AfterEach
    void restore() {
        // Puts the real console back so later tests and the runner print normally.
        System.setOut(console);
    }

    private String output() {
        String text = out.toString();
        // Clearing lets one test read several outputs in turn, each holding only the text since
        // the last read.
        out.reset();
        return text;
    }

    private static StackTraceElement here() {
        // Index 0 is here() itself, so index 1 is the frame of the method that called it.
        return new Throwable().getStackTrace()[1];
    }

    @Test
    void infoShowsCallerLocation() {
        int line = here().getLineNumber() + 1;
        LogTools.info("user {} logged in", "alice");
        assertTrue(output().contains(HERE + line + " INFO user alice logged in"));
    }

    @Test
    void log4jServicesShowCallerLocation() {
        StackTraceElement caller = here();
        // The caller frame is passed in, so the printed line is the line of here(), not the line
        // of the log call.
        new LogServiceForLog4j2().log(caller, FQCN, LogLevel.INFO, "user {} logged in", "alice");
        assertTrue(output().contains(HERE + caller.getLineNumber() + " INFO user alice logged in"));
        new LogServiceForLog4j1().log(caller, FQCN, LogLevel.WARN, "user {} logged in", "bob");
        assertTrue(output().contains(HERE + caller.getLineNumber() + " WARN user bob logged in"));
    }

    @Test
    void directOperatorCallShowsCallerLocation() {
        int line = here().getLineNumber() + 1;
        // Calling the operator directly, not through the LogTools static methods, must still
        // report this line.
        LogTools.global.operator().info("direct {}", 1);
        assertTrue(output().contains(HERE + line + " INFO direct 1"));
    }

    @Test
    void offLevelPrintsNothing() {
        StackTraceElement caller = here();
        // The expected level is DEBUG, so this trace call must print nothing while the debug call
        // below prints.
        LogTools.trace("hidden");
        LogTools.debug("shown");
        new LogServiceForLog4j2().log(caller, FQCN, LogLevel.TRACE, "hidden");
        // log4j 1 at DEBUG: TRACE must not fall through to DEBUG
        new LogServiceForLog4j1().log(caller, FQCN, LogLevel.TRACE, "hidden");
        String text = output();
        assertTrue(text.contains(" DEBUG shown"));
        assertFalse(text.contains("hidden"));
    }

    @Test
    void exceptionTrimmedToCallerPackages() {
        try {
            Integer.parseInt("x");
        } catch (NumberFormatException e) {
            // The last argument is a Throwable, so it is used as the exception and not as a value
            // for a placeholder.
            LogTools.error("load {} failed", "x", new IllegalStateException("boom", e));
        }
        String text = output();
        assertTrue(text.contains(" ERROR load x failed\njava.lang.IllegalStateException: boom\n\tat " + HERE.replace(':', '.')));
        // each exception keeps its first frame, the others only inside the caller's packages
        assertTrue(text.contains("Caused by: java.lang.NumberFormatException: For input string: \"x\"\n\tat "));
        // forInputString is the first frame of the cause and is kept. parseInt comes after it and
        // lies outside the caller's packages, so it is dropped.
        assertTrue(text.contains("NumberFormatException.forInputString("));
        assertFalse(text.contains("Integer.parseInt("));
        assertFalse(text.contains("org.junit."));
    }

    /**
     * Stands for a logging facade: as the entry pointer, it makes the reported location the frame
     * that called Audit, not Audit itself.
     */
    static class Audit {
        static void info(LogTools.Api.Operator operator, String message, Object... args) {
            operator.info(message, args);
        }
    }

    @Test
    void builders() {
        Map<String, Integer> value = Collections.singletonMap("a", 1);
        LogTools.Api.Maker maker = LogTools.global.builder().maker()
                .traceMatcher(text -> text.contains("LogToolsTest")).objectToJson(false).build();
        assertEquals("v {a=1} {}", maker.makeMessage("v {} {}", value));
        String traces = maker.makeStackTraces(new IllegalStateException("boom")).toString();
        assertTrue(traces.startsWith("java.lang.IllegalStateException: boom\n\tat " + HERE.replace(':', '.')));
        assertFalse(traces.contains("org.junit."));

        LogTools.Api.Operator operator = LogTools.global.builder().operator().entryPointer(Audit.class).maker(maker).build();
        int line = here().getLineNumber() + 1;
        Audit.info(operator, "audit {}", value);
        assertTrue(output().contains(HERE + line + " INFO audit {a=1}"));

        LogTools.Api.Builder.OperatorBuilder missing = LogTools.global.builder().operator().maker(maker);
        // An operator builder without an entry pointer cannot build.
        assertThrows(IllegalStateException.class, missing::build);
    }
}
