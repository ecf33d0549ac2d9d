/*
 * Builds and shows a one-field input dialog from a fixed layout and wires its two buttons. The
 * confirm listener reads the field, lets the optional validation veto it, and then dismisses the
 * dialog before passing the text to the callback. The cancel button is wired only when the dialog
 * may be cancelled; otherwise it is hidden. PromptCallback and PromptValidation are the two hooks
 * a caller supplies, and either may be null.
 */
package me.mivador.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.obtelor.superstock.R;

/**
 * 
 * @Description: 全局对话框
 * 
 */
public final class GlobalActivityUtil
{
	private GlobalActivityUtil()
	{
	}

	/**
	 * 确定时收到输入框的内容
	 */
	public interface PromptCallback
	{
		void do_something(String value);
	}

	/**
	 * 确定时先校验输入，返回 false 则对话框保持打开
	 */
	public interface PromptValidation
	{
		boolean validate(String value);
	}

	/**
	 * 弹出带一个输入框的对话框（布局 mivador_edit_dialog）。确定：validation 为 null 或校验通过时关闭对话框，
	 * 再以输入内容调用 callback；取消：关闭对话框。
	 * 
	 * @param title 标题
	 * @param hint 输入框提示
	 * @param defValue 输入框初始内容，可为 null
	 * @param password 为 true 时输入框按密码显示
	 * @param cancelable 为 true 时显示取消按钮，返回键、点击对话框外也可关闭
	 * @return 已显示的对话框
	 */
	public static Dialog prompt(Activity activity, int title, int hint, String defValue, boolean password,
			boolean cancelable, final PromptCallback callback, final PromptValidation validation)
	{
		final Dialog dialog = new Dialog(activity);
		// The title feature must be dropped before setContentView, because window features are
		// fixed once content is set. The layout's own title view shows the title instead.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.mivador_edit_dialog);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);

		((TextView) dialog.findViewById(R.id.title)).setText(title);
		final EditText edit = (EditText) dialog.findViewById(R.id.value);
		edit.setHint(hint);
		if (password)
		{
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		if (defValue != null)
		{
			edit.setText(defValue);
			// Puts the cursor after the prefilled text: for defValue "hello" the cursor goes to 5.
			edit.setSelection(defValue.length());
		}

		dialog.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String value = edit.getText().toString();
				if (validation != null && !validation.validate(value))
				{
					// Nothing is shown here, so any message to the user has to come from validate
					// itself.
					return;
				}
				// Dismissing first means the callback runs with this dialog already closed.
				dialog.dismiss();
				if (callback != null)
				{
					callback.do_something(value);
				}
			}
		});

		View cancel = dialog.findViewById(R.id.dialog_cancel);
		if (cancelable)
		{
			cancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Uses cancel rather than dismiss, so an OnCancelListener set on the returned
					// dialog runs, just as it does for the back key.
					dialog.cancel();
				}
			});
		}
		else
		{
			// GONE also removes the button's space from the layout.
			cancel.setVisibility(View.GONE);
		}

		dialog.show();
		return dialog;
	}
}
