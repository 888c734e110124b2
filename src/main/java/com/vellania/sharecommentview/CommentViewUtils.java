/*
 * Turns raw message text into styled spans. Each formatter first runs the text through
 * ParseMsgUtil.convetToHtml, then finds [user_id:<id>]name[/user_id] and
 * [storeid:<id>]name[/storeid] tags in the raw text. It replaces each whole tag with just its
 * name, carrying a CommentClickableSpan in the link color whose id is userid:<id> or storeid:<id>.
 * The three formatters share this loop and differ only in the order they attach listener and span,
 * which leaves the result the same. formatStoreForComment instead collects the store tags as
 * ShareStoreInfo objects.
 */
package com.vellania.sharecommentview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.midatra.main.R;
import com.vellania.emoji.ParseMsgUtil;
import com.vellania.model.ShareStoreInfo;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentViewUtils {

    public static SpannableStringBuilder formatShareString(Context aContext,
            CharSequence text, CommentClickListener aCommentClickListener) {
        SpannableStringBuilder spString = null;
        // Null or empty input returns null rather than an empty builder; TextView.setText treats
        // null as empty text.
        if (text != null && !text.equals("")) {
            String textstr = text.toString();
            spString = ParseMsgUtil.convetToHtml(textstr, aContext);

            // Ids run to the first ']' and must be non-empty; names match lazily up to the first
            // closing tag and cannot cross a line break, since '.' excludes newlines.
            String tstoreid = "\\[storeid:([^\\]]+)\\](.*?)\\[/storeid\\]";
            String tuserid = "\\[user_id:([^\\]]+)\\](.*?)\\[/user_id\\]";

            //正则表达式匹配
            Pattern p = Pattern.compile(tuserid + "|" + tstoreid);
            // The user alternative comes first, so its id and name are groups 1 and 2 and the
            // store alternative's are groups 3 and 4. Positions found in the raw text are applied
            // to spString, which assumes convetToHtml keeps the characters before each tag at the
            // same indexes.
            Matcher m = p.matcher(text);
            //匹配到的字符长度比实际显示的长度要长
            int offsetspan = 0;
            // offsetspan is the total length removed so far. For "[user_id:7]Ann[/user_id] hi
            // [user_id:9]Bo[/user_id]", the first tag spans 0 to 24 and becomes "Ann", so
            // offsetspan is 3 - 24 = -21. The second tag spans 28 to 51 in the raw text and is
            // replaced at 7 to 30 in the already shortened builder.
            while (m.find()) {
                String findstring = m.group(0);
                if (findstring.startsWith("[user_id")) {
                    String id = m.group(1);
                    String name = m.group(2);
                    SpannableStringBuilder spName = new SpannableStringBuilder(name);

                    {
                        // The span id uses the prefix userid:, without an underscore, which is the
                        // prefix CommentViewTextView.onClick checks for.
                        CommentClickableSpan t = new CommentClickableSpan(
                                aContext.getResources().getColor(R.color.link_color), "userid:" + id);
                        // The name must be non-empty, because setSpan rejects a zero-length span
                        // flagged exclusive-exclusive.
                        spName.setSpan(t, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The listener may be null, in which case taps on this name do nothing.
                        t.setOnClickListener(aCommentClickListener);
                    }
                    spString.replace(m.start() + offsetspan, m.end() + offsetspan, spName);
                    offsetspan += name.length() - findstring.length();
                } else if (findstring.startsWith("[storeid")) {
                    // Store matches fill groups 3 and 4; groups 1 and 2 are null here.
                    String id = m.group(3);
                    String name = m.group(4);
                    SpannableStringBuilder spName = new SpannableStringBuilder(name);
                    {
                        CommentClickableSpan t = new CommentClickableSpan(
                                aContext.getResources().getColor(R.color.link_color), "storeid:" + id);
                        spName.setSpan(t, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        t.setOnClickListener(aCommentClickListener);
                    }
                    spString.replace(m.start() + offsetspan, m.end() + offsetspan, spName);
                    offsetspan += name.length() - findstring.length();
                }
            }
        }
        return spString;
    }

    /**
     * Same tag handling as formatShareString; callers use it both with a listener and with null.
     */
    public static SpannableStringBuilder formatString(Context aContext,
            CharSequence text, CommentClickListener aCommentClickListener) {
        SpannableStringBuilder spString = null;
        if (text != null && !text.equals("")) {
            String textstr = text.toString();
            spString = ParseMsgUtil.convetToHtml(textstr, aContext);

            String tstoreid = "\\[storeid:([^\\]]+)\\](.*?)\\[/storeid\\]";
            String tuserid = "\\[user_id:([^\\]]+)\\](.*?)\\[/user_id\\]";

            //正则表达式匹配
            Pattern p = Pattern.compile(tuserid + "|" + tstoreid);
            Matcher m = p.matcher(text);
            //匹配到的字符长度比实际显示的长度要长
            int offsetspan = 0;
            while (m.find()) {
                String findstring = m.group(0);
                if (findstring.startsWith("[user_id")) {
                    String id = m.group(1);
                    String name = m.group(2);
                    SpannableStringBuilder spName = new SpannableStringBuilder(name);

                    // Whether or not the tag opens the text, the same user span is built.
                    if (m.start() != 0) {
                        CommentClickableSpan t = new CommentClickableSpan(
                                aContext.getResources().getColor(R.color.link_color), "userid:" + id);
                        spName.setSpan(t, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        t.setOnClickListener(aCommentClickListener);
                    } else {
                        CommentClickableSpan t = new CommentClickableSpan(
                                aContext.getResources().getColor(R.color.link_color), "userid:" + id);
                        t.setOnClickListener(aCommentClickListener);
                        spName.setSpan(t, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    spString.replace(m.start() + offsetspan, m.end() + offsetspan, spName);
                    offsetspan += name.length() - findstring.length();
                } else if (findstring.startsWith("[storeid")) {
                    String id = m.group(3);
                    String name = m.group(4);
                    SpannableStringBuilder spName = new SpannableStringBuilder(name);
                    {
                        CommentClickableSpan t = new CommentClickableSpan(
                                aContext.getResources().getColor(R.color.link_color), "storeid:" + id);
                        spName.setSpan(t, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        t.setOnClickListener(aCommentClickListener);
                    }
                    spString.replace(m.start() + offsetspan, m.end() + offsetspan, spName);
                    offsetspan += name.length() - findstring.length();
                }
            }
        }
        return spString;
    }


    /**
     * Used for comment lines; the tag loop matches formatShareString.
     */
    public static SpannableStringBuilder formatStringForComment(Context aContext,
            CharSequence text, CommentClickListener aCommentClickListener) {
        SpannableStringBuilder spString = null;
        if (text != null && !text.equals("")) {
            String textstr = text.toString();
            spString = ParseMsgUtil.convetToHtml(textstr, aContext);
            String tstoreid = "\\[storeid:([^\\]]+)\\](.*?)\\[/storeid\\]";
            String tuserid = "\\[user_id:([^\\]]+)\\](.*?)\\[/user_id\\]";

            //正则表达式匹配
            Pattern p = Pattern.compile(tuserid + "|" + tstoreid);
            Matcher m = p.matcher(text);
            //匹配到的字符长度比实际显示的长度要长
            int offsetspan = 0;
            while (m.find()) {
                String findstring = m.group(0);
                if (findstring.startsWith("[user_id")) {
                    String id = m.group(1);
                    String name = m.group(2);
                    SpannableStringBuilder spName = new SpannableStringBuilder(name);
                    {
                        CommentClickableSpan t = new CommentClickableSpan(
                                aContext.getResources().getColor(R.color.link_color), "userid:" + id);
                        t.setOnClickListener(aCommentClickListener);
                        spName.setSpan(t, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    spString.replace(m.start() + offsetspan, m.end() + offsetspan, spName);
                    offsetspan += name.length() - findstring.length();
                } else if (findstring.startsWith("[storeid")) {
                    String id = m.group(3);
                    String name = m.group(4);
                    SpannableStringBuilder spName = new SpannableStringBuilder(name);
                    {
                        CommentClickableSpan t = new CommentClickableSpan(
                                aContext.getResources().getColor(R.color.link_color), "storeid:" + id);
                        spName.setSpan(t, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        t.setOnClickListener(aCommentClickListener);
                    }
                    spString.replace(m.start() + offsetspan, m.end() + offsetspan, spName);
                    offsetspan += name.length() - findstring.length();
                }
            }
        }
        return spString;
    }

    /**
     * Collects every store tag in order, duplicates included, as ShareStoreInfo with the id
     * converted by String2int and the raw name. It returns an empty list, never null, for null,
     * empty or tag-free text.
     */
    public static ArrayList<ShareStoreInfo> formatStoreForComment(Context aContext, String text) {
        ArrayList<ShareStoreInfo> ret = new ArrayList<ShareStoreInfo>();
        if (text != null && !text.equals("")) {
            String tstoreid = "\\[storeid:([^\\]]+)\\](.*?)\\[/storeid\\]";
            //正则表达式匹配

            Pattern p = Pattern.compile(tstoreid);
            Matcher m = p.matcher(text);

            // Only the store pattern is compiled here, so id and name are groups 1 and 2, and the
            // startsWith check always passes.
            while (m.find()) {
                String findstring = m.group(0);
                if (findstring.startsWith("[storeid")) {
                    String storeid = m.group(1);
                    String storename = m.group(2);
                    ShareStoreInfo t = new ShareStoreInfo();
                    t.setStoreid(PublicFunction.String2int(storeid));
                    t.setStorename(storename);
                    ret.add(t);
                }
            }
        }
        return ret;
    }

}
