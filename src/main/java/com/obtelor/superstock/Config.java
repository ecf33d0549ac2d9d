/*
 * Builds option lists for dialogs. mailLongItems returns the long-press entries for a mailbox
 * conversation as DialogButtonItem string resources.
 */
package com.obtelor.superstock;

import com.obtelor.superstock.domain.DialogButtonItem;

import java.util.ArrayList;

public class Config {

	/**
	 * 信箱会话长按菜单：置顶（已置顶时为取消置顶）和删除。
	 */
	public static ArrayList<DialogButtonItem> mailLongItems(String name, boolean sticky) {
		ArrayList<DialogButtonItem> items = new ArrayList<DialogButtonItem>();
		// Index 0 is always the pin toggle (cancel_sticky when already sticky, sticky otherwise)
		// and index 1 is always delete.
		items.add(new DialogButtonItem(sticky ? R.string.cancel_sticky : R.string.sticky));
		items.add(new DialogButtonItem(R.string.delete));
		return items;
	}
}
