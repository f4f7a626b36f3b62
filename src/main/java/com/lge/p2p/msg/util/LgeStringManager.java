/*
 * Formats text for messaging screens: byte and character counts under a chosen charset,
 * phone-number extraction from free text, character-class checks, and message timestamps. The
 * timestamp path starts at formatTimeStampForBox, which picks a short date or a time-only string
 * from getDateString or getTimeString. When no short date can be built, it falls back to
 * formatTimeStampStringEx, which builds DateUtils flags from the locale and from how far the
 * timestamp is from now. For Arabic, Farsi, Hebrew and Kurdish locales, the time string goes
 * through convertArabFarsiNum to swap ASCII digits for that script's digits. All state is the two
 * static character sets built in the static blocks at class load.
 */
package com.lge.p2p.msg.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LgeStringManager {
	public static final String ENCODE_KSC5601 = "KSC5601";
    public static final String ENCODE_NONE    = "encode_none";
    public static final String UTF8_STR = "utf-8";
    
	private static final char[] NUMERIC_CHARS_SUGAR = {
        '-','.',',','(',')',' ','/','\\','*','#','+'
    };

    private static HashMap<Character, Character> sNumericSugarMap =
            new HashMap<Character, Character>(NUMERIC_CHARS_SUGAR.length);

    static {
        for (int i = 0; i < NUMERIC_CHARS_SUGAR.length; i++) {
            sNumericSugarMap.put(NUMERIC_CHARS_SUGAR[i], NUMERIC_CHARS_SUGAR[i]);
        }
    }

    private static final char[] PHONETIC_CHARS = {
        '-',' ','*','#'
    };

    /**
     * Used only as a membership set: each key maps to itself, so a non-null get means the
     * character is one of the phonetic separators.
     */
    private static HashMap<Character, Character> sPhoneticMap =
            new HashMap<Character, Character>(PHONETIC_CHARS.length);

    static {
        for (int i = 0; i < PHONETIC_CHARS.length; i++) {
        	sPhoneticMap.put(PHONETIC_CHARS[i], PHONETIC_CHARS[i]);
        }
    }

    /**
     * Any code other than the four listed cases returns null, so callers must handle a missing
     * mapping.
     */
    public static String getSpecialChar(int whichChar)
    {
    	String sc = null;
    	
    	switch(whichChar)
    	{
    	case 0xA2:	// cent
    		sc = "\uFFE0";
    		break;
    	case 0xA3: // pound
    		sc = "\uFFE1";
    		break;
    	case 0xA5: // yen
    		sc = "\uFFE5";
    		break;
    	case 0xA6: // bar
    		sc = "\uFF5C";
    		break;
    	}
    	
    	return sc;
    }
    
    /**
     * Uses the platform default charset, so the count can differ from the two-argument overload
     * for the same text.
     */
    public static int getByteLength(String str)
    {
    	return str.getBytes().length;
    }
    
    /**
     * Gives the byte size of the string in the given charset,
     * or its character count for ENCODE_NONE or an unsupported charset.
     */
    public static int getByteLength(String str, String charSet)
    {
    	if(!TextUtils.equals(ENCODE_NONE, charSet))
    	{
	    	try {
				return str.getBytes(charSet).length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    	}
    	
    	return str.length();
    }

    /**
     * Extracts a phone number from a string. Leading spaces are skipped, a leading '+' or '#'
     * is kept, as well as digits and the characters '-', ' ', '*' and '#'.
     *
     * @param phoneString the string to be parsed.
     * @return the number, or null if the string contains '@' or no digit
     */
    public static String parsePhoneNumber(String phoneString) {
        // For example, "  +1 (555) 123-45" gives "+1 555 123-45": the leading spaces are skipped,
        // the parentheses are dropped, and the spaces and the dash are kept.
        if (phoneString != null) {
        	StringBuilder builder = new StringBuilder();
        	int len = phoneString.length();
        	int mDigitCount = 0;
            
            for (int i = 0; i < len; i++) {
                char c = phoneString.charAt(i);
                // Spaces are skipped only while nothing has been collected; once the builder holds
                // a character, a space passes through the phonetic set and is kept.
                if(c == ' ' && builder.length() == 0)
            	{
            		continue;
            	}
            	
            	// '+' is only honoured as the first kept character; a later '+' is not in the
            	// phonetic set and is silently dropped.
            	if(c == '+' && builder.length() == 0)
            	{
            		builder.append(c);
            	}
            	else if(c == '#' && builder.length() == 0)
            	{
            		builder.append(c);
            	}
            	else if(Character.isDigit(c))
            	{
                    builder.append(c);
                    mDigitCount++;
                }
                else
                {
                  if (sPhoneticMap.get(c) != null)
                  {
                	builder.append(c);
                  }

                  // an e-mail address is not a phone number
                  if(c == '@')
                  {
                	  // This check runs on every character, so an '@' anywhere rejects the whole
                	  // string, even after digits were collected.
                	  return null;
                  }
                }
            }
            
            // Separators alone do not count: "+-#" has no digit and yields null.
            if(mDigitCount >= 1)
              return builder.toString();
            else
          	  return null;
        }
        else
        	return null;

    }
    
    /**
     * The accepted set differs from parsePhoneNumber's: '.', '(', ')' and '+' pass here, but '-'
     * does not.
     */
    public static final boolean isSmsDialable(char c) {
        return ((c >= '0' && c <= '9') || c == '*' || c == '#' || c == '+'
                || c == '.' || c == '(' || c == ')' || c == ' ');
    }
            
    /**
     * Accepts only ASCII letters, ASCII digits and underscore, so accented or non-Latin letters
     * fail. An empty string has no characters to reject and returns true.
     */
    public static boolean isAlphaNumeric(String str)
    {
    	char[] charArr = str.toCharArray();
    	
    	for(int x=0; x<charArr.length; x++)
    	{
    		char c = charArr[x];
    		
    		if((c >= 'a' && c <= 'z')
    			|| (c >= 'A' && c <= 'Z')
    			|| (c >= '0' && c <= '9') || (c == '_'))
    		{
    			continue;
    		}
    		else
    		{
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    public static String formatTimeStampStringEx(Context context, long when)
    {
    	return formatTimeStampStringEx(context, when, false);
    }
    
    /**
     * The flags depend on the distance from the current time: another calendar year adds year,
     * date and time; another day of the same year adds date and time; the same day gives time
     * only. fullFormat forces date and time on top of that choice.
     */
    public static String formatTimeStampStringEx(Context context, long when, boolean fullFormat) {
        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();

        String dataAndtime = null;
        // Right-to-left languages skip the flag logic and always produce "time, date", with the
        // date from the user's numeric date format.
        if (Locale.getDefault().getLanguage().equals("ar") || Locale.getDefault().getLanguage().equals("fa") || Locale.getDefault().getLanguage().equals("iw") || Locale.getDefault().getLanguage().equals("ku")) {
        	int format_flags = DateUtils.FORMAT_SHOW_TIME;
    		format_flags |= DateUtils.FORMAT_NO_NOON_MIDNIGHT;
            String mTimeString = DateUtils.formatDateRange(context, when, when, format_flags);
        	java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
            
           String mDateString = dateFormat.format(when);
            
           // Only the time part gets script digits; the date string is appended unchanged. Passing
           // false makes convertArabFarsiNum trim the result.
           mTimeString = LgeStringManager.convertArabFarsiNum(mTimeString, false);
             
             StringBuilder statusString = new StringBuilder(mTimeString);
             statusString.append(", ");
             statusString.append(mDateString);
             dataAndtime = statusString.toString();
            
        } else {
            	
        	String lang = Locale.getDefault().getLanguage();	//support localized string
    		int format_flags;
    		// Vietnamese and Croatian use a numeric date. The abbreviated month, no-noon/midnight
    		// and capitalised AM/PM flags apply only to the other languages.
    		if (lang.equals("vi") || lang.equals("hr")) {
    			format_flags = DateUtils.FORMAT_NUMERIC_DATE;
    		} else {
    			format_flags = (DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_CAP_AMPM); 
    		}
    		
    		// The year is compared first because yearDay alone would match the same date in
    		// different years.
    		if(then.year!=now.year) 
    		{
 			format_flags |= DateUtils.FORMAT_SHOW_YEAR;	//add YEAR according year difference
	    		format_flags |= DateUtils.FORMAT_SHOW_DATE;	//for date 
	    		format_flags |= DateUtils.FORMAT_SHOW_TIME;

    		} 
    		else if(then.yearDay != now.yearDay)
    		{
	    	    format_flags |= DateUtils.FORMAT_SHOW_DATE;
	    	    format_flags |= DateUtils.FORMAT_SHOW_TIME;

    		} 
    		else 
    		{
                format_flags |= DateUtils.FORMAT_SHOW_TIME; // only show time.
    		}

    		if (fullFormat) {
    			format_flags |= DateUtils.FORMAT_SHOW_DATE;
    			format_flags |= DateUtils.FORMAT_SHOW_TIME;
    		}
    		dataAndtime = DateUtils.formatDateTime(context, when, format_flags);
        }
		
		return dataAndtime;
    }
    
    /**
     * Returns a simplified & better readable timestamp replace of "formatTimeStampStringEx"
     * @param context
     * @param when The timestamp of the message
     * @param abbr This boolean flag to set date text at middle or short
     * @return Timestamp text
     */
    public static String formatTimeStampForBox(Context context, long when, boolean abbr) 
	{
    	// Unlike formatTimeStampStringEx, this chooses either a date or a time, never both. A
    	// different year gives a date with the year, a different day of the same year gives a date
    	// without it, and today gives just the time. abbr picks the numeric getDateString form
    	// over the abbreviated-month DateUtils form.
    	Time then = new Time();
    	then.set(when);
   	 	Time now = new Time();
   	 	now.setToNow();
   	 	String date = "";
   	 	String time = "";
   	 	String timeStamp = "";
   	 	
   	 	if(then.year != now.year)
   	 	{
   	 		if(abbr)
   	 		{
   	 			date = getDateString(context, when, false);
   	 		}
   	 		else
   	 		{
   	 			date = DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_YEAR|DateUtils.FORMAT_ABBREV_MONTH|DateUtils.FORMAT_SHOW_DATE);
   	 		}
   	 	}
   	 	else if(then.yearDay != now.yearDay)
   	 	{
     		if(abbr)
   	 		{
     			date = getDateString(context, when, true);
   	 		}
     		else
     		{
     			date = DateUtils.formatDateTime(context, when, DateUtils.FORMAT_NO_YEAR|DateUtils.FORMAT_ABBREV_MONTH|DateUtils.FORMAT_SHOW_DATE);
     		}
   	 	}
   	 	else
   	 	{
   	 		time = getTimeString(context, when);
   	 	}
   	 	
   	 	// getDateString returns null when the locale pattern lacks a month, day or year field;
   	 	// that case falls back to the full formatTimeStampStringEx output.
   	 	if(date != null && time != null)
   	 	{
   	 		if(!date.equals(""))
   	 		{
   	 			if(time.equals(""))
   	 			{
   	 				timeStamp = date;
   	 			}
   	 			else
   	 			{
   	 				timeStamp = date +" "+ time;
   	 			}
   	 		}
   	 		else // it has only time
   	 		{
   	 			timeStamp = time;
   	 		}
   	 	}
   	 	else
   	 	{
   	 		timeStamp = formatTimeStampStringEx(context, when);
   	 	}
   	 	
   	 	return timeStamp;
    }
    
    /**
     * DateFormat.getTimeFormat follows the user's 12/24-hour setting, so the same timestamp can
     * read "3:05 PM" or "15:05".
     */
    public static String getTimeString(Context context, long when) {
    	java.text.DateFormat formatter = DateFormat.getTimeFormat(context);
    	return formatter.format(new Date(when));
    }
    
    /**
     * Rebuilds a numeric pattern from the locale's date pattern. It keeps the order of the month,
     * day and year fields and the first separator found, but forces two-digit month and day and a
     * four-digit year. With onlyDate, the year is left out.
     */
    public static String getDateString(Context context, long when, boolean onlyDate) {
    	String dateSeperator = "";
    	java.text.DateFormat formatter = DateFormat.getDateFormat(context);

    	SimpleDateFormat dateFormat = (SimpleDateFormat)formatter;
    	String datePattern = dateFormat.toPattern();
    	    
    	// The order '.', '-', '/' decides ties when a pattern has more than one separator. With
    	// none of them, the fields run together, for example "MMddyyyy".
    	if (datePattern.contains(".")) {
    		dateSeperator = ".";
    	} else if (datePattern.contains("-")) {
    		dateSeperator = "-";
    	} else if (datePattern.contains("/")) {
    		dateSeperator = "/";
    	}
    	    
    	String monthP = "MM";
    	String dayP = "dd";
    	String yearP = "yyyy";
    	    
    	int m = datePattern.indexOf('M');
    	int d = datePattern.indexOf('d');
    	int y = datePattern.indexOf('y');
    	    	
    	if (m < 0 || d < 0 || y < 0) {
    		return null;
    	}

    	String retValue;
		if(onlyDate) {
    	    	
	    	String template = "%s"+dateSeperator+"%s";
	    	    	
	    	// For Arabic, the day-month order is the reverse of the locale pattern, unlike every
	    	// other language.
	    	if (Locale.getDefault().getLanguage().equals("ar")) {
	    		if(m < d){
	    			retValue = String.format(template, dayP, monthP);
			    }else {
			    	retValue = String.format(template, monthP, dayP);
			    }
		    } else {
				if (m < d) {
		    		retValue = String.format(template, monthP, dayP);
			    } else {
			    	retValue = String.format(template, dayP, monthP);
			    }
		    }
		} else {
			// For Arabic, the full date is the locale's own format, with no rebuilding.
			if (Locale.getDefault().getLanguage().equals("ar")) {
				return DateFormat.getDateFormat(context).format(when);
			}
    	    String template = "%s"+dateSeperator+"%s"+dateSeperator+"%s";
    	    // Example: the pattern "dd/MM/yyyy" gives d=0, m=3, y=6 and separator "/". The year is
    	    // not first and m<d is false, so the last branch runs; there m<y, so the result is
    	    // "dd/MM/yyyy".
    	    if ((y < m) && (y < d)) { // year first
        	    if (m < d) { // yyyy-MM-dd
        	    	retValue = String.format(template, yearP, monthP, dayP);
        	    }else { // yyyy-dd-MM
        	    	retValue = String.format(template, yearP, dayP, monthP);
        	    }
        	} else if(m < d) {
        	    if (d < y) { // MM-dd-yyyy
        	    	retValue = String.format(template, monthP, dayP, yearP);
        	    }else { // MM-yyyy-dd 
        	    	retValue = String.format(template, monthP, yearP, dayP);
        	    }
        	} else {
        	    if(m < y){ // dd-MM-yyyy
        	    	retValue = String.format(template, dayP, monthP, yearP);
        	    }else { // dd-yyyy-MM
        	    	retValue = String.format(template, dayP, yearP, monthP);
        	    }
        	}
		}
    	    
		// The rebuilt pattern, for example "MM-dd", is applied with the default locale to the same
		// instant.
		java.text.DateFormat finalformat = new SimpleDateFormat(retValue);
	    return finalformat.format(new Date(when));
    }
    
    /**
     * Each ASCII digit is replaced by its value added to a per-language base, so '5' becomes
     * (char)(5 + 0x660) for Arabic and Kurdish and (char)(5 + 0x6F0) for Farsi. Other characters
     * are copied as they are. Hebrew copies the text unchanged.
     */
    public static String convertArabFarsiNum(String ActualStr,
            boolean Trim) {
            char[] arabfarsi_str = new char[ActualStr.length()];
            int check;
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar") || Locale.getDefault().getLanguage().equalsIgnoreCase("ku")) {
                    for(int i=0;i<ActualStr.length();i++) {
                            // Character.digit with radix 10 also recognises non-ASCII decimal
                            // digits, so digits already in the target script map to themselves.
                            check = Character.digit(ActualStr.charAt(i), 10);
                            if (check >= 0 && check <=9) {
                                    arabfarsi_str[i] = Character.valueOf((char) (check +0x660));
                            } else {
                                    arabfarsi_str[i] = Character.valueOf(ActualStr.charAt(i));
                            }
                    }
            } else if(Locale.getDefault().getLanguage().equalsIgnoreCase("fa")) {
            	for(int i=0;i<ActualStr.length();i++) {
                    check = Character.digit(ActualStr.charAt(i), 10);
                    if (check >= 0 && check <=9) {
                            arabfarsi_str[i] = Character.valueOf((char) (check +0x6F0));
                    } else {
                            arabfarsi_str[i] = Character.valueOf(ActualStr.charAt(i));
                    }
	            }
            } else if(Locale.getDefault().getLanguage().equals("iw")) {
                    for(int i=0;i<ActualStr.length();i++) {
                            arabfarsi_str[i] = Character.valueOf(ActualStr.charAt(i));
                    }
            }
            String strArabFarsi= new String(arabfarsi_str);
            // Trimming happens only when Trim is false.
            if (!Trim){
                    strArabFarsi = strArabFarsi.trim();
            	}
            return strArabFarsi;
    }
    
}
