/*
 * Shows the static version_update layout and does nothing beyond inflating it.
 */
package com.obtelor.superstock.activity;

import android.os.Bundle;

import com.obtelor.superstock.R;

public class VersionUpdate extends Base {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_update);
	}
}
