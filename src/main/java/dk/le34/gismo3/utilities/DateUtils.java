/*
 * Holds the date patterns for server and UI dates, with one shared SimpleDateFormat built from
 * each pattern.
 */
package dk.le34.gismo3.utilities;

import java.text.SimpleDateFormat;

public class DateUtils {
	public static final String SERVER_DATE_FORMAT_VALUE = "yyyy-MM-dd";
	public static final String SERVER_DATE_FORMAT_VALUE2 = "MM/dd/yyyy";
	public static final String SERVER_DATE_FORMAT_WITH_TIME_VALUE = "yyyy-MM-dd HH:mm:ss";
	public static final String UI_DATE_FORMAT_VALUE = "dd-MM-yyyy";
	
	public static final SimpleDateFormat SERVER_DATE_FORMAT = new SimpleDateFormat(SERVER_DATE_FORMAT_VALUE);
	public static final SimpleDateFormat SERVER_DATE_FORMAT2 = new SimpleDateFormat(SERVER_DATE_FORMAT_VALUE2);
	public static final SimpleDateFormat SERVER_DATE_FORMAT_WITH_TIME = new SimpleDateFormat(SERVER_DATE_FORMAT_WITH_TIME_VALUE);
	/**
	 * Its pattern is written out again rather than taken from UI_DATE_FORMAT_VALUE, so changing
	 * that constant does not change this formatter.
	 */
	public static final SimpleDateFormat UI_DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");
}
