/*
 * Shows a one-button dialog that asks only for a rating, with no beta offer and no follow-up
 * layout. initContent hides the button group and shows only the single button and the close
 * button, and bindEvents wires just those two. A click on the single button opens the rating
 * screen, stores the evaluated flag, reports FT15004, records behavior for the task loaded in
 * onCreate and closes the dialog. Closing reports FT15004 too, and touches outside the window are
 * consumed.
 */
package com.iflytek.mobiflow.business.evaluate.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobi.ui.activity.BaseDialog;
import com.iflytek.mobiflow.business.pointexchange.constants.PointTaskBehaviorType;

import unnamed.DensityUtil;
import unnamed.EvaluateManager;
import unnamed.NetworkUtil;
import unnamed.SettingsManager;
import unnamed.TaskRegistry;
import unnamed.StatisticsReporter;
import unnamed.TaskInfo;
import unnamed.BehaviorRecorder;
import unnamed.ToastUtil;

public class SingleGoodEvaluateDialog extends BaseDialog {

    protected TextView titleView;
    /**
     * Task record loaded in onCreate and passed to both BehaviorRecorder calls in onClick.
     */
    private TaskInfo evaluateFlow;
    /**
     * Key used both to find the task in TaskRegistry.stepStacks and to record behavior.
     */
    private String behaviorId = PointTaskBehaviorType.good_evluate_flow_behavior.mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadFlow();
    }

    private void loadFlow(){
        // Needs an entry registered under behaviorId before onCreate.
        evaluateFlow = TaskRegistry.stepStacks.get(behaviorId).getTaskInfo();
    }

    @Override
    protected void onResume() {
        // Records nothing here, unlike the guide dialogs. STEP_RESUMED is written in onClick
        // instead.
        super.onResume();
    }

    @Override
    protected void initContent() {
        setContentView(dialogView);
        titleView = dialogView.getTitleView();
        titleView.setText("用着爽，五星好评给起来！");

        String [] tips = { "亲，盛情邀请您给达人五星好评。"};
        View subContentView = createTipsView(tips);

        ViewGroup.LayoutParams layoutParams = dialogView.getContentLayout().getLayoutParams();
        // The starting height of the content layout becomes its minimum before it is switched to
        // WRAP_CONTENT, so the single short tip cannot shrink it.
        dialogView.getContentLayout().setMinimumHeight(layoutParams.height);
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogView.getContentLayout().setLayoutParams(layoutParams);

        int leftPadding = DensityUtil.dip2px(SingleGoodEvaluateDialog.this, 32f);
        int topPadding = DensityUtil.dip2px(SingleGoodEvaluateDialog.this, 24f);
        dialogView.getContentLayout().setPadding(leftPadding, topPadding, leftPadding, topPadding);

        dialogView.getContentLayout().addView(subContentView);

        // Hides the two-button group, so only the single button and the close button can take
        // clicks.
        dialogView.getButtonGroup().setVisibility(View.GONE);

        dialogView.getCloseButton().setVisibility(View.VISIBLE);

        dialogView.getSingleButton().setVisibility(View.VISIBLE);
        dialogView.getSingleButton().setText("给好评");
    }

    /**
     * Builds a vertical list of 18sp, #333333 TextViews, one per string, each with an 8dp bottom
     * margin, sharing one LayoutParams. An empty array gives an empty layout.
     */
    private View createTipsView(String[] pString) {
        LinearLayout subContentView = new LinearLayout(SingleGoodEvaluateDialog.this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        subContentView.setLayoutParams(params);
        subContentView.setOrientation(LinearLayout.VERTICAL);

        int bottomMargin = DensityUtil.dip2px(SingleGoodEvaluateDialog.this, 8f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = bottomMargin;
        for (int i = 0; i < pString.length; ++i) {
            TextView tipView = new TextView(SingleGoodEvaluateDialog.this);
            tipView.setText(pString[i]);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            tipView.setTextColor(Color.parseColor("#333333"));
            subContentView.addView(tipView);
            tipView.setLayoutParams(layoutParams);
        }

        return subContentView;
    }

    @Override
    public void onClick(View v) {

        // The close check comes before the network check, so the dialog can be closed offline. It
        // reports the close under FT15004.
        if (v == dialogView.getCloseButton()) {
            StatisticsReporter.reportEvent(SingleGoodEvaluateDialog.this, "FT15004", "d_deal", DKeyValue.KEY_FT15004_D_SINGLE_GOOD_EVALUATE_CLICK_DEAL.close.toString());
            // 点关闭
            finish();
        } else if (!NetworkUtil.getInstance(SingleGoodEvaluateDialog.this).isNetworkAvailable()) {
            ToastUtil.show(SingleGoodEvaluateDialog.this, "网络不给力，检查网络后重试");
        } else if (v == dialogView.getSingleButton()) {
            // 给好评
            EvaluateManager.getInstance(this).showGoodEvaluate();
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_EVALUATED", true);
            StatisticsReporter.reportEvent(SingleGoodEvaluateDialog.this, "FT15004", "d_deal", DKeyValue.KEY_FT15004_D_SINGLE_GOOD_EVALUATE_CLICK_DEAL.join_credit.toString());
            // Writes STEP_CLICKED and then STEP_RESUMED for the same task at click time, because
            // onResume records nothing. The dialog then closes.
            BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(getClass(), behaviorId, TaskInfo.STEP_CLICKED, evaluateFlow);
            BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(getClass(), behaviorId, TaskInfo.STEP_RESUMED, evaluateFlow);
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes an ACTION_DOWN outside the window plus slop, so super.onTouchEvent never sees
        // it.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && isOutsideTouch(SingleGoodEvaluateDialog.this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Treats a touch as outside only beyond the window edges plus the scaled slop. For example,
     * with slop 16 and width 720, x = -10 counts as inside.
     */
    private boolean isOutsideTouch(Activity context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    protected void bindEvents() {
        // Only these two buttons are wired, matching the ones initContent makes visible.
        dialogView.getSingleButton().setOnClickListener(this);
        dialogView.getCloseButton().setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
