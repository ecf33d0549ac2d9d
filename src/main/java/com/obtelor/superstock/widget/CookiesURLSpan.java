/*
 * A clickable text span that draws its text red and bold with no underline. A click hands the URL
 * given at construction to an optional listener.
 */
package com.obtelor.superstock.widget;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class CookiesURLSpan extends ClickableSpan {

    private String mUrl;
    private ClickListener clickListener;

    public CookiesURLSpan(String url) {
        this(url, null);
    }

    public CookiesURLSpan(String url, ClickListener clickListener) {
        mUrl = url;
        this.clickListener = clickListener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.RED);
        ds.setUnderlineText(false);
        ds.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onClick(View widget) {
        // With no listener, as with the one-argument constructor, a click does nothing.
        if (clickListener != null)
            clickListener.onClick(mUrl);
    }

    public interface ClickListener {
        public void onClick(String url);
    }
}
