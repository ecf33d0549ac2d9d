/*
 * Marks the range [start, end) of text with a CookiesURLSpan built from that substring and shows
 * the result in a TextView.
 */
package com.obtelor.superstock.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import com.obtelor.superstock.widget.CookiesURLSpan;

public class CommonTool {

	/**
	 * 把 text 中 [start, end) 这一段用 CookiesURLSpan 标出（红色粗体），再设给 TextView。
	 */
	public static void initGoldTips(TextView textView, String text, int start, int end) {
		SpannableString spannable = new SpannableString(text);
		// substring throws if start or end lie outside text or start exceeds end, before anything
		// is set on the view.
		spannable.setSpan(new CookiesURLSpan(text.substring(start, end)), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannable);
	}
}
