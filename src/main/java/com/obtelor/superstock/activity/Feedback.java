/*
 * Collects feedback text, checks it locally and sends it with the logged-in user's id from a
 * background task. A submit click validates the text, initData requires login and otherwise offers
 * the Login screen, and uploadFeedback posts the text and closes the screen on success.
 */
package com.obtelor.superstock.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtelor.superstock.R;
import com.obtelor.superstock.net.StockNetAccess;
import com.obtelor.superstock.net.StockResult;
import com.obtelor.superstock.utils.DialogUtil;
import com.obtelor.superstock.utils.UserUtils;

import me.mivador.core.Callback;
import me.mivador.core.util.InternetUtil;
import me.mivador.core.util.StringUtils;

public class Feedback extends Base{

	private EditText contents;
	private TextView submit;
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.feed_back_sub:
				String msg = contents.getText().toString();
				// Empty texts and texts under 14 characters are rejected before any login check or
				// network call. For example, a 13-character message stops here and a 14-character
				// one goes on.
				if (StringUtils.isEmpty(msg)) {
					showToast("您的意见还没输入呢!!!");
				} else if (14 > msg.length()){
					showToast("意见不得少于14个字哦!!!");
				} else{
					initData(msg);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void initData(String msg){
		if (!UserUtils.loginStatus()) {
			// Guests are only offered the Login screen, and the typed text is kept but not sent,
			// so the user must tap submit again after logging in.
			DialogUtil.tipsDialog(this, R.string.login_tips, R.string.yj_cancel, R.string.yj_sure, new Callback<Boolean>() {
				@Override
				public void call(Boolean... values) {
					Boolean flag = values[0];
					if (flag) {
						startActivity(new Intent(Feedback.this, Login.class));
					}
				}
			});
		} else {
			uploadFeedback(msg) ;
		}
	}
	
	private void uploadFeedback(final String msg) {
		String uid = UserUtils.loginUserId();
		// A logged-in state with no stored user id is reported with a toast and no request is
		// sent.
		if (StringUtils.isEmpty(uid)) {
			showToast("未获取到用户    uid");
		} else {
			InternetUtil.startMyTask(new AsyncTask<Object, Object, StockResult>() {
				@Override
				protected void onPreExecute() {
					showProgressDialog(R.string.loading, true, null);
				}

				@Override
				protected StockResult doInBackground(Object... params) {
					// The id is read again on the worker thread rather than reused from the check
					// above.
					String uid = UserUtils.loginUserId();
					return StockNetAccess.feedback(uid, msg);
				}

				@Override
				protected void onPostExecute(StockResult result) {
					hideProgressDialog();
					// On success the field is cleared and the activity finishes; the server
					// message is toasted in both cases.
					if (result.isSuccess()) {
						contents.setText("");
						finish();
					}
					showToast(result.getMessage());
				}
			});

		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_layout);
		
		setTopBack(buttonListener);
		setTopTitle(R.string.feedback);
		contents = (EditText)findViewById(R.id.feed_back_contents);
		submit = (TextView)findViewById(R.id.feed_back_sub);
		submit.setOnClickListener(buttonListener);
	}
}
