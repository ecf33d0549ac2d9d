/*
 * Turns chat message text into styled text and classifies messages by tag. Emoticon tags such as
 * [f012] are replaced in place with ImageSpans of matching drawables, and [img:...] or [voice:...]
 * tags are detected and their payload extracted. Spans are applied one match per recursion level,
 * each level rescanning from the start and skipping matches before the previous match's end. Also
 * makes random message ids and second-resolution timestamps.
 */
package com.obtelor.superstock.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import com.obtelor.superstock.R;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.mivador.core.android.ActivityGlobal;
import me.mivador.core.util.StringUtils;

public final class MessageUtil {
	public static final String GIFT_MESSAGE = "[gift:%s]";
	/**
	 * The lookbehind and lookahead wrap empty groups, so group 1 is always empty and the payload
	 * is group 2: "[gift:abc]" gives "abc". The same holds for all three tag patterns.
	 */
	public static final String GIFT_PATTERN = "(?<=())\\[gift:(.*?)\\](?=())";
	public static final String PICTURE_MESSAGE = "[img:%s]";
	public static final String PICTURE_PATTERN = "(?<=())\\[img:(.*?)\\](?=())";
	public static final String VOICE_MESSAGE = "[voice:%s]";
	public static final String VOICE_PATTERN = "(?<=())\\[voice:(.*?)\\](?=())";

	public static void dealExpression(Context context, SpannableString spannableString, Pattern patten, int start)
			throws Exception {
		// Each call scans from the string's beginning; matches starting before start were handled
		// by an outer call and are skipped.
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group(1);
			Log.d("Key", key);
			if (matcher.start() < start) {
				continue;
			}
			// 按表情名（小写）取得对应的 drawable 资源 id，没有则为0
			int resId = context.getResources().getIdentifier(key.toLowerCase(), "drawable", context.getPackageName());
			// getIdentifier returns 0 when no drawable has that name, so unknown tags stay plain
			// text and scanning moves on to the next match.
			if (resId == 0) {
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			ImageSpan imageSpan = new ImageSpan(bitmap);
			// SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the tag's start join the span, while
			// text inserted at its end does not.
			spannableString.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			if (matcher.end() < spannableString.length()) {
				// 如果整个字符串还未验证完，则继续，递归调用
				dealExpression(context, spannableString, patten, matcher.end());
			}
			// The recursive call has handled the rest of the string, so this level stops after its
			// first replaced match.
			break;
		}
	}

	private static void dealPicture(SpannableString spannableString, Pattern patten, int start) {
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group(2);
			if (matcher.start() < start) {
				continue;
			}
			// Keys starting with "http" get a placeholder photo drawable; anything else is read as
			// a local file path.
			if (key.startsWith("http")) {
				ImageSpan imageSpan = new ImageSpan(ActivityGlobal.getContext(), R.drawable.photo);
				spannableString.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Decodes at half width and half height, so an 800×600 image becomes a 400×300
				// bitmap.
				opts.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory.decodeFile(key, opts);
				ImageSpan imageSpan = new ImageSpan(bitmap);
				spannableString.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			if (matcher.end() < spannableString.length()) {
				// 如果整个字符串还未验证完，则继续，递归调用
				dealPicture(spannableString, patten, matcher.end());
			}
			break;
		}
	}

	/**
	 * Group 1 captures the name: "[F012]" matches case-insensitively and yields "F012", lowercased
	 * to the drawable name "f012".
	 */
	public static final String EXPRESSION_PATTERN = "\\[(f0\\d{2})\\]";

	public static SpannableString getExpressionString(String content) {
		SpannableString spannableString = null;
		if (content == null) {
			spannableString = new SpannableString("");
		} else {
			spannableString = new SpannableString(content);
			Pattern sinaPatten = Pattern.compile(EXPRESSION_PATTERN, Pattern.CASE_INSENSITIVE);
			try {
				dealExpression(ActivityGlobal.getContext(), spannableString, sinaPatten, 0);
			} catch (Exception e) {
				// A failure is logged and the string is returned with the spans applied so far.
				Log.e("dealExpression", e.getMessage());
			}
		}
		return spannableString;
	}
	
	/**
	 * 根据图片消息获取url
	 * @param message
	 * @return
	 */
	public static String getPictureMessageUrl(String message) {
		Pattern imagePatten = Pattern.compile(PICTURE_PATTERN, Pattern.CASE_INSENSITIVE);
		Matcher matcher = imagePatten.matcher(message);
		if (matcher.find()) {
			// Only the first tag's payload is returned: "[img:abc][img:def]" gives "abc".
			return matcher.group(2);
		} else {
			return null;
		}
	}

	public static boolean isPictureMessage(String message) {
		// Null or empty input is rejected before the matcher is built.
		if (StringUtils.isEmpty(message))
			return false;
		Pattern imagePatten = Pattern.compile(PICTURE_PATTERN, Pattern.CASE_INSENSITIVE);
		Matcher matcher = imagePatten.matcher(message);
		return matcher.find();
	}
	
	/**
	 * 根据语音消息获取url
	 * @param message
	 * @return
	 */
	public static String getVoiceMessageUrl(String message) {
		Pattern voicePattern = Pattern.compile(VOICE_PATTERN, Pattern.CASE_INSENSITIVE);
		Matcher matcher = voicePattern.matcher(message);
		if (matcher.find()) {
			return matcher.group(2);
		} else {
			return null;
		}
	}
	
	public static boolean isVoiceMessage(String message) {
		if (StringUtils.isEmpty(message))
			return false;
		Pattern voicePattern = Pattern.compile(VOICE_PATTERN, Pattern.CASE_INSENSITIVE);
		Matcher matcher = voicePattern.matcher(message);
		return matcher.find();
	}
	
	public static String createId() {
		return UUID.randomUUID().toString();
	}

	public static int createTime() {
		// Milliseconds are divided by 1000 and truncated, e.g. 1,234,567 ms gives 1,234 seconds.
		return (int) (System.currentTimeMillis() / 1000);
	}
}
