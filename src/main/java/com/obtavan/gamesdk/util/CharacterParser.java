package com.obtavan.gamesdk.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Chinese text to pinyin (pinyin4j), for the friends' letter index.
 */
public class CharacterParser {

	private static final CharacterParser instance = new CharacterParser();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * Each Chinese character becomes its (first) pinyin; other characters stay as they are.
	 */
	public String getSpelling(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
			}
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
