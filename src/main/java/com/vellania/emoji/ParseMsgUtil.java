/*
 * Converts between message text and styled text. convetToHtml asks EmojiParser which emoji
 * substrings a string holds and their hex codes, then lays image spans for those emoji and for
 * mood characters, and clickable spans for web links, over a builder of the same text.
 * convertToMsg goes back, replacing emoji image spans with characters rebuilt from their source
 * name; convetToNotice passes text to EmojiParser.convertEmoji.
 */
package com.vellania.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.midatra.main.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseMsgUtil {

    public static String convertToMsg(CharSequence cs, Context mContext) {
        SpannableStringBuilder ss = new SpannableStringBuilder(cs);
        ImageSpan[] spans = ss.getSpans(0, cs.length(), ImageSpan.class);
        for (int i = 0; i < spans.length; i++) {
            ImageSpan span = spans[i];
            String srcSource = span.getSource();
            // Start and end are read inside the loop, after earlier replacements, so they reflect
            // current positions in ss.
            int start = ss.getSpanStart(span);
            int end = ss.getSpanEnd(span);
            if (srcSource != null && srcSource.contains("emoji")) {
                String convertUnicode = convertUnicode(srcSource);
                ss.replace(start, end, convertUnicode);
            }
        }
        // Clearing spans leaves plain text, so image spans whose source lacks "emoji" keep only
        // the characters they covered.
        ss.clearSpans();
        return ss.toString();
    }

    /**
     * convert "emoji_XXXX" to Unicode
     */
    private static String convertUnicode(String srcSource) {
        // After the first underscore comes one hex code, or two joined by an underscore when six
        // or more characters long. Example: emoji_263a gives 263a, one code point; emoji_0023_20e3
        // gives nine characters, split into two code points whose chars are joined.
        String oldUnicode = srcSource.substring(srcSource.indexOf("_") + 1);
        String newUnicode;
        if (oldUnicode.length() >= 6) {
            String[] unicodes = oldUnicode.split("_");
            char[] charOne = Character.toChars(Integer.parseInt(unicodes[0], 16));
            char[] chatTwo = Character.toChars((Integer.parseInt(unicodes[1], 16)));
            char[] unicodeChars = new char[charOne.length + chatTwo.length];
            int i;
            for (i = 0; i < charOne.length; i++) {
                unicodeChars[i] = charOne[i];
            }
            for (i = charOne.length; i < unicodeChars.length; i++) {
                unicodeChars[i] = chatTwo[i - charOne.length];
            }
            newUnicode = new String(unicodeChars);
        } else
            newUnicode = new String(Character.toChars(Integer.parseInt(oldUnicode, 16)));
        return newUnicode;
    }

    public static SpannableStringBuilder convetToHtml(String content, Context mContext) {
        // Every image is scaled to a square of this size in pixels.
        int tsize = (int) mContext.getResources().getDimension(R.dimen.emoticons_text_size);
        HashMap<String, String> unicode = EmojiParser.getInstance().getparseEmojiMap(content);
        // A null map makes the method return null, so no mood or link spans are added either.
        if (unicode != null) {
            Resources res = mContext.getResources();
            // The builder holds the unchanged content, so indexes found in content are valid in
            // ssb.
            SpannableStringBuilder ssb = new SpannableStringBuilder(content);
            Iterator<String> iter = unicode.keySet().iterator();
            while (iter.hasNext()) {
                String emoji = iter.next();
                String emojihexcode = unicode.get(emoji);
                int start = content.indexOf(emoji);
                if (start != -1) {
                    int length = emoji.length();
                    // A zero id means no drawable named e_ plus the hex code exists, and that
                    // emoji stays as text.
                    int resourceID = res.getIdentifier("e_" + emojihexcode, "drawable", mContext.getPackageName());
                    do {
                        if (resourceID != 0) {
                            Drawable d = res.getDrawable(resourceID);
                            d.setBounds(0, 0, tsize, tsize);
                            ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                            ssb.setSpan(imageSpan, start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // Searching from the end of the last match finds each non-overlapping
                        // occurrence in turn.
                        start = content.indexOf(emoji, start + length);
                    } while (start != -1);
                }
            }

            // mood characters start at U+0250 and map to funchatsdk_mood1..125
            for (int n = 0; n < 125; n++) {
                // For example n = 3 gives char 595 and drawable funchatsdk_mood4, spanned over
                // that one character with baseline alignment.
                String replaceword = String.valueOf((char)(592 + n));
                int start = content.indexOf(replaceword);
                if (start != -1) {
                    do {
                        int resourceID = res.getIdentifier("funchatsdk_mood" + (n + 1), "drawable",
                            mContext.getPackageName());
                        if (resourceID != 0) {
                            Drawable d = res.getDrawable(resourceID);
                            d.setBounds(0, 0, tsize, tsize);
                            ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                            ssb.setSpan(imageSpan, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        start = content.indexOf(replaceword, start + 1);
                    } while (start != -1);
                }
            }
            
            String url = "(https?://)?([\\w-]+)\\.([\\w-]+)(\\.[\\w-]+)*(\\/)?[-a-zA-Z0-9@:%_\\+.~#?!&//=]+";
            Pattern p = Pattern.compile(url);
            Matcher m = p.matcher(ssb);
            while (m.find()) {
                url = m.group(0);
                if (url.startsWith("http://") || url.startsWith("https://"))
                {    
                    URLClickableSpan urlSpan = new URLClickableSpan(mContext, url);
                  ssb.setSpan(urlSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }  
            }
            
            return ssb;
        }

        return null;
    }

    public static String convetToNotice(String content) {
        return EmojiParser.getInstance().convertEmoji(content);
    }


}
