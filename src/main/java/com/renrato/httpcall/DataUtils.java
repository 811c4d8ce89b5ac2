/*
 * Static date helpers built on SimpleDateFormat and Calendar in the default time zone and locale,
 * each making a new formatter per call.
 */
package com.renrato.httpcall;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// 日期工具类
public class DataUtils {

	public static String getSystemOfDateByFormat(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	// 当前时间，精度截到格式为止
	public static Date getNowTimeDate(String format) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Formatting and then parsing drops anything the pattern omits, e.g. "yyyy-MM-dd" gives
		// midnight today.
		return sdf.parse(sdf.format(new Date()));
	}

	public static String toStrDateFromUtilDateByFormat(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	// 今天加days天，时间为hour:00:00
	public static Date currentDateAddDate(int days, int hour) {
		Calendar c = Calendar.getInstance();
		// Adding to DAY_OF_MONTH rolls over into the next month, e.g. days=1 on the 31st gives the
		// 1st.
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
