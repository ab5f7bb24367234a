/*
 * Checks IDCardUtil's validation of 18- and 15-digit identity numbers, plus birthday extraction,
 * masking and age. withCheck completes the bodies used for invalid birth dates with a correct
 * check character. Those cases therefore fail only on the date, the range or the area, never on
 * the checksum. Expected ages are computed from today's calendar, so the test holds in any year.
 */
package com.evvinex.youyouwork.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class IDCardUtilTest {

    @Test
    public void acceptsWellFormedNumbers() throws Exception {
        assertTrue(IDCardUtil.doIDCardValidate("11010519491231002X"));
        // A lower-case x is accepted as the check character too.
        assertTrue(IDCardUtil.doIDCardValidate("11010519491231002x"));
        assertTrue(IDCardUtil.doIDCardValidate("110105200002290013")); // 29 Feb of a leap year
        // The birthday test below shows this 15-digit number's two-digit year read as 1949.
        assertTrue(IDCardUtil.doIDCardValidate("110105491231002"));    // 15 digits, 1949
    }

    @Test
    public void rejectsWrongCheckCharacter() throws Exception {
        // Same body as the valid number above, but with 1 in place of X as the check character.
        assertFalse(IDCardUtil.doIDCardValidate("110105194912310021"));
        assertFalse(IDCardUtil.doIDCardValidate("110105200002290014"));
    }

    @Test
    public void rejectsImpossibleOrOutOfRangeBirthDates() throws Exception {
        // 30 Feb, 31 Apr, month 13, day 00 (check characters computed for each body)
        assertFalse(IDCardUtil.doIDCardValidate(withCheck("11010519900230001")));
        assertFalse(IDCardUtil.doIDCardValidate(withCheck("11010519900431001")));
        assertFalse(IDCardUtil.doIDCardValidate(withCheck("11010519901301001")));
        assertFalse(IDCardUtil.doIDCardValidate(withCheck("11010519900100001")));
        // 29 Feb 1900 (no leap year), 15-digit form
        assertFalse(IDCardUtil.doIDCardValidate("110105000229001"));
        // more than 150 years ago, and in the future
        assertFalse(IDCardUtil.doIDCardValidate(withCheck("11010518500101001")));
        // Next year, so a birth date on 1 January of it lies in the future whatever today's date.
        int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
        assertFalse(IDCardUtil.doIDCardValidate(withCheck("110105" + next + "0101001")));
    }

    @Test
    public void rejectsBadLengthCharactersAndArea() throws Exception {
        assertFalse(IDCardUtil.doIDCardValidate(null));
        assertFalse(IDCardUtil.doIDCardValidate(""));
        // 17 characters, one short of the 18-digit form.
        assertFalse(IDCardUtil.doIDCardValidate("11010519491231002"));
        // A letter inside the body rather than in the check position.
        assertFalse(IDCardUtil.doIDCardValidate("1101051949123100A2"));
        assertFalse(IDCardUtil.doIDCardValidate(withCheck("99010519491231002"))); // no province 99
        // A leading X in a 15-digit number is rejected.
        assertFalse(IDCardUtil.doIDCardValidate("X10105491231002"));
    }

    @Test
    public void birthdayAgeAndMasking() {
        assertEquals("1949-12-31", IDCardUtil.idCardToBirthday("11010519491231002X"));
        assertEquals("1949-12-31", IDCardUtil.idCardToBirthday("110105491231002"));
        // A number of neither length yields an empty birthday.
        assertEquals("", IDCardUtil.idCardToBirthday("123"));
        // Masking keeps the first four and the last four characters and stars the ten in between.
        assertEquals("1101**********002X", IDCardUtil.idCardHide("11010519491231002X"));

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // The birthday is 31 December, so the full year difference counts only on that day. For
        // example, on 30 December 2025 the age is 2025 - 1949 - 1 = 75, and on 31 December it is
        // 76.
        int expected = isDec31(now) ? year - 1949 : year - 1949 - 1; // birthday on 31 Dec
        assertEquals(expected, IDCardUtil.IdNOToAge("11010519491231002X"));
        // Born on 1 January, so the birthday has always passed and the age is the plain year
        // difference.
        assertEquals(year - 1900, IDCardUtil.IdNOToAge(withCheck("11010519000101001")));
        assertEquals(0, IDCardUtil.IdNOToAge(""));
    }

    private static boolean isDec31(Calendar c) {
        return c.get(Calendar.MONTH) == Calendar.DECEMBER && c.get(Calendar.DAY_OF_MONTH) == 31;
    }

    /**
     * Appends the check character for a 17-digit body. Each digit is multiplied by its weight, the
     * products are summed, and the sum mod 11 picks the character from "10X98765432". For
     * 11010519491231002 the sum is 167, remainder 2, which gives the X of the valid number above.
     */
    private static String withCheck(String body17) {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Subtracting '0' turns each character into its digit value, so the body must be all
            // digits.
            sum += (body17.charAt(i) - '0') * w[i];
        }
        return body17 + "10X98765432".charAt(sum % 11);
    }
}
