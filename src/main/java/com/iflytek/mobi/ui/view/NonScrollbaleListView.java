package com.iflytek.mobi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView placed inside a ScrollView: it measures all its rows, so it never scrolls by itself.
 */
public class NonScrollbaleListView extends ListView {

	public NonScrollbaleListView(Context context) {
		super(context);
	}

	public NonScrollbaleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonScrollbaleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
