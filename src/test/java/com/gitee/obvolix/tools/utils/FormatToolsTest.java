/*
 * Checks FormatTools. formatValue picks date, timestamp or number formatting from the value's type
 * and the pattern, and returns null when nothing fits. formatXml, formatJson and formatString
 * indent text by two spaces and return text they cannot parse unchanged.
 */
package com.gitee.obvolix.tools.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.time.LocalDate;
import org.junit.jupiter.api.Test;

class FormatToolsTest {

    @Test
    void formatValueByType() {
        // Milliseconds of a parsed date and time, used to test long input and digit text input.
        long time = DateTools.parse("2026-12-12 10:20:30").getTime();
        assertEquals("2026/12/12", FormatTools.formatValue(DateTools.parse("2026-12-12"), "yyyy/MM/dd"));
        // a long or a digit text with a date pattern is a timestamp
        assertEquals("2026-12-12 10:20", FormatTools.formatValue(time, "yyyy-MM-dd HH:mm"));
        assertEquals("10:20:30", FormatTools.formatValue(String.valueOf(time), "HH:mm:ss"));
        // with a number pattern it is a number
        assertEquals("20,261,212", FormatTools.formatValue("20261212", "#,##0"));
        assertEquals("1,234.50", FormatTools.formatValue(new BigDecimal("1234.5"), "#,##0.00"));
        // Rounded to two places, -3.14159 gives -3.14.
        assertEquals("-3.14", FormatTools.formatValue("-3.14159", "0.00"));
        assertEquals("12/12", FormatTools.formatValue(LocalDate.of(2026, 12, 12), "MM/dd"));
        assertEquals("2026.12.12", FormatTools.formatValue("2026-12-12 10:20:30", "yyyy.MM.dd"));
        // Month 13 and day 45 form no date, so the result is null.
        assertNull(FormatTools.formatValue("2026-13-45", "yyyy.MM.dd"));
        assertNull(FormatTools.formatValue("text", "yyyy"));
        // A boolean has no format, so the result is null.
        assertNull(FormatTools.formatValue(true, "yyyy"));
    }

    @Test
    void formatXmlAndString() {
        assertEquals("<a>\n  <b>x</b>\n  <c/>\n</a>", FormatTools.formatXml("<a>\n <b>x</b><c/></a>"));
        assertEquals("<?xml version=\"1.0\"?>\n<a>\n  <b>x</b>\n</a>",
            FormatTools.formatString("<?xml version=\"1.0\"?><a><b>x</b></a>"));
        assertEquals("<!DOCTYPE a>\n<a>\n  <!-- c -->\n  <b>x</b>\n</a>",
            FormatTools.formatXml("<!DOCTYPE a><a><!-- c --><b>x</b></a>"));
        // Carriage returns are removed before comparing. Keys come out without quotes and with
        // spaces around the colon.
        assertEquals("{\n  a : 1\n}", FormatTools.formatString("{\"a\":1}").replace("\r", ""));
        assertEquals("plain", FormatTools.formatString("plain"));
        // Invalid JSON is returned as given.
        assertEquals("{bad}", FormatTools.formatJson("{bad}"));
    }
}
