/*
 * Wraps an EditText so that text a user adds is run through EmojiWord2Image.formatString, turning
 * recognised emoji into image spans in place. An inner TextWatcher records the edit in
 * beforeTextChanged, formats only the inserted range in afterTextChanged, and forwards each
 * callback to one optional outside watcher.
 */
package com.vellania.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiEditText extends EditText {

    /**
     * The one outside watcher; setTextChangedListener replaces it rather than adding another.
     */
    TextWatcher mWatcher = null;
    int startlength = 0;
    int SelectionStart = 0;
    int insertlength = 0;

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiEditText(Context context) {
        super(context);
        init();
    }

    public void setEmojiText(String aText) {
        try {
            super.setText(EmojiWord2Image.getInstance(getContext()).formatString(aText));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTextChangedListener(TextWatcher watcher) {
        mWatcher = watcher;
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mWatcher != null)
                    mWatcher.onTextChanged(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // These fields carry the edit to afterTextChanged: its start, how many characters
                // it inserts, and the text length before it.
                SelectionStart = start;
                insertlength = after;
                startlength = s.toString().length();
                if (mWatcher != null)
                    mWatcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                int endlength;
                String inputstring;
                int offset;
                inputstring = s.toString();
                endlength = inputstring.length();
                offset = insertlength;
                // Only a net growth is formatted. Example: "ab" with one character typed at index
                // 1 gives SelectionStart 1, insertlength 1, startlength 2; the new length 3
                // exceeds 2, so substring(1, 2) is formatted and replaced.
                if (endlength > startlength) {
                    // add
                    String morestring = String.valueOf(inputstring.substring(SelectionStart, SelectionStart + offset));
                    SpannableStringBuilder str = null;
                    try {
                        str = EmojiWord2Image.getInstance(getContext()).formatString(morestring);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The formatted text has the same characters plus spans, so the nested watcher
                    // calls this replace triggers see no length change and do not format again.
                    if (str != null)
                        s.replace(SelectionStart, SelectionStart + offset, str);
                }
                if (mWatcher != null)
                    mWatcher.afterTextChanged(s);
            }
        });
    }
}
