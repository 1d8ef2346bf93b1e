/*
 * Checks three WorkdayResolver implementations: one that treats only weekends as days off, one
 * that reads holidays and extra workdays from a file, and one that loads the same kind of settings
 * through an overridable query. They share isWorkday, isHoliday, addWorkday, countWorkday and the
 * first or last workday of a month.
 */
package com.gitee.obvolix.able.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gitee.obvolix.able.exception.ResourceNotFoundException;
import com.gitee.obvolix.tools.utils.DateTools;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

class WorkdayResolverTest {

    /**
     * Text without a time parses to midnight, which matters for the countWorkday cases that give
     * hours.
     */
    private static Date date(String text) {
        return DateTools.parse(text);
    }

    private static String day(Date date) {
        return DateTools.format(date, "yyyy-MM-dd");
    }

    @Test
    void simpleResolverCountsWeekendsOnly() {
        WorkdayResolver resolver = new SimpleWorkdayResolver();
        assertFalse(resolver.isWorkday(date("2026-12-12")));
        assertTrue(resolver.isWorkday(date("2026-12-14")));
        // One workday after a Friday lands on the next Monday, and one workday back from that
        // Monday returns to the Friday.
        assertEquals("2026-12-14", day(resolver.addWorkday(date("2026-12-11"), 1)));
        assertEquals("2026-12-11", day(resolver.addWorkday(date("2026-12-14"), -1)));
        // A step of zero is rejected instead of returning the same day.
        assertThrows(IllegalArgumentException.class, () -> resolver.addWorkday(date("2026-12-14"), 0));
        // the earlier day is left out, the later one counted, in either order
        assertEquals(5, resolver.countWorkday(date("2026-12-07 08:00"), date("2026-12-14 07:00")));
        // Reversed arguments give the same count. Both bounds falling on one day give 0, whatever
        // their hours.
        assertEquals(5, resolver.countWorkday(date("2026-12-14"), date("2026-12-07")));
        assertEquals(0, resolver.countWorkday(date("2026-12-14"), date("2026-12-14 18:00")));
        // When the month starts on a Sunday the first workday is the next day, and when it ends on
        // a Saturday the last workday is the Friday before.
        assertEquals("2026-11-02", day(resolver.getFirstWorkdayOfMonth(date("2026-11-15"))));
        assertEquals("2026-10-30", day(resolver.getLastWorkdayOfMonth(date("2026-10-15"))));
    }

    @Test
    void fileResolverReadsHolidaysAndWorkdays() throws Exception {
        WorkdayResolver resolver = new FileWorkdayResolver("settings/holidays.txt");
        assertFalse(resolver.isWorkday(date("2026-10-01")));
        assertTrue(resolver.isHoliday(date("2026-10-05")));
        // The file can turn a Saturday into a workday, while the Sunday after it stays a day off.
        assertTrue(resolver.isWorkday(date("2026-10-10")));
        assertFalse(resolver.isWorkday(date("2026-10-11")));
        assertEquals("2026-10-06", day(resolver.addWorkday(date("2026-09-30"), 1)));
        // Counting from the last day of the previous month skips the holiday run and counts four
        // weekdays plus the Saturday workday, giving 5.
        assertEquals(5, resolver.countWorkday(date("2026-09-30"), date("2026-10-10")));
        assertEquals("2026-10-06", day(resolver.getFirstWorkdayOfMonth(date("2026-10-20"))));

        // Besides a classpath name, the resolver accepts a File, a URL or an open stream, and all
        // give the same holidays.
        File file = new File("src/test/resources/settings/holidays.txt");
        assertFalse(new FileWorkdayResolver(file).isWorkday(date("2026-10-02")));
        assertFalse(new FileWorkdayResolver(file.toURI().toURL()).isWorkday(date("2026-10-02")));
        assertFalse(new FileWorkdayResolver(file.toURI().toURL().openStream()).isWorkday(date("2026-10-02")));

        assertThrows(ResourceNotFoundException.class, () -> new FileWorkdayResolver("settings/missing.txt"));
        assertThrows(ResourceNotFoundException.class, () -> new FileWorkdayResolver(new File("missing.txt")));
    }

    @Test
    void settingResolverLoadsMonthsOnDemand() {
        List<String> queries = new ArrayList<>();
        // findSettings is called with the range to load, and each call is logged so the test can
        // see how many loads happen and for which span.
        SettingWorkdayResolver resolver = new SettingWorkdayResolver() {
            @Override
            protected Setting findSettings(Date minDate, Date maxDate) {
                queries.add(day(minDate) + "~" + day(maxDate));
                return new Setting(Collections.singletonList(date("2026-10-01")),
                    Collections.singletonList(date("2026-10-10")));
            }
        };
        assertFalse(resolver.isWorkday(date("2026-10-01")));
        assertTrue(resolver.isWorkday(date("2026-10-10")));
        assertTrue(resolver.isWorkday(date("2026-11-30")));
        // The first lookup loads from the month before to the end of the month after, so the later
        // lookup in that window causes no new query.
        assertEquals(Collections.singletonList("2026-09-01~2026-11-30"), queries);
        assertFalse(resolver.isHoliday(date("2027-01-01")));
        // A date outside the loaded window triggers a second query.
        assertEquals(2, queries.size());
    }
}
