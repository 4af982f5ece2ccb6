/*
 * Holds a local date and time, filled either from an epoch-millisecond timestamp or by parsing
 * ISO-like text, and converts back to epoch milliseconds through getTime. The month is kept
 * 1-based on every path.
 */
package edu.evbetra.student.module.main.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期和时间
 */
public class DateTime {

	public int year;

	public int month;

	public int day;

	// 24小时
	public int hour;

	public int minute;

	public int second;

	public int miliSecond;

    /**
     * Uses the default time zone of Calendar.getInstance; Calendar months run 0 to 11, hence the
     * +1.
     */
    public static DateTime from(long timestamp) {
        DateTime dateTime = new DateTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        dateTime.year = calendar.get(Calendar.YEAR);
        dateTime.month = calendar.get(Calendar.MONTH)+1;
        dateTime.day = calendar.get(Calendar.DATE);
        dateTime.hour = calendar.get(Calendar.HOUR_OF_DAY);
        dateTime.minute = calendar.get(Calendar.MINUTE);
        dateTime.second = calendar.get(Calendar.SECOND);
        dateTime.miliSecond = calendar.get(Calendar.MILLISECOND);
        return dateTime;
    }

    @NonNull
    public static DateTime getDateTime(String longTime) {// 2016-02-03T12:12:00.111

        DateTime dt = new DateTime();

        // Null text, empty text, or text with no match returns a DateTime with every field at 0.
        if (TextUtils.isEmpty(longTime)) {
            return dt;
        }
        //正则表达式
        Pattern ptn = Pattern.compile(
                "(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})\\.(\\d{3,})");
        Matcher m = ptn.matcher(longTime);
        // find accepts the pattern anywhere in the text, so surrounding characters are ignored;
        // the fraction must have at least three digits.
        if (m.find()) {
            dt.year = Integer.valueOf(m.group(1));
            dt.month = Integer.valueOf(m.group(2));
            dt.day = Integer.valueOf(m.group(3));
            dt.hour = Integer.valueOf(m.group(4));
            dt.minute = Integer.valueOf(m.group(5));
            dt.second = Integer.valueOf(m.group(6));
            // Only the first three fraction digits are read, so ".1234" gives 123.
            dt.miliSecond = Integer.valueOf(m.group(7).substring(0, 3));
        } else {
            return dt;
        }
        return dt;
    }

    //Todo:注意Date的设置问题；在进行和其他时间数据比较的时候，一定要清楚数据间的相关性，不要比较不是同一维度的情况，比如说同年+不同月份的天数，这样比较是无意义的，不伦不类的
    public long getTime() {
        // The deprecated Date constructor takes years since 1900 and a 0-based month and reads
        // them in the local zone. miliSecond is not passed, so for example 12:12:00.111 gives a
        // time ending in 000 ms.
        Date date = new Date(year-1900, month-1, day,hour,minute,second);
        return date.getTime();
    }
}
