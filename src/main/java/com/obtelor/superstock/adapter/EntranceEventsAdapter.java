/*
 * Backs a list of event rows, each showing an item's description and its cover image loaded
 * through the shared ImageLoader. Rows are recycled through a Holder kept in the view tag, and
 * every picture gets a fixed height of half the screen width. setItems replaces the list,
 * clearItems empties it and addItems extends it, and each of them notifies the list view so it
 * redraws.
 */
package com.obtelor.superstock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtelor.superstock.R;
import com.obtelor.superstock.domain.EventsItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.mivador.core.util.StringUtils;

public class EntranceEventsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<EventsItem> items;
	protected ImageLoader imageLoader;
	private int pictureH;

	public EntranceEventsAdapter(Context context, ImageLoader imageLoader, int screenW) {
		this.context = context;
		this.items = new ArrayList<EventsItem>();
		this.imageLoader = imageLoader;
		// Integer half of the width passed in, so a 1080-pixel screen gives 540-pixel-high
		// pictures.
		pictureH = screenW / 2;
	}

	public void setItems(ArrayList<EventsItem> items) {
		if (items == null) {
			items = new ArrayList<EventsItem>();
		}
		this.items = items;
		notifyDataSetChanged();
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
		// Ids come from the item's hashCode, so they are only as stable and distinct as that
		// method makes them.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		Holder holder;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.entrance_events_list_item, null);
			holder = new Holder();
			holder.title = (TextView) view.findViewById(R.id.entrance_events_title);
			holder.picture = (ImageView) view.findViewById(R.id.entrance_events_picture);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		EventsItem item = items.get(position);
		holder.title.setText(item.getFdesc());
		ViewGroup.LayoutParams params = holder.picture.getLayoutParams();
		// Set on every bind, not only at inflation, so new and recycled rows alike get the fixed
		// height.
		params.height = pictureH;
		holder.picture.setLayoutParams(params);
		// No image load is started for an empty cover URL; a recycled row drops its old picture.
		if (!StringUtils.isEmpty(item.getCover_img())) {
			imageLoader.displayImage(item.getCover_img(), holder.picture);
		} else {
			imageLoader.cancelDisplayTask(holder.picture);
			holder.picture.setImageDrawable(null);
		}

		return view;
	}

	public void clearItems() {
		if (items == null) {
			items = new ArrayList<EventsItem>();
		}

		items.clear();
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<EventsItem> items) {
		// A null argument becomes an empty list, so the call then only triggers a redraw.
		if (items == null) {
			items = new ArrayList<EventsItem>();
		}

		this.items.addAll(items);
		notifyDataSetChanged();
	}

	private class Holder {
		TextView title;
		ImageView picture;
	}

}
