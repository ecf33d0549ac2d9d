/*
 * Maps chat emoticon tokens to drawables. Grid pages are built from field names returned by
 * getExpressionRes; each cell resolves its name to a token through fieldValue and then to an image
 * through the emoticons table, and a delete cell is appended. getSmiledText goes the other way,
 * putting an ImageSpan over every token found in a text.
 */
package com.obtelor.superstock.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.obtelor.superstock.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天表情：18 个表情，文本形式 "[f001]".."[f018]"（与 MessageUtil.EXPRESSION_PATTERN 相同），
 * 图片为 comma_face_01..comma_face_18。字段 ee_1..ee_18 的名字即表情格子的 tag。
 */
public class SmileUtils {
	public static final String ee_1 = "[f001]";
	public static final String ee_2 = "[f002]";
	public static final String ee_3 = "[f003]";
	public static final String ee_4 = "[f004]";
	public static final String ee_5 = "[f005]";
	public static final String ee_6 = "[f006]";
	public static final String ee_7 = "[f007]";
	public static final String ee_8 = "[f008]";
	public static final String ee_9 = "[f009]";
	public static final String ee_10 = "[f010]";
	public static final String ee_11 = "[f011]";
	public static final String ee_12 = "[f012]";
	public static final String ee_13 = "[f013]";
	public static final String ee_14 = "[f014]";
	public static final String ee_15 = "[f015]";
	public static final String ee_16 = "[f016]";
	public static final String ee_17 = "[f017]";
	public static final String ee_18 = "[f018]";

	/**
	 * 表情删除格子的 tag
	 */
	public static final String DELETE_EXPRESSION = "delete_expression";

	/**
	 * 表情文本 -> 图片，按 ee_1..ee_18 的顺序
	 */
	private static final Map<String, Integer> emoticons = new LinkedHashMap<String, Integer>();

	static {
		// keys and faces are paired by index, so both arrays must keep the same length and order.
		String[] keys = { ee_1, ee_2, ee_3, ee_4, ee_5, ee_6, ee_7, ee_8, ee_9, ee_10, ee_11, ee_12, ee_13,
				ee_14, ee_15, ee_16, ee_17, ee_18 };
		int[] faces = { R.drawable.comma_face_01, R.drawable.comma_face_02, R.drawable.comma_face_03,
				R.drawable.comma_face_04, R.drawable.comma_face_05, R.drawable.comma_face_06,
				R.drawable.comma_face_07, R.drawable.comma_face_08, R.drawable.comma_face_09,
				R.drawable.comma_face_10, R.drawable.comma_face_11, R.drawable.comma_face_12,
				R.drawable.comma_face_13, R.drawable.comma_face_14, R.drawable.comma_face_15,
				R.drawable.comma_face_16, R.drawable.comma_face_17, R.drawable.comma_face_18 };
		for (int i = 0; i < keys.length; i++)
			emoticons.put(keys[i], faces[i]);
	}

	/**
	 * 前 count 个表情的字段名："ee_1".."ee_count"
	 */
	public static List<String> getExpressionRes(int count) {
		List<String> reslist = new ArrayList<String>();
		// Capped at the table size: count 20 gives ee_1..ee_18, count 0 or less gives an empty
		// list.
		for (int x = 1; x <= count && x <= emoticons.size(); x++)
			reslist.add("ee_" + x);
		return reslist;
	}

	/**
	 * 一页表情格子（layout expression_gridview），每格（row_expression）的 tag 为字段名，
	 * 最后一格为删除，tag 为 "delete_expression"。
	 */
	public static View getGridChildView(final Context context, AdapterView.OnItemClickListener listener,
			List<String> reslist) {
		View view = LayoutInflater.from(context).inflate(R.layout.expression_gridview, null);
		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		// Copied so that appending the delete cell leaves the caller's list unchanged.
		List<String> cells = new ArrayList<String>(reslist);
		cells.add(DELETE_EXPRESSION);
		gridView.setAdapter(new ArrayAdapter<String>(context, R.layout.row_expression, cells) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses recycled cells; the image and tag are set again for every position.
				if (convertView == null)
					convertView = LayoutInflater.from(context).inflate(R.layout.row_expression, parent, false);
				ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
				String name = getItem(position);
				// Other names resolve by reflection to the token, then to the drawable, e.g.
				// "ee_3" to "[f003]" to comma_face_03; a name with no such public field throws
				// IllegalArgumentException.
				if (DELETE_EXPRESSION.equals(name))
					imageView.setImageResource(R.drawable.rc_ic_delete);
				else
					imageView.setImageResource(emoticons.get(fieldValue(name)));
				// The tag is the field name or the delete marker, so an item click can tell cells
				// apart by the view's tag.
				convertView.setTag(name);
				return convertView;
			}
		});
		gridView.setOnItemClickListener(listener);
		return view;
	}

	/**
	 * 把文本中的表情换成图片
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		String str = text.toString();
		for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
			String key = entry.getKey();
			// Each token is searched in the unchanged original string, resuming after every match,
			// so "ab[f002][f002]" gets spans at 2–8 and 8–14. Tokens of different keys cannot
			// overlap, because '[' appears only at their start.
			int start = str.indexOf(key);
			while (start >= 0) {
				spannable.setSpan(new ImageSpan(context, entry.getValue()), start, start + key.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = str.indexOf(key, start + key.length());
			}
		}
		return spannable;
	}

	/**
	 * Checks token text such as "[f001]", not field names such as "ee_1".
	 */
	public static boolean containsKey(String key) {
		return emoticons.containsKey(key);
	}

	private static String fieldValue(String fieldName) {
		try {
			// getField finds only public fields; "ee_5" yields "[f005]".
			return (String) SmileUtils.class.getField(fieldName).get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no expression " + fieldName, e);
		}
	}
}
