/*
 * Checks the loose mobile-number rule and StringUtil's empty tests. isMobileSimple needs exactly
 * eleven digits starting with 1, with no spaces, and rejects null. StringUtil treats blank text as
 * empty, and isNotEmptyNull also rejects the word null in any case, even when padded with spaces.
 */
package com.evvinex.youyouwork.help;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegularUtilsTest {

    @Test
    public void mobileSimpleIsElevenDigitsStartingWithOne() {
        assertTrue(RegularUtils.isMobileSimple("13800138000"));
        assertTrue(RegularUtils.isMobileSimple("19912345678"));
        assertFalse(RegularUtils.isMobileSimple("23800138000"));   // not starting with 1
        assertFalse(RegularUtils.isMobileSimple("1380013800"));    // 10 digits
        assertFalse(RegularUtils.isMobileSimple("138001380001"));  // 12 digits
        assertFalse(RegularUtils.isMobileSimple("1380013800a"));
        assertFalse(RegularUtils.isMobileSimple(" 13800138000"));
        assertFalse(RegularUtils.isMobileSimple(""));
        assertFalse(RegularUtils.isMobileSimple(null));
    }

    @Test
    public void emptyChecks() {
        assertTrue(StringUtil.isEmpty(null));
        assertTrue(StringUtil.isEmpty("  "));
        // isNotEmpty takes the text "null" as a real value, unlike isNotEmptyNull below.
        assertTrue(StringUtil.isNotEmpty("null"));
        assertFalse(StringUtil.isNotEmptyNull("null"));
        assertFalse(StringUtil.isNotEmptyNull(" NULL "));
        assertFalse(StringUtil.isNotEmptyNull(""));
        assertTrue(StringUtil.isNotEmptyNull("abc"));
    }
}
