/*
 * Lets the user buy coins. It loads recharge rules into a grid and remembers the last one tapped.
 * The recharge button creates an order for that rule and pays it with the Alipay PayTask.
 * createOrder shows a non-cancelable progress dialog that stays up through pay, and is hidden only
 * when payment returns or order creation fails. The optional account extra supplies the mobile
 * number shown and the user id charged; otherwise the logged-in id is used. A resultStatus of 9000
 * means success and closes the screen.
 */
package com.obtelor.superstock.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obtelor.superstock.R;
import com.obtelor.superstock.adapter.RechargeAdapter;
import com.obtelor.superstock.domain.AccountInfo;
import com.obtelor.superstock.domain.GoldExchangeRulesItem;
import com.obtelor.superstock.domain.Order;
import com.obtelor.superstock.net.StockNetAccess;
import com.obtelor.superstock.net.StockResult;
import com.obtelor.superstock.utils.UserUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.mivador.core.util.InternetUtil;
import me.mivador.core.util.StringUtils;

/**
 * 充值：选择一条充值规则，生成订单后通过支付宝支付
 */
public class Recharge extends Base {

	/**
	 * Captures the text inside the braces after resultStatus=, e.g. resultStatus={9000};memo={}
	 * gives 9000. The group stops at the first closing brace.
	 */
	private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");
	/** 支付宝：订单支付成功 */
	private static final String PAY_SUCCESS = "9000";

	private AccountInfo account;

	private TextView myAccount;
	private GridView goldGrid;
	private TextView goldTips;
	private TextView recharge;

	private RechargeAdapter adapter;
	/**
	 * The rule last tapped. It is null until a tap and is reset to null whenever the rules reload.
	 */
	private GoldExchangeRulesItem selected;

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.recharge_gold_recharge:
				if (selected == null) {
					showToast(R.string.select_recharge_amount);
				} else {
					createOrder(selected);
				}
				break;
			}
		}
	};

	/**
	 * 每次只选中一条规则
	 */
	private View.OnClickListener goldListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The rule comes from the tapped cell's tag, so the adapter must tag each cell with
			// its rule.
			GoldExchangeRulesItem item = (GoldExchangeRulesItem) v.getTag();
			selected = item;
			adapter.refresh(item);
			goldTips.setText(item.getCoins());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_layout);
		account = (AccountInfo) getIntent().getSerializableExtra("account");
		setTopBack(buttonListener);
		setTopTitle(R.string.recharge);

		myAccount = (TextView) findViewById(R.id.recharge_my_gold);
		goldGrid = (GridView) findViewById(R.id.recharge_gold_grid);
		goldTips = (TextView) findViewById(R.id.recharge_gold_tips);
		recharge = (TextView) findViewById(R.id.recharge_gold_recharge);

		if (account != null && !StringUtils.isEmpty(account.getMobile())) {
			myAccount.setText("充值账号：" + account.getMobile());
		}
		adapter = new RechargeAdapter(this, false);
		adapter.setGoldListener(goldListener);
		goldGrid.setAdapter(adapter);
		recharge.setOnClickListener(buttonListener);

		initRules();
	}

	/*
	 * 充值的用户 id：本地账号的 id，没有本地账号时为登录用户 id
	 */
	private String uid() {
		if (account != null && account.getId() != null) {
			return String.valueOf(account.getId());
		}
		return UserUtils.loginUserId();
	}

	private void initRules() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, StockResult<ArrayList<GoldExchangeRulesItem>>>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.loading, true, null);
			}

			@Override
			protected StockResult<ArrayList<GoldExchangeRulesItem>> doInBackground(Object... params) {
				return StockNetAccess.getExchangeRule();
			}

			@Override
			protected void onPostExecute(StockResult<ArrayList<GoldExchangeRulesItem>> result) {
				hideProgressDialog();
				if (result.isDataSuccess()) {
					// A reload clears the old selection and its tip before replacing the items, so
					// a rule from the previous list cannot be ordered.
					selected = null;
					goldTips.setText("");
					adapter.clearItems();
					adapter.addItems(result.getData());
				} else {
					showToast(result.getMessage());
				}
			}
		});
	}

	private void createOrder(final GoldExchangeRulesItem rule) {
		// The user id is fixed on the UI thread before the background request starts.
		final String uid = uid();
		InternetUtil.startMyTask(new AsyncTask<Object, Object, StockResult<Order>>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.loading, false, null);
			}

			@Override
			protected StockResult<Order> doInBackground(Object... params) {
				return StockNetAccess.getOrder(uid, String.valueOf(rule.getId()));
			}

			@Override
			protected void onPostExecute(StockResult<Order> result) {
				// On success the progress dialog stays up; pay hides it once the payment call
				// returns.
				if (result.isDataSuccess()) {
					pay(result.getData());
				} else {
					hideProgressDialog();
					showToast(result.getMessage());
				}
			}
		});
	}

	/*
	 * 支付宝支付，PayTask.pay 在后台线程执行
	 */
	private void pay(final Order order) {
		final String orderInfo = orderInfo(order);
		InternetUtil.startMyTask(new AsyncTask<Object, Object, String>() {

			@Override
			protected String doInBackground(Object... params) {
				// PayTask.pay blocks until the payment flow ends, so it must not run on the UI
				// thread.
				return new PayTask(Recharge.this).pay(orderInfo);
			}

			@Override
			protected void onPostExecute(String result) {
				hideProgressDialog();
				// A null or unmatched result gives an empty status, and so counts as a failure.
				if (PAY_SUCCESS.equals(resultStatus(result))) {
					showToast(R.string.pay_success);
					finish();
				} else {
					showToast(R.string.pay_fail);
				}
			}
		});
	}

	/*
	 * 订单信息：订单号、商品名称、金额、服务器异步通知地址
	 */
	private String orderInfo(Order order) {
		// Each value is wrapped in double quotes and joined with &, e.g. orderNo A1, subject Coins
		// and money 6 give out_trade_no="A1"&subject="Coins"&total_fee="6"&notify_url="…".
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(order.getOrderNo()).append("\"");
		sb.append("&subject=\"").append(order.getSubject()).append("\"");
		sb.append("&total_fee=\"").append(order.getMoney()).append("\"");
		sb.append("&notify_url=\"").append(StockNetAccess.ALIPAY_NOTIFY).append("\"");
		return sb.toString();
	}

	/*
	 * 支付结果 resultStatus={9000};memo={...};result={...} 中的状态码
	 */
	private static String resultStatus(String result) {
		if (result == null) {
			return "";
		}
		Matcher matcher = RESULT_STATUS.matcher(result);
		// find searches the whole string, so resultStatus need not come first.
		return matcher.find() ? matcher.group(1) : "";
	}
}
