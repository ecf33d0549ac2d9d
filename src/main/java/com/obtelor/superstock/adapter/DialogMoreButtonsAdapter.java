/*
 * Adapts a list of DialogButtonItem to rows of the dialog_more_buttons_item layout, each showing
 * the string resource its item names. A null list is treated as empty.
 */
package com.obtelor.superstock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtelor.superstock.R;
import com.obtelor.superstock.domain.DialogButtonItem;

import java.util.ArrayList;

/**
 * 多按钮对话框的按钮列表，每行显示按钮的文字。
 */
public class DialogMoreButtonsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DialogButtonItem> items;

	public DialogMoreButtonsAdapter(Context context, ArrayList<DialogButtonItem> items) {
		this.context = context;
		this.items = items != null ? items : new ArrayList<DialogButtonItem>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Items carry no ids of their own, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (null == view) {
			// Rows are recycled: only a missing view is inflated, while the text is set again on
			// every call.
			view = LayoutInflater.from(context).inflate(R.layout.dialog_more_buttons_item, viewGroup, false);
		}
		TextView text = (TextView) view.findViewById(R.id.txt_buttons);
		// getRid returns a resource id, so setText(int) looks up the string rather than showing
		// the number.
		text.setText(items.get(position).getRid());
		return view;
	}
}
