/*
 * Adds a month-by-month cache of holiday and make-up workday dates to the base resolver. Days are
 * keyed as yyyyMMdd integers and months as yyyyMM; when a day's month is not cached,
 * findSettings(Date) asks findSettings(Date, Date) for the previous, current and next month, marks
 * those months loaded and stores the returned dates. A listed make-up workday wins over both
 * weekend and holiday; any other day is a workday when it is not a weekend and not listed as a
 * holiday.
 */
package com.gitee.obvolix.able.time;

import com.gitee.obvolix.tools.utils.DateTools;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 节假日设置工作日判定
 */
public abstract class SettingWorkdayResolver extends BaseWorkdayResolver {

    /**
     * The maps serve as key sets and every value stored is null; months holds yyyyMM keys, the
     * other two yyyyMMdd keys.
     */
    private final Map<Integer, ?> months = new HashMap<>();
    private final Map<Integer, ?> holidays = new HashMap<>();
    private final Map<Integer, ?> workdays = new HashMap<>();

    /**
     * The default returns null, so nothing is loaded, but the months are still marked and the
     * lookup is not repeated for them.
     */
    protected Setting findSettings(Date minDate, Date maxDate) {
        return null;
    }

    @Override
    public boolean isWorkday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return isWorkday(calendar);
    }

    @Override
    protected boolean isWorkday(Calendar date) {
        int day = getDateValue(date);
        if (!isCached(day)) {
            // Loads on first use, e.g. day 20150610 checks month key 201506 before the test.
            findSettings(date.getTime());
        }

        return isWorkday(day, date);
    }

    @Override
    public boolean isHoliday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return isHoliday(calendar);
    }

    @Override
    protected boolean isHoliday(Calendar date) {
        int day = getDateValue(date);
        if (!isCached(day)) {
            findSettings(date.getTime());
        }

        return isHoliday(day, date);
    }

    protected boolean isWorkday(int day, Calendar date) {
        // A listed make-up workday is a workday even on a weekend, e.g. 20151010 in workdays on a
        // Saturday gives true.
        return workdays.containsKey(day) || (!isWeekend(date) && !isHoliday(day, date));
    }

    /**
     * Only the holiday list counts here; weekends are not holidays.
     */
    protected boolean isHoliday(int day, Calendar date) {
        return holidays.containsKey(day);
    }

    protected void findSettings(Date date) {
        // 查询前后各一个月的设置
        Date minDate = DateTools.toFirstTime(DateTools.addMonth(date, -1), Calendar.MONTH);
        Date maxDate = DateTools.toLastTime(DateTools.addMonth(date, 1), Calendar.MONTH);

        Setting setting = findSettings(minDate, maxDate);
        List<Date> holidays = (setting == null) ? null : setting.getHolidays();
        List<Date> workdays = (setting == null) ? null : setting.getWorkdays();

        putMonthToCache(minDate, maxDate);
        putDateToCache(holidays, workdays);
    }

    protected void putMonthToCache(Date minDate, Date maxDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(minDate);

        // Moves one month per pass, so May to July marks 201505, 201506 and 201507.
        while (calendar.getTime().getTime() <= maxDate.getTime()) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            // Calendar.MONTH counts from 0, hence the +1.
            months.put(year * 100 + month, null);

            calendar.add(Calendar.MONTH, 1);
        }
    }

    protected void putDateToCache(List<Date> holidays, List<Date> workdays) {
        // Null or empty lists are skipped, so a null Setting adds no dates.
        if (holidays != null && !holidays.isEmpty()) {
            // 节假日
            for (Date date : holidays) {
                int day = getDateValue(date);
                this.holidays.put(day, null);
            }
        }
        if (workdays != null && !workdays.isEmpty()) {
            // 补工作日
            for (Date date : workdays) {
                int day = getDateValue(date);
                this.workdays.put(day, null);
            }
        }
    }

    protected boolean isCached(int day) {
        // Dividing by 100 drops the day part: 20150610 / 100 = 201506.
        return months.containsKey(day / 100);
    }

    protected int getDateValue(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return getDateValue(calendar);
    }

    private int getDateValue(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH) ;
        // E.g. 10 June 2015 gives 2015 * 10000 + 6 * 100 + 10 = 20150610.
        return year * 10000 + month * 100 + day;
    }

    /**
     * 设置值实体对象
     */
    public static class Setting implements Serializable {

        private static final long serialVersionUID = -4206801241818872929L;

        /**
         * Either list may be null; putDateToCache skips a null list.
         */
        private List<Date> holidays;
        private List<Date> workdays;

        public Setting() {
        }

        public Setting(List<Date> holidays, List<Date> workdays) {
            this.holidays = holidays;
            this.workdays = workdays;
        }

        public List<Date> getHolidays() {
            return holidays;
        }

        public void setHolidays(List<Date> holidays) {
            this.holidays = holidays;
        }

        public List<Date> getWorkdays() {
            return workdays;
        }

        public void setWorkdays(List<Date> workdays) {
            this.workdays = workdays;
        }

    }

}
