/*
 * Turns timestamps into fixed-pattern strings and back, and into relative labels such as minutes,
 * hours or days ago. getChatTime and getReplayTime accept seconds or milliseconds, count whole
 * local calendar days through localDay, then build text with getMin, getHourAndMin, getTime or
 * getTime2. Each method creates its own SimpleDateFormat, so no formatter is shared between calls.
 */
package com.torverex.amihui.utils;

import android.annotation.SuppressLint;
import android.text.format.Time;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
	
	/**
	 * Expects seconds: the value is scaled by 1000, so 1700000000 becomes 1700000000000 ms before
	 * formatting.
	 */
	public static String getTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分"); //秒,单位只到分
		return sdf.format(new Date(time * 1000L));
	}

	//将时间字符串转换成时间戳
	public static String getlongTime(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
		Date date = null;
		String result = "";
		try {
			date = format.parse(time);
			long timestamp = date.getTime();
			// Keeping the first ten digits of a 13-digit millisecond count is the same as dividing
			// by 1000, which gives seconds; a string that fails to parse yields the empty result.
			result = String.valueOf(timestamp).substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getTime2(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		return sdf.format(new Date(time));
	}

	public static String getTimeWithNoSymbol(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date(time));
	}

	public static String getTimeWithNoSymbol2(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(time));
	}

	public static String getHourAndMin(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(time));
	}
	/**
	 * 获取时 时差
	 * @param time
	 * @return
	 */
	public static String getHour(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH"); // 小时
		// Only the hour-of-day fields are subtracted, so 09:00 now against 07:30 then gives "2"
		// whatever the dates.
		int hours = Integer.parseInt(sdf.format(System.currentTimeMillis()))
				- Integer.parseInt(sdf.format(time));
		return String.valueOf(hours);
	}

	public static String getHour2(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH"); // 小时
		return sdf.format(new Date(time));
	}
	
	public static String getMin(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("mm");
		int mins = 0;
		mins = Integer.parseInt(sdf.format(System.currentTimeMillis()))
				- Integer.parseInt(sdf.format(time));
		// Only the minute fields are compared; zero or a negative difference is reported as "1",
		// so 10:20 against 10:05 gives "15" and 10:20 against 10:20 gives "1".
		return mins != 0 && mins >= 0? String.valueOf(mins):"1";
	}
	
	public static String getChatTime(long timestamp) {
		// Below 2000000000 the value is read as seconds and scaled to milliseconds; larger values
		// are taken as milliseconds.
		if (timestamp < 2000000000) {
			timestamp = timestamp * 1000;
		}
		String result = "";
		Date today = new Date(System.currentTimeMillis());
		Date otherDay = new Date(timestamp);
		// Whole calendar days between the two, so a message from another month is never today.
		int days = (int) (localDay(today.getTime()) - localDay(timestamp));

		SimpleDateFormat sdfHour = new SimpleDateFormat("HH");
		int hour = Integer.parseInt(sdfHour.format(otherDay));

		switch (days) {
		case 0:
			int hours = Integer.parseInt(sdfHour.format(today))
					- Integer.parseInt(sdfHour.format(otherDay));
			if (hours == 0) {
				result = getMin(timestamp) + " 分钟前";
			} else if (12 < hour && hour < 18) {
				result = "下午 " + getHourAndMin(timestamp);
			} else if (hour >= 0 && hour <= 12) {
				result = "上午 " + getHourAndMin(timestamp);
			} else if (18 <= hour && hour <= 24) {
				result = "晚上 " + getHourAndMin(timestamp);
			}
			break;
		case 1:
			if (12 < hour && hour < 18) {
				result = "昨天下午 " + getHourAndMin(timestamp);
			} else if (hour >= 0 && hour <= 12) {
				result = "昨天上午 " + getHourAndMin(timestamp);
			} else if (18 <= hour && hour <= 24) {
				result = "昨天晚上 " + getHourAndMin(timestamp);
			}
			break;
		default:
			// getTime takes seconds, and timestamp is in milliseconds by now
			result = getTime(timestamp / 1000);
			break;
		}
		return result;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getReplayTime(long timestamp) {
		// Same seconds-or-milliseconds rule as getChatTime.
		if (timestamp < 2000000000) {
			timestamp = timestamp * 1000;
		}
		String result = "";
		Date today = new Date(System.currentTimeMillis());
		Date otherDay = new Date(timestamp);
		// Whole calendar days, as in getChatTime, so 1 and 2 mean "days ago" across months too.
		int days = (int) (localDay(today.getTime()) - localDay(timestamp));
		SimpleDateFormat sdfHour = new SimpleDateFormat("HH");
		switch (days) {
		case 0:
			int hours = Integer.parseInt(sdfHour.format(today))
					- Integer.parseInt(sdfHour.format(otherDay));
			if (hours == 0) {
				result = getMin(timestamp) + " 分钟前";
			} else {
				// This is the raw hour-field difference: 15:10 now and 11:50 then give "4小时前".
				result = hours + "小时前";
			}
			break;
		case 1:
			result = "1" + "天前 ";
			break;
		case 2:
			result = "2" + "天前 ";
			break;
		default:
			result = getTime2(timestamp);
			Log.i("", "====result3 " + result);
			break;
		}
		return result;
	}

	/** Days since the epoch in the local time zone: two times of one calendar day give one number. */
	private static long localDay(long millis) {
		// Adding the zone offset before the floor division puts the day boundary at local
		// midnight: at UTC+8, 23:00 local is 15:00 UTC, and the added eight hours keep it in the
		// same local day.
		return (millis + TimeZone.getDefault().getOffset(millis)) / (24 * 60 * 60 * 1000L);
	}

	/**
	 * @param when	时间戳
	 * @return
	 */
	public static String formatTimeString(long when) {
		Time then = new Time();
		then.set(when);
		Time now = new Time();
		now.setToNow();

		String formatStr = null;

		// The pattern follows the largest unit that differs; when year, day and hour are all
		// equal, the minutes label is returned at once.
		if (then.year != now.year) {
			formatStr = "yyyy-MM-dd";

		} else if (then.yearDay != now.yearDay) {
			formatStr ="MM-dd HH:mm";
			
		} else if (then.hour != now.hour) {
			formatStr ="HH:MM";
		}else{
			return getMin(when)+ " 分钟前";
		}
		String result =null;
		//判断相差时间
		if (then.year == now.year && then.yearDay == now.yearDay) {
			if(then.hour == now.hour){
				result = getMin(when)+ " 分钟前";
			}else{
				result =now.hour-then.hour+"小时前";
			}
			
		}else if(then.year == now.year &&now.yearDay -then.yearDay==1){
			result = "1天前";
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
			result = sdf.format(when);
			
			if(result!=null){
				if(result.length()==5 && result.substring(0, 1).equals("0")){

					result = result.substring(1);
				}
			}
		}
		return result;
	}
}
