/*
 * Sets a view's pressed and selected flags together and does nothing for a null view.
 */
package me.mivador.core.util;

import android.view.View;

public final class ViewUtil
{
	private ViewUtil()
	{
	}

	/**
	 * 设置 view 的按下、选中状态；ViewGroup 会把选中状态传给子 view，
	 * 背景、文字颜色的 selector 随之变化。
	 */
	public static void viewHighlighted(View view, boolean pressed, boolean selected)
	{
		if (view == null)
		{
			return;
		}
		view.setPressed(pressed);
		view.setSelected(selected);
	}
}
