package com.vellania.emoji;

import com.midatra.main.R;
import com.vellania.foodcardcase.MyApplication;

import java.util.HashMap;

/**
 * 查找文字中的表情字符(EmojiDictionary)
 */
public class EmojiParser {

	/** 自定义表情字符从 U+0250 起, 共 125 个 */
	private static final char MOOD_FIRST = 592;
	private static final int MOOD_COUNT = 125;

	private static EmojiParser mInstance = null;

	public static EmojiParser getInstance() {
		if (mInstance == null) {
			mInstance = new EmojiParser();
		}
		return mInstance;
	}

	/**
	 * 文字中出现的表情: 表情字符串 -> 图片名(e_ 之后的十六进制码); aContent 为 null 时返回 null
	 */
	public HashMap<String, String> getparseEmojiMap(String aContent) {
		if (aContent == null) {
			return null;
		}
		HashMap<String, String> tMap = new HashMap<String, String>();
		for (int i = 0; i < EmojiDictionary.emojis.length; i++) {
			String tEmoji = new String(EmojiDictionary.emojis[i]);
			if (aContent.contains(tEmoji)) {
				tMap.put(tEmoji, EmojiDictionary.emojis_filename[i]);
			}
		}
		return tMap;
	}

	/**
	 * 通知栏显示不了表情图片: 把表情字符换成"[表情]"
	 */
	public String convertEmoji(String aContent) {
		if (aContent == null) {
			return null;
		}
		String tPlaceholder = MyApplication.context.getString(R.string.emoji_notice_placeholder);
		String tResult = aContent;
		for (char[] tEmoji : EmojiDictionary.emojis) {
			tResult = tResult.replace(new String(tEmoji), tPlaceholder);
		}
		StringBuilder tBuilder = new StringBuilder();
		for (int i = 0; i < tResult.length(); i++) {
			char tChar = tResult.charAt(i);
			if (tChar >= MOOD_FIRST && tChar < MOOD_FIRST + MOOD_COUNT) {
				tBuilder.append(tPlaceholder);
			} else {
				tBuilder.append(tChar);
			}
		}
		return tBuilder.toString();
	}
}
