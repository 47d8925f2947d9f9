/*
 * Shared time and screen state with helpers for time. The screen size and horizon fields are
 * static and are read by Pet when it moves sprites. setElapsedSeconds splits a duration into days,
 * hours and minutes in the static fields. formatDuration builds the text for a duration, using the
 * unit letters from Strings.
 */
import java.util.Calendar;

final class TimeUtil {
	
	static int screenWidth,screenHeight,horizonY,skyRed,skyGreen,skyBlue,totalSeconds,hours,minutes,days,centerX;

	static Calendar kalendar = Calendar.getInstance();

	public static void setElapsedSeconds(long difference) {
		totalSeconds = (int) difference;
		// The long is cast to int first. For 90061 seconds this gives 1 day, 1 hour and 1 minute;
		// the leftover seconds are not stored.
		days = totalSeconds / (24 * 60 * 60);
		hours = (totalSeconds - (days * 24 * 60 * 60)) / (60 * 60);
		minutes = (totalSeconds - (hours * 60 * 60) - (days * 24 * 60 * 60))/ 60;
	}

	public static int currentHour() {
		// Reads the hour from the single Calendar created when the class loads.
		return kalendar.get(Calendar.HOUR_OF_DAY);
	}

	public static long nowSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	public static int clampToScreenWidth(int value) {
		// Only the upper bound is capped; negative values pass through.
		if (value > screenWidth) {
			return screenWidth;
		}
		return value;
	}

	public static String formatDuration(long l, boolean day, boolean h, boolean m, boolean s) {
		int d = (int) l;
		int tag = d / (24 * 60 * 60);
		int stunde = (d - (tag * 24 * 60 * 60)) / (60 * 60);
		int minute = (d - (stunde * 60 * 60) - (tag * 24 * 60 * 60)) / 60;
		// For 3725 with h, m and s set, the hours are 1, the minutes 2 and the seconds 5, giving
		// "1 h 2 m 5 s ". Hours never include days, even when the day flag is off.
		int sekunde = d - (stunde * 60 * 60) - (tag * 24 * 60 * 60)	- (minute * 60);
		String s1 = "";
		if (day) {
			s1 += (" " + tag + " " + Strings.unitDay + " ");
		}
		if (h) {
			s1 += ("" + stunde);
			s1 += (" " + Strings.unitHour + " ");
		}
		if (m) {
			s1 += ("" + minute);
			s1 += (" " + Strings.unitMinute + " ");
		}
		if (s) {
			s1 += ("" + sekunde);
			s1 += (" " + Strings.unitSecond + " ");
		}
		return s1;
	}

}
