/*
 * Marks text as a link that, on click, opens WebViewActivity with the URL in the "url" extra,
 * drawn without underline in the paint's link colour or a given colour.
 */
package com.vellania.emoji;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.vellania.util.WebViewActivity;

public class URLClickableSpan extends ClickableSpan{

    /**
     * -1 means no custom colour, so updateDrawState uses the paint's link colour.
     */
    private int color = -1;
    private String mUrl;
    private Context mContext = null;
    
    /**
     * Passing -1 leaves the default, the same as the two-argument constructor.
     */
    public URLClickableSpan(Context aContext, int color, String aUrl) {
        if (color != -1)
            this.color = color;
        mUrl = aUrl;
        mContext = aContext;
    }

    public URLClickableSpan(Context aContext, String aUrl) {
        this(aContext, -1, aUrl);
        mUrl = aUrl;
        mContext = aContext;
    }
    @Override
    public void onClick(View widget) {
        Intent i = new Intent(mContext, WebViewActivity.class);
        i.putExtra("url", mUrl);
        // the context may not be an Activity, so a new task is required
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);

    }

    @Override  
    public void updateDrawState(TextPaint ds){
        if (color == -1)
            ds.setColor(ds.linkColor);
        else
            ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
