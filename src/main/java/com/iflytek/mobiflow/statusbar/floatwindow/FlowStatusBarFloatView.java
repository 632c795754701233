/*
 * Status-bar floating view that shows data-flow figures, reusing the base float view's layout and
 * behaviour and changing only its icon and how a figure is turned into text.
 */
package com.iflytek.mobiflow.statusbar.floatwindow;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.iflytek.guardstationlib.view.floatview.StatusBarFloatView;
import com.iflytek.mobiflow.R;

import unnamed.FlowFormatter;

public class FlowStatusBarFloatView extends StatusBarFloatView implements View.OnClickListener {

    public FlowStatusBarFloatView(Context context, WindowManager windowManager, int statusBarHeight, WindowManager.LayoutParams wmParams) {
        super(context, windowManager, statusBarHeight, wmParams);
    }

    @Override
    protected void initViews() {
        // Base views must be set up first so that the icon view exists when it is looked up.
        super.initViews();
        ((ImageView)this.findViewById(R.id.status_view_icon)).setImageResource(R.drawable.ic_status_flow);
    }
    
    @Override
    protected String formatData(double oldData) {
    	// Formats the raw value with FlowFormatter, then joins element 1 before element 0 with no
    	// separator.
    	String[] values = FlowFormatter.formatFlow(oldData);
    	return String.format("%s%s", new Object[]{ values[1], values[0] });
    }

    @Override
    public void onClick(View v) {
    	
    }

}
