/*
 * Shows a guide dialog with two offers, rating the app and joining the beta through a feedback
 * screen, and turns into a one-button follow-up for the other offer once the user has taken one.
 * onClick hands each action to EvaluateManager, stores a flag through SettingsManager, reports a
 * statistics event and sets rated or joinedBeta. When the user comes back, onResume reads those
 * two fields and rebuilds the title, tips and buttons. onCreate loads the task record that every
 * BehaviorRecorder call takes. A FROM_SETTING intent extra can run the rating path during
 * onCreate.
 */
package com.iflytek.mobiflow.business.evaluate.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import unnamed.TaskRegistry;
import unnamed.SettingsManager;
import unnamed.StatisticsReporter;
import unnamed.TaskInfo;
import unnamed.BehaviorRecorder;
import unnamed.ToastUtil;

public class GoodEvaluateGuideDialog extends BaseDialog {

    protected TextView titleView;
    /**
     * Set when the rating action runs and never cleared. onResume checks it before joinedBeta, so
     * it decides the follow-up layout if both are set.
     */
    protected boolean rated = false;
    /**
     * Set when the beta action runs. On its own it selects the rate-us follow-up in onResume and
     * sends no close event.
     */
    protected boolean joinedBeta = false;
    /**
     * Task record from TaskRegistry that every BehaviorRecorder call takes. It is null until
     * loadFlow runs in onCreate.
     */
    private TaskInfo evaluateFlow;
    /**
     * Key into TaskRegistry.stepStacks and the behavior id for STEP_RESUMED records. The click
     * paths pass the same enum mId directly.
     */
    private String behaviorId = PointTaskBehaviorType.good_evluate_flow_behavior.mId;

    @Override
    public void onClick(View v) {

        // The close check comes before the network check, so closing works offline.
        if (v == dialogView.getCloseButton()) {
            // The close event has two codes: FT15003 before any action and FT15006 after rating.
            // With only joinedBeta set, neither branch matches and nothing is reported.
            if(false == rated && false == joinedBeta){
                StatisticsReporter.reportEvent(GoodEvaluateGuideDialog.this, "FT15003", "d_deal", DKeyValue.KEY_FT15003_D_GOOD_GUIDE_EVALUATE_CLICK_DEAL.close.toString());
            } else if (true == rated){
                StatisticsReporter.reportEvent(GoodEvaluateGuideDialog.this, "FT15006", "d_deal", DKeyValue.KEY_FT15006_D_AFTER_GOOD_EVALUATE_CLICK_DEAL.close.toString());
            }
            GoodEvaluateGuideDialog.this.finish();
        } else if (!NetworkUtil.getInstance(GoodEvaluateGuideDialog.this).isNetworkAvailable()) {
            ToastUtil.show(GoodEvaluateGuideDialog.this, "网络不给力，检查网络后重试");
        } else if (v == dialogView.getFirstButton()) {
            // 立即评价
            EvaluateManager.getInstance(this).showGoodEvaluate();
            // Stores the evaluated flag for other code to read. It stays set even if the user
            // leaves the rating screen without rating.
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_EVALUATED", true);
            BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(getClass(), PointTaskBehaviorType.good_evluate_flow_behavior.mId, TaskInfo.STEP_CLICKED, evaluateFlow);
            // After the rating screen returns, the next onResume sees rated and switches to the
            // join-beta follow-up.
            rated = true;
            StatisticsReporter.reportEvent(GoodEvaluateGuideDialog.this, "FT15003", "d_deal", DKeyValue.KEY_FT15003_D_GOOD_GUIDE_EVALUATE_CLICK_DEAL.join_credit.toString());
        } else if (v == dialogView.getSecondButton()) {
            EvaluateManager.getInstance(this).showFeedbackEvaluate();
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_QQ_FEEDBACK", true);
            StatisticsReporter.reportEvent(GoodEvaluateGuideDialog.this, "FT15003", "d_deal", DKeyValue.KEY_FT15003_D_GOOD_GUIDE_EVALUATE_CLICK_DEAL.join_beta.toString());
            // After the feedback screen returns, the next onResume sees joinedBeta and switches to
            // the rate-us follow-up.
            joinedBeta = true;
        } else if (v == dialogView.getSingleButton()) {
            // initContent hides the single button, and onResume shows it only when a flag is set.
            // Once rated, the button opens the feedback screen and reports under the follow-up
            // code FT15006.
            if(true == rated){
                EvaluateManager.getInstance(this).showFeedbackEvaluate();
                SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_QQ_FEEDBACK", true);
                StatisticsReporter.reportEvent(GoodEvaluateGuideDialog.this, "FT15006", "d_deal", DKeyValue.KEY_FT15006_D_AFTER_GOOD_EVALUATE_CLICK_DEAL.join_beta.toString());
            } else if(true == joinedBeta){
                // This path opens the rating screen, sets the flag and records STEP_CLICKED. It
                // sends no statistics event.
                EvaluateManager.getInstance(this).showGoodEvaluate();
                SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_EVALUATED", true);
                BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(getClass(), PointTaskBehaviorType.good_evluate_flow_behavior.mId, TaskInfo.STEP_CLICKED, evaluateFlow);
            }
            // Every single-button click closes the dialog, whichever branch ran.
            GoodEvaluateGuideDialog.this.finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes an ACTION_DOWN outside the window plus slop, so super.onTouchEvent never sees
        // it. All other events get the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && isOutsideTouch(GoodEvaluateGuideDialog.this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadFlow must run first: applySettingFlag passes evaluateFlow to BehaviorRecorder and
        // would otherwise pass null.
        loadFlow();
        applySettingFlag();
    }

    private void loadFlow(){
        // Needs an entry registered under behaviorId before the dialog is created.
        evaluateFlow = TaskRegistry.stepStacks.get(behaviorId).getTaskInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records STEP_RESUMED on every resume, the first one included, before the layout is
        // chosen.
        BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(getClass(), behaviorId, TaskInfo.STEP_RESUMED, evaluateFlow);

        if(true == rated){
            titleView.setText("参加内测，体验最新功能");
            dialogView.getSingleButton().setVisibility(View.VISIBLE);
            dialogView.getFirstButton().setVisibility(View.GONE);
            dialogView.getSecondButton().setVisibility(View.GONE);
            dialogView.getSingleButton().setText("参加内测");
            // Clears the tips added by initContent so the new tip replaces them instead of being
            // stacked below.
            dialogView.getContentLayout().removeAllViewsInLayout();
            String[] tips = { "亲，十分感谢您给予达人的评价，恭喜您获得达人内测机会，马上加入Q群体验达人最新功能。" };
            View subContentView = createTipsView(tips);
            ViewGroup.LayoutParams layoutParams = dialogView.getContentLayout().getLayoutParams();
            // Once initContent has run, the height is WRAP_CONTENT (-2), so the guard skips it and
            // keeps the minimum height set earlier. A fixed height such as 200 would become the
            // new minimum.
            if (layoutParams.height >= 0) {
                dialogView.getContentLayout().setMinimumHeight(layoutParams.height);
            }
            // WRAP_CONTENT lets the single long tip grow the box beyond its minimum height.
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialogView.getContentLayout().setLayoutParams(layoutParams);
            // Sets 32dp side padding and 24dp top and bottom padding, as in initContent, reapplied
            // on every rebuild.
            int leftPadding = DensityUtil.dip2px(GoodEvaluateGuideDialog.this, 32f);
            int topPadding = DensityUtil.dip2px(GoodEvaluateGuideDialog.this, 24f);
            dialogView.getContentLayout().setPadding(leftPadding, topPadding, leftPadding, topPadding);
            dialogView.getContentLayout().addView(subContentView);
        } else if(true == joinedBeta){
            titleView.setText("用着爽，五星好评给起来！");
            dialogView.getSingleButton().setVisibility(View.VISIBLE);
            dialogView.getFirstButton().setVisibility(View.GONE);
            dialogView.getSecondButton().setVisibility(View.GONE);
            dialogView.getSingleButton().setText("给好评");
            dialogView.getContentLayout().removeAllViewsInLayout();
            String[] tips = {"十分感谢您对达人的支持，您的建议我们会认真考虑，若您能再给予达人好评那也是极好的。"};
            View subContentView = createTipsView(tips);
            ViewGroup.LayoutParams layoutParams = dialogView.getContentLayout().getLayoutParams();
            if (layoutParams.height >= 0) {
                dialogView.getContentLayout().setMinimumHeight(layoutParams.height);
            }
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialogView.getContentLayout().setLayoutParams(layoutParams);
            int leftPadding = DensityUtil.dip2px(GoodEvaluateGuideDialog.this, 32f);
            int topPadding = DensityUtil.dip2px(GoodEvaluateGuideDialog.this, 24f);
            dialogView.getContentLayout().setPadding(leftPadding, topPadding, leftPadding, topPadding);
            dialogView.getContentLayout().addView(subContentView);
        }

    }

    @Override
    protected void bindEvents() {
        // All four buttons go to onClick, which tells them apart by identity.
        dialogView.getFirstButton().setOnClickListener(this);
        dialogView.getSecondButton().setOnClickListener(this);
        dialogView.getSingleButton().setOnClickListener(this);
        dialogView.getCloseButton().setOnClickListener(this);
    }

    @Override
    protected void initContent() {
        // Builds the first two-button screen. onResume later replaces parts of it.
        setContentView(dialogView);
        titleView = dialogView.getTitleView();
        titleView.setText("用着爽，五星好评给起来！");

        String [] tips = { "1.亲,盛情邀请您给达人五星好评。", "2.恭喜您获得新版内测机会，马上加入Q群参加产品最新功能内测。"};
        View subContentView = createTipsView(tips);

        ViewGroup.LayoutParams layoutParams = dialogView.getContentLayout().getLayoutParams();
        // No guard here: whatever height the layout starts with becomes its minimum before it is
        // switched to WRAP_CONTENT, so short tips never shrink it.
        dialogView.getContentLayout().setMinimumHeight(layoutParams.height);
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogView.getContentLayout().setLayoutParams(layoutParams);

        int leftPadding = DensityUtil.dip2px(GoodEvaluateGuideDialog.this, 32f);
        int topPadding = DensityUtil.dip2px(GoodEvaluateGuideDialog.this, 24f);
        dialogView.getContentLayout().setPadding(leftPadding, topPadding, leftPadding, topPadding);

        dialogView.getContentLayout().addView(subContentView);

        dialogView.getButtonGroup().setVisibility(View.VISIBLE);

        dialogView.getFirstButton().setVisibility(View.VISIBLE);
        dialogView.getFirstButton().setText("给好评");

        dialogView.getSecondButton().setVisibility(View.VISIBLE);
        dialogView.getSecondButton().setText("参加内测");

        dialogView.getCloseButton().setVisibility(View.VISIBLE);

        // The single button stays hidden until a flag is set and onResume shows it.
        dialogView.getSingleButton().setVisibility(View.GONE);
    }

    /**
     * Stacks one TextView per string vertically, each 18sp, #333333 and with an 8dp bottom margin.
     * An empty array gives an empty layout.
     */
    private View createTipsView(String[] pString) {
        LinearLayout subContentView = new LinearLayout(GoodEvaluateGuideDialog.this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        subContentView.setLayoutParams(params);
        subContentView.setOrientation(LinearLayout.VERTICAL);

        int bottomMargin = DensityUtil.dip2px(GoodEvaluateGuideDialog.this, 8f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = bottomMargin;
        for (int i = 0; i < pString.length; ++i) {
            TextView tipView = new TextView(GoodEvaluateGuideDialog.this);
            tipView.setText(pString[i]);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            tipView.setTextColor(Color.parseColor("#333333"));
            subContentView.addView(tipView);
            // All TextViews share the one layoutParams instance.
            tipView.setLayoutParams(layoutParams);
        }

        return subContentView;
    }

    /**
     * Reads the touch in window coordinates and allows slop beyond every edge. For example, with
     * slop 16 and width 720, x = 730 counts as inside and x = 740 as outside.
     */
    private boolean isOutsideTouch(Activity context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * Runs the rating path only when the extra equals "From_Setting". Because rated is set here,
     * the first onResume already shows the join-beta follow-up.
     */
    private void applySettingFlag(){
        String params = getIntent().getStringExtra("FROM_SETTING");
        // If the extra is missing, isEmpty sees null and the equals call is skipped.
        if (!TextUtils.isEmpty(params) && params.equals("From_Setting")) {
            EvaluateManager.getInstance(this).showGoodEvaluate();
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_EVALUATED", true);
            BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(getClass(), PointTaskBehaviorType.good_evluate_flow_behavior.mId, TaskInfo.STEP_CLICKED, evaluateFlow);
            rated = true;
            StatisticsReporter.reportEvent(GoodEvaluateGuideDialog.this, "FT15003", "d_deal", DKeyValue.KEY_FT15003_D_GOOD_GUIDE_EVALUATE_CLICK_DEAL.join_credit.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
