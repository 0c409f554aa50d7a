/*
 * Shows the design layout with both "more" controls hidden; INVISIBLE keeps their space in the
 * layout, unlike GONE.
 */
package com.evdalio.ble.design;

import android.os.Bundle;
import android.view.View;

import com.evdalio.ble.activity.BaseActivity;

import tech.dratera.watchface.R;

public class CropActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_design);
		findViewById(R.id.tv_more).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
	}
}
