/*
 * Shows the mirror image of the good-evaluate guide: the beta offer comes first and the rating
 * offer second, and after one is taken the dialog becomes a one-button follow-up for the other.
 * onClick hands the action to EvaluateManager, stores a SettingsManager flag, reports an FT15002
 * or FT15005 event and sets joinedBeta or rated. onResume reads those fields, checking joinedBeta
 * first, to rebuild the title, tips and buttons. onCreate loads the task record that
 * BehaviorRecorder receives for STEP_RESUMED and STEP_CLICKED. Touches outside the window plus
 * slop are consumed.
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
import unnamed.TaskRegistry;
import unnamed.SettingsManager;
import unnamed.StatisticsReporter;
import unnamed.TaskInfo;
import unnamed.BehaviorRecorder;
import unnamed.ToastUtil;

public class JoinFeedBackGuideDialog extends BaseDialog{

    protected TextView titleView;
    /**
     * Set by the beta action and never cleared. onResume checks it before rated.
     */
    protected boolean joinedBeta = false;
    /**
     * Set by the rating action. On its own it selects the join-beta follow-up and sends no close
     * event.
     */
    protected boolean rated = false;

    /**
     * Task record passed to every BehaviorRecorder call. It is null until onCreate runs loadFlow.
     */
    private TaskInfo evaluateFlow;
    private String behaviorId = PointTaskBehaviorType.good_evluate_flow_behavior.mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadFlow();
    }

    private void loadFlow(){
        // Needs a TaskRegistry entry under behaviorId before the dialog is created.
        evaluateFlow = TaskRegistry.stepStacks.get(behaviorId).getTaskInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records STEP_RESUMED on every resume, including the first, before any layout switch.
        BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(getClass(), behaviorId, TaskInfo.STEP_RESUMED, evaluateFlow);

        // joinedBeta wins here, the reverse of the good-evaluate guide, so the rate-us follow-up
        // appears after the beta action.
        if(true == joinedBeta){
            titleView.setText("用着爽，五星好评给起来！");
            dialogView.getSingleButton().setVisibility(View.VISIBLE);
            dialogView.getFirstButton().setVisibility(View.GONE);
            dialogView.getSecondButton().setVisibility(View.GONE);
            dialogView.getSingleButton().setText("给好评");
            // Clears the initContent tips so the follow-up tip replaces them.
            dialogView.getContentLayout().removeAllViewsInLayout();
            String[] tips = {"十分感谢您对达人的支持，您的建议我们会认真考虑，若您能再给予达人好评那也是极好的。"};
            View subContentView = createTipsView(tips);
            ViewGroup.LayoutParams layoutParams = dialogView.getContentLayout().getLayoutParams();
            // Skips only WRAP_CONTENT (-2), the value initContent leaves behind, so the earlier
            // minimum height stays. Any other value, MATCH_PARENT (-1) included, is passed to
            // setMinimumHeight.
            if (layoutParams.height != LinearLayout.LayoutParams.WRAP_CONTENT) {
                dialogView.getContentLayout().setMinimumHeight(layoutParams.height);
            }
            // WRAP_CONTENT lets the single tip grow the box beyond its minimum height.
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialogView.getContentLayout().setLayoutParams(layoutParams);
            int leftPadding = DensityUtil.dip2px(JoinFeedBackGuideDialog.this, 32f);
            int topPadding = DensityUtil.dip2px(JoinFeedBackGuideDialog.this, 24f);
            dialogView.getContentLayout().setPadding(leftPadding, topPadding, leftPadding, topPadding);
            dialogView.getContentLayout().addView(subContentView);
        } else if(true == rated){
            titleView.setText("参加内测，体验最新功能");
            dialogView.getSingleButton().setVisibility(View.VISIBLE);
            dialogView.getFirstButton().setVisibility(View.GONE);
            dialogView.getSecondButton().setVisibility(View.GONE);
            dialogView.getSingleButton().setText("参加内测");
            dialogView.getContentLayout().removeAllViewsInLayout();
            String[] tips = { "亲，十分感谢您给予达人的评价，恭喜您获得达人内测机会，马上加入Q群体验达人最新功能。" };
            View subContentView = createTipsView(tips);
            ViewGroup.LayoutParams layoutParams = dialogView.getContentLayout().getLayoutParams();
            if (layoutParams.height != LinearLayout.LayoutParams.WRAP_CONTENT) {
                dialogView.getContentLayout().setMinimumHeight(layoutParams.height);
            }
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialogView.getContentLayout().setLayoutParams(layoutParams);
            int leftPadding = DensityUtil.dip2px(JoinFeedBackGuideDialog.this, 32f);
            int topPadding = DensityUtil.dip2px(JoinFeedBackGuideDialog.this, 24f);
            dialogView.getContentLayout().setPadding(leftPadding, topPadding, leftPadding, topPadding);
            dialogView.getContentLayout().addView(subContentView);
        }

    }

    @Override
    protected void initContent() {
        // Builds the first screen with two buttons. The first button is the beta offer and the
        // second is the rating offer.
        setContentView(dialogView);
        titleView = dialogView.getTitleView();
        titleView.setText("参加内测，体验最新功能！");


        String [] tips = { "1.恭喜您获得新版内测机会，马上加入Q群参加产品最新功能内测。", "2.亲,盛情邀请您给达人五星好评。"};
        View subContentView = createTipsView(tips);

        ViewGroup.LayoutParams layoutParams = dialogView.getContentLayout().getLayoutParams();
        // The starting height becomes the minimum before the layout is switched to WRAP_CONTENT.
        dialogView.getContentLayout().setMinimumHeight(layoutParams.height);
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogView.getContentLayout().setLayoutParams(layoutParams);

        int leftPadding = DensityUtil.dip2px(JoinFeedBackGuideDialog.this, 32f);
        int topPadding = DensityUtil.dip2px(JoinFeedBackGuideDialog.this, 24f);
        dialogView.getContentLayout().setPadding(leftPadding, topPadding, leftPadding, topPadding);

        dialogView.getContentLayout().addView(subContentView);

        dialogView.getButtonGroup().setVisibility(View.VISIBLE);

        dialogView.getFirstButton().setVisibility(View.VISIBLE);
        dialogView.getFirstButton().setText("参加内测");

        dialogView.getSecondButton().setVisibility(View.VISIBLE);
        dialogView.getSecondButton().setText("给好评");

        dialogView.getCloseButton().setVisibility(View.VISIBLE);

        // Hidden until onResume shows it once a flag is set.
        dialogView.getSingleButton().setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        // The close check comes before the network check, so closing never needs a connection.
        if (v == dialogView.getCloseButton()) {
            // FT15002 is sent before any action and FT15005 after the beta action. With only rated
            // set, no close event is sent.
            if(false == joinedBeta && false == rated) {
                StatisticsReporter.reportEvent(JoinFeedBackGuideDialog.this, "FT15002", "d_deal", DKeyValue.KEY_FT15002_D_FEEDBACK_GUIDE_EVALUATE_CLICK_DEAL.close.toString());
            } else if (true == joinedBeta){
                StatisticsReporter.reportEvent(JoinFeedBackGuideDialog.this, "FT15005", "d_deal", DKeyValue.KEY_FT15005_D_AFTER_FEEDBACK_EVALUATE_CLICK_DEAL.close.toString());
            }
            finish();
        } else if (!NetworkUtil.getInstance(JoinFeedBackGuideDialog.this).isNetworkAvailable()) {
            ToastUtil.show(JoinFeedBackGuideDialog.this, "网络不给力，检查网络后重试");
        } else if (v == dialogView.getFirstButton()) {
            // 参加内测
            EvaluateManager.getInstance(this).showFeedbackEvaluate();
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_QQ_FEEDBACK", true);
            // The next onResume, after the feedback screen, switches to the rate-us follow-up.
            joinedBeta = true;
            StatisticsReporter.reportEvent(JoinFeedBackGuideDialog.this, "FT15002", "d_deal", DKeyValue.KEY_FT15002_D_FEEDBACK_GUIDE_EVALUATE_CLICK_DEAL.join_beta.toString());
        } else if (v == dialogView.getSecondButton()) {
            // 给好评
            EvaluateManager.getInstance(this).showGoodEvaluate();
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_EVALUATED", true);
            // Only the rating paths write a STEP_CLICKED behavior record. Joining the beta does
            // not.
            BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(getClass(), behaviorId, TaskInfo.STEP_CLICKED, evaluateFlow);
            // The next onResume switches to the join-beta follow-up.
            rated = true;
            StatisticsReporter.reportEvent(JoinFeedBackGuideDialog.this, "FT15002", "d_deal", DKeyValue.KEY_FT15002_D_FEEDBACK_GUIDE_EVALUATE_CLICK_DEAL.join_credit.toString());
        } else if (v == dialogView.getSingleButton()) {
            // The single button appears only in a follow-up layout. After the beta action it rates
            // and reports FT15005.
            if(true == joinedBeta){
                EvaluateManager.getInstance(this).showGoodEvaluate();
                SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_EVALUATED", true);
                BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(getClass(), behaviorId, TaskInfo.STEP_CLICKED, evaluateFlow);
                StatisticsReporter.reportEvent(JoinFeedBackGuideDialog.this, "FT15005", "d_deal", DKeyValue.KEY_FT15005_D_AFTER_FEEDBACK_EVALUATE_CLICK_DEAL.join_credit.toString());
            }
            else if(true == rated){
                EvaluateManager.getInstance(this).showFeedbackEvaluate();
                SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_QQ_FEEDBACK", true);
            }
            // Every single-button click closes the dialog.
            JoinFeedBackGuideDialog.this.finish();

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes an outside ACTION_DOWN instead of passing it to super.onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && isOutsideTouch(JoinFeedBackGuideDialog.this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Uses window coordinates with slop beyond each edge. For example, with slop 16 and height
     * 1000, y = -10 counts as inside and y = -20 as outside.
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
     * Stacks one 18sp, #333333 TextView per string with an 8dp bottom margin, all sharing one
     * layoutParams. An empty array yields an empty layout.
     */
    private View createTipsView(String[] pString) {
        LinearLayout subContentView = new LinearLayout(JoinFeedBackGuideDialog.this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        subContentView.setLayoutParams(params);
        subContentView.setOrientation(LinearLayout.VERTICAL);

        int bottomMargin = DensityUtil.dip2px(JoinFeedBackGuideDialog.this, 8f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = bottomMargin;
        for (int i = 0; i < pString.length; ++i) {
            TextView tipView = new TextView(JoinFeedBackGuideDialog.this);
            tipView.setText(pString[i]);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            tipView.setTextColor(Color.parseColor("#333333"));
            subContentView.addView(tipView);
            tipView.setLayoutParams(layoutParams);
        }

        return subContentView;
    }

    @Override
    protected void bindEvents() {
        // All four buttons share onClick, which compares view identity.
        dialogView.getFirstButton().setOnClickListener(this);
        dialogView.getSecondButton().setOnClickListener(this);
        dialogView.getSingleButton().setOnClickListener(this);
        dialogView.getCloseButton().setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
