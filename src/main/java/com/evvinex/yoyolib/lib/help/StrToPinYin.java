/*
 * Converts Chinese text to toneless lower-case pinyin for sorting. The output format is configured
 * once per instance in the constructor. getSelling first peels off any leading city name from
 * PLACE_NAMES with its fixed reading and recurses on the rest, then hands what remains to
 * pinyin4j.
 */
package com.evvinex.yoyolib.lib.help;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese text to pinyin (by pinyin4j), for sorting and indexing names by their first letter.
 */
public class StrToPinYin {

    /**
     * City names whose first character pinyin4j reads otherwise (it reads 长 as zhang and has
     * 朝阳 as zhaoyang); the city names are read as written here.
     */
    private static final String[][] PLACE_NAMES = {
            {"长沙", "changsha"}, {"长治", "changzhi"}, {"朝阳", "chaoyang"}};

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    /**
     * These three settings form a combination pinyin4j accepts, so the format exception caught in
     * getSelling is not expected in practice.
     */
    public StrToPinYin() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * The pinyin of every Chinese character of chs, lower case, without tones or separators
     * (ü as v); other characters are kept as they are. Example: "重庆市" -> "chongqingshi".
     */
    public String getSelling(String chs) {
        for (String[] place : PLACE_NAMES) {
            // Only a prefix is matched. "长沙市" becomes "changsha" + getSelling("市"), and the
            // recursion also handles one listed name directly following another; a listed name in
            // the middle of chs goes to pinyin4j as is.
            if (chs.startsWith(place[0])) {
                return place[1] + getSelling(chs.substring(place[0].length()));
            }
        }
        try {
            return PinyinHelper.toHanYuPinyinString(chs, format, "", true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // The checked format exception is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
