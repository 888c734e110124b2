/*
 * Receives taps from an emoticon grid page, either an emoticon's overall index or backspace.
 */
package com.vellania.emoji.keyboard;

public interface EmoticonsItemClickListener {
	void OnEmoticonsClick(int index);
	void OnBackSpace();
}
