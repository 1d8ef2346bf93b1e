/*
 * Treats only Saturdays and Sundays as days off; no date is a holiday.
 */
package com.gitee.obvolix.able.time;

import java.util.Date;

/**
 * 工作日判定器 (只判断周末, 没有节假日)
 */
public class SimpleWorkdayResolver extends BaseWorkdayResolver {

    @Override
    public boolean isHoliday(Date date) {
        return false;
    }

}
