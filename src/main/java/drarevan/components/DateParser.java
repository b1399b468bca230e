package drarevan.components;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Helper class to parse textual date format
 *
 */
public class DateParser {

    public static String dateFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * SimpleDateFormat is not synchronized, so these shared formatters must be used from one
     * thread at a time. They use the default time zone.
     */
    private static SimpleDateFormat parser = new SimpleDateFormat(dateFormat);
    public static String shortDateFormat = "yyyy-MM-dd";
    private static SimpleDateFormat shortFormatter = new SimpleDateFormat(shortDateFormat);

    /**
     * This matches the shape of dateFormat but accepts any number of digits per field.
     */
    public static Pattern datePattern = Pattern.compile("\\d+-\\d+-\\d+\\s+\\d+:\\d+:\\d+", Pattern.MULTILINE);
    
    /**
     * Convert textual date to numeric time value
     * 
     * @param dateValue Textual date
     * @return Time
     */
    public static long parse(String dateValue) {
        // Unparseable text returns 0, the same value as the epoch itself. The stack trace is
        // printed.
        long result = 0;
        try {
            Date date = parser.parse(dateValue);
            result = date.getTime();
            
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Convert numeric time back to date
     * 
     * @param time Numeric time value
     * @return Time value as date representation
     */
    public static String format(long time) {
        Date date = new Date(time);
        return parser.format(date);
    }
    
    /**
     * Convert numeric time back to date but with date only
     * 
     * @param time Numeric date and time value
     * @return Time value as date representation
     */
    public static String formatShort(long time) {
        Date date = new Date(time);
        return shortFormatter.format(date);
    }
    
}
