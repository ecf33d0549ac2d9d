/*
 * Renders stock recommendation records as rows with a date title, a status and an HTML-formatted
 * body. For each record getView builds the body in a StringBuffer from the code and buying price.
 * Finished records also get the sale time, holding days, sale price and percentage change, and a
 * positive change adds sample gains on four fixed capital sums. The body is passed through
 * Html.fromHtml, and setItems swaps in a new list and redraws.
 */
package com.obtelor.superstock.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtelor.superstock.R;
import com.obtelor.superstock.domain.Enum.RecordStatus;
import com.obtelor.superstock.domain.Record;

import java.util.ArrayList;

import me.mivador.core.util.NumberUtil;
import me.mivador.core.util.TimeUtil;

public class TrendAdapter extends BaseAdapter {
	/**
	 * Starts empty so the adapter can be shown before setItems is first called.
	 */
	private ArrayList<Record> items = new ArrayList<Record>();
	private Context context;

	public TrendAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Record getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return this.getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.trend_item, null);

			holder = new Holder();

			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.content = (TextView) convertView.findViewById(R.id.content);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Record item = this.getItem(position);

		// Record times are in seconds; multiplying by 1000L gives milliseconds in long arithmetic
		// before formatting.
		holder.title.setText(TimeUtil.timeLongToString(item.getCreateTime() * 1000L));
		StringBuffer sb = new StringBuffer();
		sb.append("推荐股票：").append(item.getCode());
		// The content is HTML, parsed by Html.fromHtml below. The &nbsp; entities and font tags
		// only survive in that form.
		sb.append("&nbsp;&nbsp;&nbsp;").append("<font color=#00cc00>购入价格：").append(item.getInPrice()).append("元</font>");
		
		if (RecordStatus.finish.equals(item.getStatus())) {
			holder.status.setText(R.string.status_finish);
			double priceChange = item.getOutPrice() - item.getInPrice();
			// Fractional change relative to the buying price: buying at 10 and selling at 12 gives
			// r = 0.2.
			double r = priceChange / item.getInPrice();
			
			// Seconds held divided by 86400 with integer division, so 200000 seconds counts as 2
			// whole days.
			int day = (item.getOutTime() - item.getCreateTime())/86400;
			sb.append("<br>卖出时间：").append(TimeUtil.timeLongToString(item.getOutTime()*1000L)).append("，持仓<b>").append(day).append("</b>天");
			sb.append("<br>卖出价格：").append(item.getOutPrice());
			// Only a strictly positive change takes the gain branch; zero or a fall shows the
			// single loss line with its percentage.
			if (r > 0) {
				sb.append("元");
				sb.append("[").append("<font color=#cc0000>").append(" 赢利：").append(NumberUtil.decimalFormat(100 * r)).append("% ").append("</font>]");
				sb.append("<br>");
				// Each sample line multiplies a fixed capital by r: with r = 0.2 it shows 20% and
				// a gain of 2000 on 10000, before NumberUtil formatting.
				sb.append("<br>资本10000：").append(10000).append(" x ").append(NumberUtil.decimalFormat(100 * r)).append("% = ").append(NumberUtil.decimalFormat(10000 * r));
				sb.append("<br>资本30000：").append(30000).append(" x ").append(NumberUtil.decimalFormat(100 * r)).append("% = ").append(NumberUtil.decimalFormat(30000 * r));
				sb.append("<br>资本50000：").append(50000).append(" x ").append(NumberUtil.decimalFormat(100 * r)).append("% = ").append(NumberUtil.decimalFormat(50000 * r));
				sb.append("<br>资本100000：").append(100000).append(" x ").append(NumberUtil.decimalFormat(100 * r)).append("% = ").append(NumberUtil.decimalFormat(100000 * r));
			} else {
				sb.append("元").append("[").append("<font color=#00cc00>").append(" 损失：").append(NumberUtil.decimalFormat(100 * r)).append("% ").append("</font>]");
			}

		} else {
			holder.status.setText(R.string.status_holding);
		}

		holder.content.setText(Html.fromHtml(sb.toString()));

		return convertView;
	}

	public void setItems(ArrayList<Record> items) {
		// The list is stored as given, so a caller's later changes to it appear at the next
		// redraw.
		this.items = items;
		notifyDataSetChanged();
	}

	class Holder {
		TextView title;
		TextView status;
		TextView content;
	}

}
