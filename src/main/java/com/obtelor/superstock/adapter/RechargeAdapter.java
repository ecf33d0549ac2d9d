/*
 * Shows recharge options as selectable buttons, labelled with coins when toCat is set and with a
 * formatted money amount otherwise. Selection lives in each GoldExchangeRulesItem's click flag:
 * refresh marks one item and redraws, and getView copies the flag into the button's selected
 * state. A click listener given through setGoldListener is attached to the buttons, and each
 * button's tag carries the item it currently shows.
 */
package com.obtelor.superstock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtelor.superstock.R;
import com.obtelor.superstock.domain.GoldExchangeRulesItem;

import java.util.ArrayList;

public class RechargeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GoldExchangeRulesItem> list;
	private View.OnClickListener goldListener;
	private boolean toCat;

	public RechargeAdapter(Context context, boolean toCat) {
		this.context = context;
		this.list = new ArrayList<GoldExchangeRulesItem>();
		this.toCat = toCat;
	}

	/**
	 * Appends to the current list rather than replacing it, the same as addItems.
	 */
	public void setList(ArrayList<GoldExchangeRulesItem> list) {
		if (null == this.list) {
			this.list = new ArrayList<GoldExchangeRulesItem>();
		}
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void setGoldListener(View.OnClickListener goldListener) {
		// Only rows inflated after this call get the listener, so it has to be set before the list
		// first draws.
		this.goldListener = goldListener;
	}

	public void refresh(GoldExchangeRulesItem item) {
		for (GoldExchangeRulesItem item2 : list) {
			item2.setClick(false);
		}

		// The item is found with indexOf, which compares by equals, so it must already be in the
		// list; every other flag was cleared above, leaving one entry selected.
		list.get(list.indexOf(item)).setClick(true);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		Holder holder;

		if (null == view) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.recharge_layout_item, null);
			holder = new Holder();
			holder.gold = (TextView) view.findViewById(R.id.recharge_gold);

			if (goldListener != null) {
				holder.gold.setOnClickListener(goldListener);
			}

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		GoldExchangeRulesItem data = list.get(position);

		holder.gold.setText(itemName(data));
		holder.gold.setSelected(data.isClick());
		// Retagged on each bind so a recycled button reports the item it now shows, not the one it
		// was inflated for.
		holder.gold.setTag(data);

		return view;
	}

	private String itemName(GoldExchangeRulesItem item) {

		// Coin text is shown as stored, while money goes through the money_mark format string.
		return toCat?item.getCoins():String.format(context.getString(R.string.money_mark), item.getMoney());
	}

	private class Holder {
		TextView gold;

	}

	public void clearItems() {
		if (list == null) {
			list = new ArrayList<GoldExchangeRulesItem>();
		}

		list.clear();
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<GoldExchangeRulesItem> items) {
		if (list == null) {
			list = new ArrayList<GoldExchangeRulesItem>();
		}

		list.addAll(items);
		notifyDataSetChanged();
	}
}
