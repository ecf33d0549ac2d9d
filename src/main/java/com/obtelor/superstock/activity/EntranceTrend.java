/*
 * Shows a pull-to-refresh list of records fetched from the server, reloading every time the screen
 * resumes and on a pull from the top. onResume updates the tip text for the current login state,
 * prompts guests to log in, shows the refresh indicator and calls loadData. loadData fetches off
 * the main thread and either hands the list to TrendAdapter or toasts the server's message. The
 * invite button and list taps both route guests through toLoginPage, a confirm dialog that opens
 * Login only when the user agrees.
 */
package com.obtelor.superstock.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtelor.superstock.R;
import com.obtelor.superstock.adapter.TrendAdapter;
import com.obtelor.superstock.domain.Record;
import com.obtelor.superstock.net.StockNetAccess;
import com.obtelor.superstock.net.StockResult;
import com.obtelor.superstock.utils.DialogUtil;
import com.obtelor.superstock.utils.UserUtils;

import java.util.ArrayList;

import me.mivador.core.Callback;
import me.mivador.core.util.InternetUtil;

public class EntranceTrend extends Base {
	private TrendAdapter adapter;
	private ListView listView;
	private PullToRefreshListView mPullToRefreshListView;
	private TextView idxTips;

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_right_view:
				// Logged-in users go straight to Invite, and guests get the login confirmation
				// instead.
				if (UserUtils.loginStatus()) {
					startActivity(new Intent(getThis(), Invite.class));
				} else {
					toLoginPage();
				}
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps do nothing for logged-in users; only guests react, by being asked to log in.
			if (!UserUtils.loginStatus()) {
				toLoginPage();
			}
		}
	};

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.trend);

		setTopTitle("最近推荐的股票");
		setTopRight(R.string.invite, buttonClickListener);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.trend_list);
		mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
		// Only pulling from the top is enabled, so the pull-down callback is the one that fetches
		// data.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The offline toast is only a warning, because loadData still runs either
						// way and its onPostExecute is what ends the refresh indicator.
						if (!InternetUtil.hasInternet()) {
							showToast(R.string.network_unavailable);
						}
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!InternetUtil.hasInternet()) {
							showToast(R.string.network_unavailable);
						}
					}
				});
		listView = mPullToRefreshListView.getRefreshableView();
		adapter = new TrendAdapter(getThis());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		idxTips = (TextView) findViewById(R.id.idx_tips);
	}

	private void loadData() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, StockResult<ArrayList<Record>>>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected StockResult<ArrayList<Record>> doInBackground(
					Object... params) {
				return StockNetAccess.getRecordHistory();
			}

			@Override
			protected void onPostExecute(
					StockResult<ArrayList<Record>> result) {
				// The refresh state is cleared before the result is checked, so the indicator
				// stops on both success and failure.
				mPullToRefreshListView.onRefreshComplete();
				if (result.isDataSuccess()) {
					// On failure the adapter is not touched, so the items from an earlier load
					// stay on screen.
					adapter.setItems(result.getData());
				} else {
					showToast(result.getMessage());
				}
			}
		});
	}

	private void toLoginPage() {
		DialogUtil.tipsDialog(getThis(), R.string.login_tips, R.string.yj_cancel,
				R.string.yj_sure, new Callback<Boolean>() {
					@Override
					public void call(Boolean... values) {
						// values[0] is unboxed in the if, so the dialog callback must pass a
						// non-null choice there; false just closes without navigating.
						Boolean value = values[0];
						if (value) {
							startActivity(new Intent(getThis(), Login.class));
						}
					}
				});
	}
	
	private void firstTips(){
		if (!UserUtils.loginStatus()) {
			toLoginPage();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This is recomputed on every resume, so the tip follows a login or logout made on another
		// screen.
		idxTips.setText(UserUtils.loginStatus() ? R.string.idx_tips_content_logined: R.string.idx_tips_content);
		// Because this runs in onResume, a guest is prompted again each time the screen comes back
		// to the foreground.
		firstTips();
		mPullToRefreshListView.setRefreshing();
		// This is called on every resume, so returning from Login or Invite reloads the list.
		loadData();
	}
}
