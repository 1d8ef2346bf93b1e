package com.gitee.obvolix.able.time;

import java.util.Date;

/**
 * 工作日判定工具
 */
public interface WorkdayResolver {

    /**
     * 判断是否是工作日
     * 
     * @param date 日期
     * @return 是否是工作日
     * @see BaseWorkdayResolver#isWorkday(Date)
     */
    boolean isWorkday(Date date);

    /**
     * 获取指定日期所在月的第一个工作日
     * 
     * @param date 日期
     * @return 当月第一天是工作日返回这天本身, 否则返回之后的第一个工作日
     * @see BaseWorkdayResolver#getFirstWorkdayOfMonth(Date)
     */
    Date getFirstWorkdayOfMonth(Date date);

    /**
     * 获取指定日期所在月的最后一个工作日
     * 
     * @param date 日期
     * @return 当月最后一天是工作日返回这天本身, 否则返回之前的第一个工作日
     * @see BaseWorkdayResolver#getLastWorkdayOfMonth(Date)
     */
    Date getLastWorkdayOfMonth(Date date);

    /**
     * 向前向后添加N个工作日
     * 
     * @param date 日期
     * @param offset 向前/向后添加几个工作日, 如果是0抛异常, 正数向后添加, 负数向前添加
     * @return 向后/向前的第N个工作日
     * @see BaseWorkdayResolver#addWorkday(Date, int)
     */
    Date addWorkday(Date date, int offset);

    /**
     * 计算两个日期之间的工作日数量<br>
     * 注: Date包含的时分秒不参与计算, 不含较早的日期, 含较晚的日期<br>
     * 
     * @param start 开始日期
     * @param end 结束日期
     * @return 工作日数量
     * @see BaseWorkdayResolver#countWorkday(Date, Date)
     */
    int countWorkday(Date start, Date end);

    /**
     * 判断是否是周末
     * 
     * @param date 日期
     * @return 是否是周末
     */
    boolean isWeekend(Date date);

    /**
     * 判断是否是节假日
     * 
     * @param date 日期
     * @return 是否是节假日
     */
    boolean isHoliday(Date date);

}
