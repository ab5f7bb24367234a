/*
 * doIDCardValidate runs its checks in order (length, digits, province, real calendar date, date
 * range, check character) and returns false at the first failure. The other public methods only
 * slice out the birth digits or mask characters, with no validation. birthDigits, shared by all
 * the readers, hides the 15/18 layout difference by putting '19' before the short form's two-digit
 * year.
 */
package com.evvinex.youyouwork.help;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Chinese resident ID numbers (GB 11643): 18 characters (6-digit area code, birth date yyyyMMdd,
 * 3-digit sequence, check character 0-9/X) or the older 15 digits (birth date yyMMdd of the
 * 1900s, no check character).
 */
public class IDCardUtil {

    // Province-level prefixes of the area code.
    private static final String[] PROVINCES = {
            "11", "12", "13", "14", "15",
            "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54",
            "61", "62", "63", "64", "65",
            "71", "81", "82", "91"};

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11: a sum of 167 gives 167 % 11 = 2, and so 'X'.
     */
    private static final char[] CHECK_CHARS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * True for a well-formed 15- or 18-character ID number: digits, known province prefix, a real
     * birth date not in the future and at most 150 years ago, and (18) the right check character.
     * The birth date is parsed with SimpleDateFormat, whose ParseException is passed on.
     */
    public static boolean doIDCardValidate(String idCard) throws ParseException {
        if (idCard == null) {
            return false;
        }
        // Trimming and upper-casing lets a lowercase x pass as the check character.
        String id = idCard.trim().toUpperCase(Locale.ROOT);
        String body;
        if (id.length() == 18) {
            // Only the first 17 characters must be digits; the 18th may be X.
            body = id.substring(0, 17);
        } else if (id.length() == 15) {
            body = id;
        } else {
            return false;
        }
        if (!isDigits(body)) {
            return false;
        }
        if (!isProvince(id.substring(0, 2))) {
            return false;
        }
        String birth = birthDigits(id);
        int year = Integer.parseInt(birth.substring(0, 4));
        int month = Integer.parseInt(birth.substring(4, 6));
        int day = Integer.parseInt(birth.substring(6, 8));
        // Needed before parsing because SimpleDateFormat is lenient by default and would roll
        // 19990230 on into March instead of failing; isRealDate rejects it because February 1999
        // has 28 days.
        if (!isRealDate(year, month, day)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date birthday = format.parse(birth);
        Calendar now = Calendar.getInstance();
        // The 150-year limit compares calendar years only, not full dates.
        if (birthday.getTime() > now.getTimeInMillis() || now.get(Calendar.YEAR) - year > 150) {
            return false;
        }
        if (id.length() == 18) {
            return id.charAt(17) == checkChar(body);
        }
        return true;
    }

    /**
     * Age in whole years today from the birth date in the ID number; 0 if it is not 15 or 18
     * characters long.
     */
    public static int IdNOToAge(String idCard) {
        if (idCard == null || (idCard.length() != 18 && idCard.length() != 15)) {
            return 0;
        }
        String birth = birthDigits(idCard);
        int year = Integer.parseInt(birth.substring(0, 4));
        // Month and day are packed as one MMdd number so that a single integer comparison orders
        // them.
        int monthDay = Integer.parseInt(birth.substring(4, 8));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int todayMonthDay = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        // Example: a birthday of 0815 seen on 0301 gives 301 < 815, so this year's birthday is
        // still ahead and one year comes off.
        if (todayMonthDay < monthDay) {
            age--;
        }
        return age;
    }

    /**
     * Birth date "yyyy-MM-dd" from the ID number; empty if it is not 15 or 18 characters long.
     */
    public static String idCardToBirthday(String idCard) {
        if (idCard == null || (idCard.length() != 18 && idCard.length() != 15)) {
            return "";
        }
        String birth = birthDigits(idCard);
        // A 15-character number gets its century from birthDigits, so the digits 85 become the
        // year 1985.
        return birth.substring(0, 4) + "-" + birth.substring(4, 6) + "-" + birth.substring(6, 8);
    }

    /**
     * The ID number with all but its first 4 and last 4 characters replaced by '*'.
     */
    public static String idCardHide(String idCard) {
        // Eight or fewer characters would leave nothing to mask, so they come back unchanged; null
        // becomes an empty string.
        if (idCard == null || idCard.length() <= 8) {
            return idCard == null ? "" : idCard;
        }
        StringBuilder sb = new StringBuilder(idCard.substring(0, 4));
        // An 18-character number gets 10 stars between its kept ends.
        for (int i = 4; i < idCard.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(idCard.substring(idCard.length() - 4)).toString();
    }

    // yyyyMMdd of an 18- or 15-character number (15: yyMMdd of the 1900s).
    private static String birthDigits(String id) {
        // For 18 characters the date is at positions 6 to 13; for 15 it is at positions 6 to 11,
        // with '19' in front.
        return id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
    }

    private static char checkChar(String body17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Subtracting '0' gives the digit's value; the caller has already checked that the
            // body is all digits.
            sum += (body17.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CHARS[sum % 11];
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    private static boolean isProvince(String prefix) {
        for (String p : PROVINCES) {
            if (p.equals(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isRealDate(int year, int month, int day) {
        if (month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so that only the year and month set below count.
        c.clear();
        c.set(year, month - 1, 1);
        // getActualMaximum follows leap years: February has 29 days in 2000 and 28 in 1900.
        return day <= c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
