/*
 * Builds the WorkdayResolver date arithmetic on two checks: a day is a workday when it is neither
 * Saturday or Sunday nor a holiday, and isHoliday(Date) is left to subclasses. The month-edge
 * searches, workday offsets and range counts step a Calendar one day at a time and call the
 * Calendar form of isWorkday, which subclasses can override to change every one of them. The
 * search loops give up after 100000 tries with IllegalStateException.
 */
package com.gitee.obvolix.able.time;

import com.gitee.obvolix.tools.utils.DateTools;

import java.util.Calendar;
import java.util.Date;

/**
 * 工作日判定基础实现
 */
public abstract class BaseWorkdayResolver implements WorkdayResolver {

    @Override
    public boolean isWorkday(Date date) {
        return !isWeekend(date) && !isHoliday(date);
    }

    protected boolean isWorkday(Calendar date) {
        return !isWeekend(date) && !isHoliday(date);
    }

    @Override
    public boolean isWeekend(Date date) {
        // 这种写法仅作举例用, 实际项目中需要根据具体情况进行适当修改
        // 判断是否是周末, 周六或周日
        int week = DateTools.getDayOfWeek(date);
        return week == Calendar.SATURDAY || week == Calendar.SUNDAY;
    }

    protected boolean isWeekend(Calendar date) {
        // 判断是否是周末, 周六或周日
        int week = date.get(Calendar.DAY_OF_WEEK);
        return week == Calendar.SATURDAY || week == Calendar.SUNDAY;
    }

    /**
     * The Calendar overloads delegate to the Date form, so a subclass only has to implement
     * isHoliday(Date).
     */
    protected boolean isHoliday(Calendar date) {
        return isHoliday(date.getTime());
    }

    @Override
    public Date getFirstWorkdayOfMonth(Date date) {

        Calendar temp = Calendar.getInstance();
        // Starts at the month's first moment from DateTools.toFirstTime and walks forward; the
        // last-workday search below starts at the month's last moment and walks back.
        temp.setTime(DateTools.toFirstTime(date, Calendar.MONTH));

        return eachFindWorkday(temp, 1);
    }

    @Override
    public Date getLastWorkdayOfMonth(Date date) {

        Calendar temp = Calendar.getInstance();
        temp.setTime(DateTools.toLastTime(date, Calendar.MONTH));

        return eachFindWorkday(temp, -1);

    }

    /**
     * The given Calendar is moved in place; offset is the step, +1 or -1 day.
     */
    private Date eachFindWorkday(Calendar date, int offset) {
        // 限制最大尝试次数, 避免死循环(比如所有的工作日被设置为节假日)
        int max = 10_0000;
        int index;
        for (index = 0; index < max; index++) {
            if (isWorkday(date)) {
                return date.getTime();
            }
            date.add(Calendar.DAY_OF_MONTH, offset);
        }
        throw new IllegalStateException("Try " + index + " times and not found working day.");
    }

    @Override
    public Date addWorkday(Date date, int offset) {
        if (offset == 0) {
            throw new IllegalArgumentException("offset can't be equals zero.");
        }

        int number = offset > 0 ? 1 : -1;

        Calendar temp = Calendar.getInstance();
        temp.setTime(date);
        // The first step happens before the loop, so the input date itself is never counted.
        temp.add(Calendar.DAY_OF_MONTH, number);

        // 限制最大尝试次数, 避免死循环(比如所有的工作日被设置为节假日)
        int max = 10_0000;
        int total = 0;
        int target = Math.abs(offset);
        for (int i = 0; i < max; i++) {
            // total only grows on workdays; e.g. offset 2 from a Friday with no holidays skips
            // Saturday and Sunday, counts Monday as 1 and returns Tuesday at 2.
            if (isWorkday(temp) && ++total >= target) {
                return temp.getTime();
            }
            temp.add(Calendar.DAY_OF_MONTH, number);
        }
        throw new IllegalStateException("Try " + max + " times and not found working day.");
    }

    @Override
    public int countWorkday(Date startDate, Date endDate) {
        // Both dates go through DateTools.toStartTime so only the calendar days are compared.
        Date start = DateTools.toStartTime(startDate);
        Date end = DateTools.toStartTime(endDate);

        if (start.getTime() == end.getTime()) {
            return 0;
        }

        Calendar curr = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        // Ordering the pair makes the count independent of argument order; the loop steps before
        // testing, so the earlier day is excluded and the later one included.
        if (start.before(end)) {
            curr.setTime(start);
            last.setTime(end);
        } else {
            curr.setTime(end);
            last.setTime(start);
        }

        int total = 0;
        // e.g. curr == 2015-06-15, last == 2015-06-17
        // 1. curr.add('DAY', 1) == 2015-06-16, curr.before(last) == true
        // 2. curr.add('DAY', 1) == 2015-06-17, curr.before(last) == false
        while (curr.before(last)) {
            curr.add(Calendar.DAY_OF_MONTH, 1);
            if (isWorkday(curr)) {
                total += 1;
            }
        }
        return total;
    }

}
