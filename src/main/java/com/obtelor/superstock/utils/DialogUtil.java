/*
 * Builds and shows the app's modal dialogs: a tips dialog with a title, optional detail and Yes/No
 * buttons, a bottom-anchored list of buttons, and a birthday date picker. Each builder inflates
 * its layout through generateDialog, sizes it with transparentDialog as a fraction of the screen
 * width, shows it, and then wires click listeners that report the choice through a Callback before
 * dismissing. The int-resource overloads of tipsDialog resolve their strings with getString and
 * delegate to the String version, which does all the work.
 */
package com.obtelor.superstock.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.superstock.R;
import com.obtelor.superstock.activity.Base;
import com.obtelor.superstock.adapter.DialogMoreButtonsAdapter;
import com.obtelor.superstock.domain.DialogButtonItem;

import java.util.ArrayList;
import java.util.Calendar;

import me.mivador.core.Callback;
import me.mivador.core.util.StringUtils;

/**
 * Each builder stores its dialog in a static field and replaces the previous one there. Click
 * handlers close their own dialog, even when the callback has opened another one.
 */
public class DialogUtil {
	public static Dialog tipsDialog;
	public static Dialog giftTipsDialog;
	/**
	 * Read by the date listener at click time to dismiss the picker.
	 */
	public static Dialog updateBirthday;
	public static Dialog dialogMoreButtons;

	/**
	 * Resource-id variant with both buttons; touching outside does not cancel it and the detail
	 * text is centred.
	 */
	public static void tipsDialog(Activity activity, int tipsTitle, int tipsDetail, int tipsNo, int tipsYes,
			Callback<Boolean> callback) {

		tipsDialog(activity, activity.getString(tipsTitle), activity.getString(tipsDetail),
				activity.getString(tipsNo), activity.getString(tipsYes), false, true, callback);
	}

	/**
	 * Passes no No text, so the No button and its divider stay as the layout declares them;
	 * touching outside does not cancel.
	 */
	public static void tipsDialog(Base activity, int tipsTitle, int tipsDetail, boolean center, int tipsYes,
			Callback<Boolean> callback) {

		tipsDialog(activity, activity.getString(tipsTitle), activity.getString(tipsDetail), null,
				activity.getString(tipsYes), false, true, callback);
	}

	/**
	 * No detail text is passed, so the detail view's visibility depends only on the title and the
	 * layout.
	 */
	public static void tipsDialog(Activity activity, int tipsTitle, int tipsNo, int tipsYes,
			boolean canceledOnTouchOutside, Callback<Boolean> callback) {

		tipsDialog(activity, activity.getString(tipsTitle), null, activity.getString(tipsNo),
				activity.getString(tipsYes), canceledOnTouchOutside, true, callback);
	}

	/**
	 * Same as the previous overload with touch-outside cancelling turned off.
	 */
	public static void tipsDialog(Activity activity, int tipsTitle, int tipsNo, int tipsYes, Callback<Boolean> callback) {

		tipsDialog(activity, activity.getString(tipsTitle), null, activity.getString(tipsNo),
				activity.getString(tipsYes), false, true, callback);
	}

	/**
	 * Single-button variant: only the title and the Yes text are set.
	 */
	public static void tipsDialog(Base activity, int tipsTitle, int tipsYes, Callback<Boolean> callback) {

		tipsDialog(activity, activity.getString(tipsTitle), null, null, activity.getString(tipsYes), false, true,
				callback);
	}
	
	public static void tipsDialog(Activity activity, String tipsTitle, String tipsDetail, String tipsNo, String tipsYes,
			boolean canceledOnTouchOutside, boolean isCenter, final Callback<Boolean> callback) {
		// Width is 90% of the screen, e.g. a 1080-pixel-wide display gives 972 pixels.
		tipsDialog = generateDialog(activity, R.layout.dialog_tips, null);
		transparentDialog(tipsDialog, 0.9f);
		tipsDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		// Showing is skipped while the activity is finishing, but the views below are still filled
		// and wired.
		if (!activity.isFinishing())
			tipsDialog.show();

		TextView title = (TextView) tipsDialog.findViewById(R.id.dialog_title);
		TextView detail = (TextView) tipsDialog.findViewById(R.id.dialog_detail);
		ImageView line = (ImageView) tipsDialog.findViewById(R.id.dialog_line);
		TextView no = (TextView) tipsDialog.findViewById(R.id.dialog_no);
		TextView yes = (TextView) tipsDialog.findViewById(R.id.dialog_yes);
		title.setText(tipsTitle);
		detail.setGravity(isCenter ? Gravity.CENTER : Gravity.LEFT);
		// isCenter picks centred or left-aligned detail text. An empty title hides the detail
		// view, but a non-empty detail then shows it again, so title "" with detail "x" still
		// shows "x", while both empty leave it hidden. The No button and its divider line are only
		// made visible when tipsNo is non-empty.
		if (StringUtils.isEmpty(tipsTitle)) {
			detail.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(tipsDetail)) {
			detail.setText(tipsDetail);
			detail.setVisibility(View.VISIBLE);
		}

		if (!StringUtils.isEmpty(tipsNo)) {
			no.setText(tipsNo);
			no.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}

		yes.setText(tipsYes);

		// The listener captures this local, not the static field, which a callback may have
		// reassigned by the time of the click.
		final Dialog dialog = tipsDialog;
		View.OnClickListener buttonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any other view id reaches dismiss without a callback; only the two buttons get
				// this listener here.
				switch (v.getId()) {
				case R.id.dialog_yes:
					callback.call(true);
					break;
				case R.id.dialog_no:
					callback.call(false);
					break;
				}

				dialog.dismiss();
			}
		};

		no.setOnClickListener(buttonListener);
		yes.setOnClickListener(buttonListener);

	}

	/**
	 * Full-width list anchored at the bottom of the screen and cancelable by touching outside,
	 * which fires no callback.
	 */
	public static void dialogMoreButtons(Base activity, ArrayList<DialogButtonItem> items,
			final Callback<DialogButtonItem> callback) {
		dialogMoreButtons = generateDialog(activity, R.layout.dialog_more_buttons, null);
		transparentDialog(dialogMoreButtons, 1.0f, true);
		dialogMoreButtons.setCanceledOnTouchOutside(true);
		dialogMoreButtons.show();

		ListView listView = (ListView) dialogMoreButtons.findViewById(R.id.dialog_button_list);

		final Dialog dialog = dialogMoreButtons;
		final DialogMoreButtonsAdapter buttonsAdapter = new DialogMoreButtonsAdapter(activity, items);
		listView.setAdapter(buttonsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The item is taken from the adapter by the clicked position, and the callback
				// runs before the dialog is dismissed.
				DialogButtonItem item = (DialogButtonItem) buttonsAdapter.getItem(position);
				callback.call(item);
				dialog.dismiss();
			}
		});

	}

	/**
	 * 选择生日对话框
	 * 
	 * @param activity
	 * @param calendar
	 * @param callback
	 */
	public static void updateBirthday(Base activity, Calendar calendar,
			final Callback<Calendar> callback) {
		// DatePicker months are zero-based like Calendar.MONTH, so the value passes straight
		// through: March arrives as 2 and is stored as 2.
		updateBirthday = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				// A fresh Calendar keeps the current time of day; only year, month and day are
				// replaced.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DATE, dayOfMonth);
				callback.call(calendar);
				// Dismisses whatever dialog the static field holds at that moment, guarded against
				// null.
				if (updateBirthday != null)
					updateBirthday.dismiss();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		updateBirthday.setCanceledOnTouchOutside(true);
		updateBirthday.show();
	}

	/**
	 * 透明背景，宽度按屏幕宽度比例设置
	 */
	public static void transparentDialog(Dialog dialog, float widthScale) {
		// Keeps the default gravity; only the width changes.
		transparentDialog(dialog, widthScale, false);
	}

	public static void transparentDialog(Dialog dialog, float widthScale, boolean showBottom) {
		// A transparent window background means only the layout's own backgrounds are drawn,
		// without the default dialog frame.
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		Window dialogWindow = dialog.getWindow();

		WindowManager windowManager = dialog.getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		if (showBottom)
			dialogWindow.setGravity(Gravity.BOTTOM);
		// The cast truncates: 720 pixels × 0.9 = 648.0 gives 648, and a scale of 1.0 fills the
		// display width.
		params.width = (int) (display.getWidth() * widthScale);
		// The changed params only take effect on the window once written back with setAttributes.
		dialog.getWindow().setAttributes(params);

	}

	public static Dialog generateDialog(Activity activity, int resLayout,
			DialogInterface.OnCancelListener cancelListener) {
		// Dialogs start non-cancelable, so Back does not dismiss them unless a caller re-enables
		// it; the cancel listener is attached only when one is given.
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(resLayout);
		dialog.setCancelable(false);
		if (cancelListener != null)
			dialog.setOnCancelListener(cancelListener);
		return dialog;

	}
}
