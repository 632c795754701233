// Stand-in for the maker's unpublished view library class StatusBarFloatView: the strip shown over
// the status bar (an icon and the left flow as text); its owner adds it to the WindowManager.
package com.iflytek.guardstationlib.view.floatview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.mobiflow.R;

public class StatusBarFloatView extends LinearLayout {

    protected WindowManager windowManager;
    protected WindowManager.LayoutParams wmParams;
    protected int statusBarHeight;
    private TextView flowText;

    public StatusBarFloatView(Context context, WindowManager windowManager, int statusBarHeight, WindowManager.LayoutParams wmParams) {
        super(context);
        this.windowManager = windowManager;
        this.statusBarHeight = statusBarHeight;
        this.wmParams = wmParams;
        initViews();
    }

    /**
     * Builds the icon (id status_view_icon) and the flow text; subclasses set the icon.
     */
    protected void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(getContext());
        icon.setId(R.id.status_view_icon);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        flowText = new TextView(getContext());
        flowText.setTextColor(Color.WHITE);
        flowText.setTextSize(12);
        addView(flowText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    protected String formatData(double data) {
        return String.valueOf(data);
    }

    public void setFlowInfo(double left, double total) {
        flowText.setText(formatData(left));
    }

    public void updateFlowInfo(double left, double total) {
        setFlowInfo(left, total);
    }
}
