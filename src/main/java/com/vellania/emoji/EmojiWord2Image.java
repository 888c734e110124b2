/*
 * Hands out one shared instance, created on first request from MyApplication.context, whose
 * formatString passes text to ParseMsgUtil.convetToHtml to get a SpannableStringBuilder with emoji
 * images.
 */
package com.vellania.emoji;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.vellania.foodcardcase.MyApplication;

/**
 * Use to convert Emoji to Image with Singleton instance
 */
public class EmojiWord2Image {

    private static EmojiWord2Image mInstance = null;
    private Context mContext = null;

    public EmojiWord2Image() {
        mContext = MyApplication.context;
    }

    public static EmojiWord2Image getInstance(Context aContext) {
        // singleton
        if (mInstance == null) {
            mInstance = new EmojiWord2Image();// construct an instance with application context

        }
        return mInstance;
    }

    /**
     * Tells whether the shared instance exists yet, without creating it.
     */
    public static boolean isInstanceExsit() {
        return mInstance != null;
    }

    public Context getContext() {
        return mContext;
    }

    public SpannableStringBuilder formatString(String aContent) {
        return ParseMsgUtil.convetToHtml(aContent, getContext());
    }
}
