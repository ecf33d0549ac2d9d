/*
 * Holds one dialog button's label as a string resource id.
 */
package com.obtelor.superstock.domain;

/**
 * 对话框中的一个按钮，rid 为按钮文字的字符串资源。
 */
public class DialogButtonItem {

	private int rid;

	public DialogButtonItem(int rid) {
		this.rid = rid;
	}

	public int getRid() {
		return rid;
	}
}
