/*
 * Converts values between the text forms used by the server API, the local database and the
 * screen, and splits delimited protocol strings into their parts. Booleans, currency amounts,
 * dates and numbers each have format and parse methods built on shared static formatters and
 * compiled patterns, so every caller uses the same layouts and symbols. Most DELIMITER_ constants
 * have a matching PATTERN_ regex that escapes their metacharacters. Most split methods return an
 * empty array for null or empty input and keep trailing empty fields. stringToPairList and
 * stringToMap chain two splits to turn ~~-separated comma pairs into structured data.
 */
package com.mirotor.helper;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class FormatHelper
{
	/**
	 * The bracketed and pipe delimiters contain regex metacharacters, so text built with them is
	 * split with the escaped PATTERN_ constants below rather than by compiling these strings
	 * directly.
	 */
	public static final String DELIMITER_INPUT = "~~";
	public static final String DELIMITER_PROTOCOL = "(^|^)";
	public static final String DELIMITER_HEADER = "(^h^)";
	public static final String DELIMITER_VALUE = "(^v^)";
	public static final String DELIMITER_UUID = "(^u^)";
	public static final String DELIMITER_COMMA = ",";
	public static final String DELIMITER_ITEM_OPTION = "|~|";
	public static final String DELIMITER_PRINTER_LINE = "|";
	public static final String DELIMITER_EQUAL = "=";

	/**
	 * No locale is given, so grouping and decimal symbols follow the device locale; 1234.5 becomes
	 * 1,234.50 on a US-style device.
	 */
	private static final NumberFormat CURRENCY = new DecimalFormat( "#,##0.00" );
	/**
	 * US symbols are pinned so 1234.5 is always sent as 1234.50, with a dot and no grouping,
	 * whatever the device locale.
	 */
	private static final NumberFormat CURRENCY_SERVER = new DecimalFormat( "0.00", DecimalFormatSymbols.getInstance( Locale.US ) );
	// Parsing keeps the device's symbols: the discount dialog parses text filled by formatCurrencyDisplay.
	private static final NumberFormat CURRENCY_SERVER_INPUT = new DecimalFormat( "0.00" );
	/**
	 * The US locale keeps digits and field order fixed; parseDateServer, formatDateServer and
	 * parseDateTime all use this formatter.
	 */
	public static final SimpleDateFormat DATE_SERVER = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.US );
	public static final SimpleDateFormat DATE_ITEM_LIST_DAY = new SimpleDateFormat( "yyyy-MM-dd", Locale.US );
	/**
	 * A 12-hour clock with an AM/PM marker, unlike DATE_TIME, which is 24-hour.
	 */
	public static final SimpleDateFormat DATE_ITEM_LIST_TIME = new SimpleDateFormat( "hh:mm:ss aa", Locale.US );
	public static final SimpleDateFormat DATE_DAY = new SimpleDateFormat( "yyyy-MM-dd", Locale.US );
	public static final SimpleDateFormat DATE_TIME = new SimpleDateFormat( "HH:mm", Locale.US );
	public static final SimpleDateFormat DATE_DOB = new SimpleDateFormat( "dd/MM/yyyy", Locale.US );
	/**
	 * The single M prints months below ten without a leading zero.
	 */
	public static final SimpleDateFormat DATE_JOB_SHEET = new SimpleDateFormat( "dd/M/yyyy hh:mm:ss aa", Locale.US );

	/**
	 * Parentheses, carets and pipes are escaped so they match literally; an unescaped | would mean
	 * alternation and would match the empty string at every position.
	 */
	private static final Pattern PATTERN_PROTOCOL = Pattern.compile( "\\(\\^\\|\\^\\)" );
	private static final Pattern PATTERN_HEADER = Pattern.compile( "\\(\\^h\\^\\)" );
	public static final Pattern PATTERN_VALUE = Pattern.compile( "\\(\\^v\\^\\)" );
	public static final Pattern PATTERN_INPUT = Pattern.compile( DELIMITER_INPUT );
	public static final Pattern PATTERN_ITEM_OPTION = Pattern.compile( "\\|~\\|" );
	private static final Pattern PATTERN_COMMA = Pattern.compile( "," );
	/**
	 * Splits on either the input delimiter or a CRLF line break, so printer text can mix both.
	 */
	private static final Pattern PATTERN_PRINTER = Pattern.compile( "~~|\r\n" );
	private static final Pattern PATTERN_PRINTER_LINE = Pattern.compile( "\\|" );
	/**
	 * The parentheses here are a regex group, so this matches the three characters ^-^ with no
	 * brackets around them.
	 */
	public static final Pattern PATTERN_KITCHEN_ITEM_STRING = Pattern.compile( "(\\^-\\^)" );
	private static final Pattern PATTERN_EQUAL = Pattern.compile( "=" );

	/**
	 * Sent by formatDateServer in place of a null date.
	 */
	public static final String DATE_SERVER_DEFAULT = "1900-01-01 00:00:00";

	public static boolean convertFromAPIBoolean( String APIBoolean )
	{
		// Only the exact text 1 is true, so 0, true and " 1" are all false; a null argument throws
		// NullPointerException.
		return APIBoolean.contentEquals( "1" );
	}

	public static String convertToAPIBoolean( boolean value )
	{
		return value ? "1" : "0";
	}

	public static boolean convertFromDatabaseBoolean( int DatabaseBoolean )
	{
		return DatabaseBoolean != 0;
	}

	public static int convertToDatabaseBoolean( boolean value )
	{
		return value ? 1 : 0;
	}

	public static boolean convertFromStringBoolean( String value )
	{
		// Null, empty, False, No and 0 are false; anything else is true, including lower-case
		// false or no.
		return !( value == null || value.contentEquals( "False" ) || value.contentEquals( "No" ) || value.contentEquals( "" ) || value.contentEquals( "0" ) );
	}

	public static String convertToStringBoolean( boolean value )
	{
		return value ? "True" : "False";
	}

	public static String convertToYesNo( boolean value )
	{
		return value ? "Yes" : "No";
	}

	public static String convertToYesNo( String value )
	{
		// The text is normalised through convertFromStringBoolean first, so 1 and True both give
		// Yes.
		return convertToYesNo( convertFromStringBoolean( value ) );
	}

	public static String formatCurrencyDisplay( Float value )
	{
		return CURRENCY.format( value );
	}

	public static String formatCurrencyDisplay( Double value )
	{
		return CURRENCY.format( value );
	}

	public static String formatCurrencyDisplay( String value )
	{
		String result;

		try
		{
			// The value is parsed as a float before formatting, so grouped text such as 1,234.50
			// fails to parse and, like null, yields the plain string 0 rather than 0.00.
			result = formatCurrencyDisplay( Float.parseFloat( value ) );
		}
		catch ( NumberFormatException | NullPointerException e )
		{
			result = "0";
		}

		return result;
	}

	public static String formatCurrencyServer( Float value )
	{
		return CURRENCY_SERVER.format( value );
	}

	public static float parseCurrency( String value )
	{
		try
		{
			// NumberFormat.parse must find a number at the start of the text, so leading spaces
			// would cause a ParseException; trailing text after the number is ignored.
			value = value.trim();
			// This is the inverse of formatCurrencyDisplay, so with US-style symbols 1,234.50
			// gives 1234.5; text that does not start with a number returns 0.
			return CURRENCY.parse( value ).floatValue();
		}
		catch ( ParseException e )
		{
			e.printStackTrace();
		}

		return 0;
	}

	public static float parseCurrencyServer( String value )
	{
		try
		{
			value = value.trim();
			// On a locale that uses a decimal comma, 12,50 reads as 12.5 here.
			return CURRENCY_SERVER_INPUT.parse( value ).floatValue();
		}
		catch ( ParseException e )
		{
			e.printStackTrace();
		}

		return 0;
	}

	public static Date parseDateServer( String value )
	{
		try
		{
			// Text that does not match the pattern returns null; SimpleDateFormat is lenient by
			// default, so out-of-range fields roll over instead of failing.
			return DATE_SERVER.parse( value );
		}
		catch ( ParseException e )
		{
			return null;
		}
	}

	public static String formatDateDay( Date date )
	{
		// A null date gives an empty string, whereas formatDateServer substitutes
		// DATE_SERVER_DEFAULT.
		if ( date == null )
		{
			return "";
		}
		else
		{
			return DATE_DAY.format( date );
		}

	}

	public static String formatRelativeDate( Context context, long millis )
	{
		// Seconds are the smallest unit and a week is the cutoff: times within a week read as
		// relative phrases with a time, and older ones as an absolute date and time, in the
		// device's language.
		return DateUtils.getRelativeDateTimeString( context, millis, DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0 ).toString();
	}

	public static String formatDateServer( Date date )
	{

		if ( date == null )
		{
			return DATE_SERVER_DEFAULT;
		}

		return DATE_SERVER.format( date );
	}

	public static String formatDuration( long millis )
	{
		// Whole hours are peeled off first, then minutes, then seconds, so 3,725,000 ms gives
		// 1:2:5; fields are not zero-padded and leftover milliseconds are dropped.
		long hours = TimeUnit.MILLISECONDS.toHours( millis );
		millis -= TimeUnit.HOURS.toMillis( hours );
		long minutes = TimeUnit.MILLISECONDS.toMinutes( millis );
		millis -= TimeUnit.MINUTES.toMillis( minutes );
		long seconds = TimeUnit.MILLISECONDS.toSeconds( millis );

		return String.format( Locale.US, "%d:%d:%d", hours, minutes, seconds );
	}

	public static int formatInt( String value )
	{
		try
		{
			// Any text that is not a whole number, including 1.5, blanks and null, yields 0.
			return Integer.parseInt( value );
		}
		catch ( NumberFormatException e )
		{
			return 0;
		}
	}

	public static float formatFloat( String value )
	{
		try
		{
			// Grouping commas are stripped first, so 1,234.5 parses as 1234.5; a null value throws
			// NullPointerException from replace, which this catch does not handle.
			return Float.parseFloat( value.replace( ",", "" ) );
		}
		catch ( NumberFormatException e )
		{
			return 0f;
		}
	}

	public static double formatDouble( String value )
	{
		try
		{
			// Commas are stripped as in formatFloat, so 1,234.5 parses as 1234.5.
			return Double.parseDouble( value.replace( ",", "" ) );
		}
		catch ( NumberFormatException e )
		{
			return 0f;
		}
	}

	/**
	 * Unlike parseDateServer, this never returns null for text: unparsable input and years before
	 * 1900 both give the fixed fallback date below.
	 */
	public static Date parseDateTime( String value )
	{
		Date result = null;

		// Fallback date used when the value can't be parsed or lies before 1900
		Calendar calendar = Calendar.getInstance();
		// Calendar.set leaves the millisecond field at the current time's value, so fallback dates
		// from separate calls can differ in milliseconds.
		calendar.set( 1949, Calendar.FEBRUARY, 1, 0, 0, 1 );

		try
		{
			result = DATE_SERVER.parse( value );

			Calendar parsedCalendar = Calendar.getInstance();
			parsedCalendar.setTime( result );

			// Adjust result
			if ( parsedCalendar.get( Calendar.YEAR ) < 1900 )
			{
				result = calendar.getTime();
			}
		}
		catch ( ParseException e )
		{
			e.printStackTrace();
			result = calendar.getTime();
		}

		return result;
	}

	public static String[] splitProtocolInputString( String value )
	{
		String[] subStrings;

		if ( TextUtils.isEmpty( value ) )
		{
			subStrings = new String[ 0 ];
		}
		else
		{
			// A limit of -1 keeps trailing empty fields, so a(^|^)b(^|^) gives three parts, the
			// last one empty; without it Java drops them and the field count shifts.
			subStrings = PATTERN_PROTOCOL.split( value, -1 );
		}

		return subStrings;
	}

	public static String[] splitHeaderInputString( String value )
	{
		String[] subStrings;

		if ( TextUtils.isEmpty( value ) )
		{
			subStrings = new String[ 0 ];
		}
		else
		{
			subStrings = PATTERN_HEADER.split( value, -1 );
		}

		return subStrings;
	}

	public static String[] splitValueInputString( String value )
	{
		return splitValueInputString( value, -1 );
	}

	/**
	 * A positive limit caps the number of parts and leaves the rest unsplit in the last part, so
	 * limit 2 on a(^v^)b(^v^)c gives a and b(^v^)c.
	 */
	public static String[] splitValueInputString( String value, int limit )
	{
		String[] subStrings;

		if ( TextUtils.isEmpty( value ) )
		{
			subStrings = new String[ 0 ];
		}
		else
		{
			subStrings = PATTERN_VALUE.split( value, limit );
		}

		return subStrings;
	}

	public static String[] splitInputString( String value )
	{
		return splitInputString( value, -1 );
	}

	public static String[] splitInputString( String value, int limit )
	{
		String[] subStrings;

		// Unlike the other splitters there is no empty check: an empty string gives one empty part
		// and null throws.
		subStrings = PATTERN_INPUT.split( value, limit );

		return subStrings;
	}

	public static String[] splitItemOptionString( String value )
	{
		String[] subStrings;

		if ( TextUtils.isEmpty( value ) )
		{
			subStrings = new String[ 0 ];
		}
		else
		{
			subStrings = PATTERN_ITEM_OPTION.split( value, -1 );
		}

		return subStrings;
	}

	public static String[] splitCommaString( String value )
	{
		String[] subStrings;

		if ( TextUtils.isEmpty( value ) )
		{
			subStrings = new String[ 0 ];
		}
		else
		{
			subStrings = PATTERN_COMMA.split( value, -1 );
		}

		return subStrings;
	}

	public static String[] splitPrinterString( String value )
	{
		String[] subStrings;

		if ( TextUtils.isEmpty( value ) )
		{
			subStrings = new String[ 0 ];
		}
		else
		{
			// The default limit drops trailing empty strings, so a final line break or ~~ adds no
			// empty line at the end.
			subStrings = PATTERN_PRINTER.split( value );
		}

		return subStrings;
	}

	public static String[] splitPrinterLineString( String value )
	{
		String[] subStrings;

		if ( TextUtils.isEmpty( value ) )
		{
			subStrings = new String[ 0 ];
		}
		else
		{
			subStrings = PATTERN_PRINTER_LINE.split( value, -1 );
		}

		return subStrings;
	}

	public static String[] splitEqualString( String value )
	{
		String[] subStrings;

		if ( TextUtils.isEmpty( value ) )
		{
			subStrings = new String[ 0 ];
		}
		else
		{
			subStrings = PATTERN_EQUAL.split( value, -1 );
		}

		return subStrings;
	}

	public static String[] splitString( String value, Pattern pattern )
	{
		String[] subStrings;

		if ( TextUtils.isEmpty( value ) )
		{
			subStrings = new String[ 0 ];
		}
		else
		{
			// The default limit drops trailing empty parts, unlike the fixed splitters that pass
			// -1.
			subStrings = pattern.split( value );
		}

		return subStrings;
	}

	/**
	 * a,b~~c,d gives the pairs (a,b) and (c,d). Each entry must contain a comma; otherwise values
	 * has fewer than two elements and indexing throws ArrayIndexOutOfBoundsException. Any text
	 * after a second comma is dropped.
	 */
	public static List< Pair< String, String > > stringToPairList( String value )
	{
		String[] mappings = TextUtils.isEmpty( value ) ? new String[ 0 ] : FormatHelper.splitInputString( value );
		List< Pair< String, String > > result;
		Pair< String, String > pair;

		result = new ArrayList<>();

		for ( String mapping : mappings )
		{
			String[] values = FormatHelper.splitCommaString( mapping );
			String cell1 = values[ 0 ];
			String cell2 = values[ 1 ];
			pair = new Pair<>( cell1, cell2 );
			result.add( pair );
		}

		return result;
	}

	public static List< Pair< String, String > > stringToPairList( String value, Pattern patternA, Pattern patternB )
	{
		// The split runs before the empty check, but its result is ignored for empty input, so an
		// empty value gives an empty list.
		String[] mappings = patternA.split( value, -1 );
		List< Pair< String, String > > result;
		Pair< String, String > pair;

		result = new ArrayList<>();

		if ( !TextUtils.isEmpty( value ) )
		{
			for ( String mapping : mappings )
			{
				String[] values = patternB.split( mapping, -1 );
				String cell1 = values[ 0 ];
				String cell2 = values[ 1 ];
				pair = new Pair<>( cell1, cell2 );
				result.add( pair );
			}
		}

		return result;
	}

	public static Map< String, String > stringToMap( String value )
	{
		// Later entries with the same key overwrite earlier ones, so a,1~~a,2 maps a to 2; an
		// entry such as ,x replaces the preset empty-key value.
		String[] mappings = TextUtils.isEmpty( value ) ? new String[ 0 ] : FormatHelper.splitInputString( value );
		Map< String, String > result;

		result = new HashMap<>();

		// An empty key always maps to an empty value
		result.put( "", "" );

		for ( String mapping : mappings )
		{
			String[] values = FormatHelper.splitCommaString( mapping );
			String cell1 = values[ 0 ];
			String cell2 = values[ 1 ];
			result.put( cell1, cell2 );
		}

		return result;
	}

	public static String rightAlignString( String value, int columns )
	{
		// Builds a format such as %1$8s, which pads on the left up to the column width and never
		// truncates longer values; a negative count such as -5 gives %1$-5s, which pads on the
		// right instead.
		return String.format( "%1$" + columns + "s", value );
	}

	public static String rightAlignString( double value, int columns )
	{
		// String.valueOf gives Java's double text, such as 2.5 or 1.0E7, not the currency format.
		return rightAlignString( String.valueOf( value ), columns );
	}

	public static String rightAlignCurrency( String value, int columns )
	{
		// This goes through the String overload of formatCurrencyDisplay, so unparsable text is
		// shown as 0.
		return rightAlignString( formatCurrencyDisplay( value ), columns );
	}

	public static String rightAlignCurrency( double value, int columns )
	{
		return rightAlignString( formatCurrencyDisplay( value ), columns );
	}

	public static boolean hasServiceCharge( String giftCardGST )
	{
		// Only the exact text 0.00 means no charge, so 0 or 0.0 count as a charge, and a null
		// argument throws.
		return !giftCardGST.contentEquals( "0.00" );
	}

	public static int getPixelsFromDp( int dp, DisplayMetrics metrics )
	{
		// Scales by the display density and rounds to the nearest pixel, so 10 dp at density 1.5
		// gives 15.
		return Math.round( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, metrics ) );
	}

	public static String convertToUTF8( String string )
	{
		String result = "";

		try
		{
			// The string is form-encoded, then spaces, slashes and parentheses are turned back
			// into literal characters, so a b/(c) stays unchanged while & becomes %26 and +
			// becomes %2B.
			result = URLEncoder.encode( string, "UTF-8" );
			result = result.replace( "+", " " );
			result = result.replace( "%2F", "/" );
			result = result.replace( "%28", "(" );
			result = result.replace( "%29", ")" );
		}
		catch ( UnsupportedEncodingException e )
		{
			e.printStackTrace();
		}

		return result;
	}
	public static String convertToBase64String( String string )
	{
		String result = "";

		// Base64.DEFAULT wraps its output with newlines every 76 characters; removing them yields
		// a single-line string.
		result = Base64.encodeToString( string.getBytes( StandardCharsets.UTF_8 ), Base64.DEFAULT ).replace( "\n", "" );

		return result;
	}

	public static String getEqualValue( String string )
	{
		String result = "";
		// The default split drops trailing empty parts, so key= gives an empty result, key=a=b
		// gives a, and text without = gives an empty string.
		String[] strings = PATTERN_EQUAL.split( string );

		if ( strings.length > 1 )
		{
			result = strings[ 1 ];
		}

		return result;
	}
}
