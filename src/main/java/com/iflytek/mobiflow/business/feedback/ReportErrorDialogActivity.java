/*
 * Shows a dialog where the user picks one predefined error description and, on confirm, uploads it
 * together with details of the last balance query. initContentView picks an option set by
 * operator, builds the radio group, appends an "other error" entry and disables confirm until an
 * option is checked. onClick then cancels, uploads a report, or opens the general feedback screen.
 * A per-button listener added in createRadioGroup toggles night mode instead. errorTypeMap turns
 * the checked button's visible text into an error type, so option labels and map keys must match
 * character for character.
 */
package com.iflytek.mobiflow.business.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iflytek.blc.util.StringUtil;
import com.iflytek.business.account.data.AccountData;
import com.iflytek.business.common.SmsAnalysisErrorType;
import com.iflytek.business.common.SmsAnalysisQueryType;
import com.iflytek.mobi.ui.activity.BaseDialog;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.business.pointexchange.constants.PointTaskBehaviorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccountInfoHelper;
import unnamed.DensityUtil;
import unnamed.NetworkStateChecker;
import unnamed.NightModeManager;
import unnamed.PointTaskBehavior;
import unnamed.PointTaskFactory;
import unnamed.PointTaskReporter;
import unnamed.SettingsManager;
import unnamed.SmsErrorReporter;
import unnamed.SmsInfo;
import unnamed.ToastUtil;
import unnamed.UserBehaviorRecorder;

public class ReportErrorDialogActivity extends BaseDialog {

    private TextView otherErrorButton;
    private RadioGroup radioGroup;

    /**
     * Set in initContentView and read only there to choose which option array builds the radio
     * group.
     */
    private boolean isChinaMobile = false;

    /**
     * Each label here and in defaultErrorOptions is also a key in errorTypeMap, so a checked
     * option from these arrays resolves to a non-null error type.
     */
    private static final String[] flowErrorOptions = {"流量不准", "都显示-- --M", "运营商识别错了"};

    private static final String[] defaultErrorOptions = {"运营商识别错了", "没收到流量查询短信", "收到了短信，但不对", "页面上没显示短信查询结果"};

    /**
     * Keyed by the exact label text shown on a radio button; a label with no entry, such as an
     * appended night-mode item, makes get return null and that null is passed to the report call.
     */
    private static final Map<String, SmsAnalysisErrorType> errorTypeMap = new HashMap<String, SmsAnalysisErrorType>();

    static {
        errorTypeMap.put("运营商识别错了", SmsAnalysisErrorType.OPERATOR_ERROR);
        errorTypeMap.put("收到了短信，但不对", SmsAnalysisErrorType.SMS_ERROR);
        errorTypeMap.put("页面上没显示短信查询结果", SmsAnalysisErrorType.SHOW_ERROR);
        errorTypeMap.put("话费不准", SmsAnalysisErrorType.FEE_INACCURATE);
        errorTypeMap.put("都显示-- --元", SmsAnalysisErrorType.FEE_SHOW_NONE);
        errorTypeMap.put("没收到话费查询短信", SmsAnalysisErrorType.FEE_SMS_UNRECIEVED);
        errorTypeMap.put("流量不准", SmsAnalysisErrorType.FLOW_INACCURATE);
        errorTypeMap.put("都显示-- --M", SmsAnalysisErrorType.FLOW_SHOW_NONE);
        errorTypeMap.put("没收到流量查询短信", SmsAnalysisErrorType.FLOW_SMS_UNRECIEVED);
    }

    /**
     * Serves both as the key into PointTaskFactory.FACTORIES and as the behavior id sent when the
     * task is reported finished.
     */
    private String feedbackBehaviorId = PointTaskBehaviorType.feed_back_flow_behavior.mId;
    private PointTaskBehavior errorReporter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setFinishOnTouchOutside only exists from API 11; with false, a tap outside the dialog no
        // longer closes it, so the user must use a foot-bar button.
        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(false);
        }
        // errorReporter must exist before onClick, because the confirm branch passes it to
        // PointTaskReporter.
        initReporter();
    }

    private void initReporter() {
        errorReporter = PointTaskFactory.FACTORIES.get(feedbackBehaviorId).newBehavior();
    }

    @Override
    public void onClick(View v) {
        // otherErrorButton is created without an id, so it falls through to default here and is
        // handled by the identity check after the switch.
        switch (v.getId()) {
            case R.id.dlg_foot_bar_left_btn:
                finish();
                break;

            case R.id.dlg_foot_bar_right_btn:
                // Without a connection only a toast appears: the dialog stays open and no point
                // task is reported.
                if (!NetworkStateChecker.getInstance(this).isNetworkAvailable()) {
                    ToastUtil.show(
                            this, getResources().getString(
                                    R.string.report_error_toast_network_disable));
                    return;
                }

                // getCheckedRadioButtonId returns -1 when nothing is checked, which makes rb null
                // and skips the upload; normally confirm stays disabled until a check happens.
                RadioButton rb = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                if (null != rb) {
                    String text = String.valueOf(rb.getText());

                    AccountData data = AccountInfoHelper.getAccountData();
                    // The upload needs both the stored flag and account data; if either is
                    // missing, no report or success toast is made, but the point task below is
                    // still reported and the dialog closes.
                    if (SettingsManager.getInstance().getBoolean("UPLOADACCOUNT") && data != null) {

                        String servicePlan = AccountInfoHelper.getServicePlan();
                        // "NA" is sent in place of a missing service plan so the report always
                        // carries a value.
                        if (null == servicePlan) {
                            servicePlan = "NA";
                        }
                        SmsAnalysisErrorType errorType = errorTypeMap.get(text);

                        // When the last query went by SMS, the saved request and response numbers
                        // and texts are sent, each defaulting to "NA"; otherwise all four are
                        // empty strings and the query type marks an interface query.
                        boolean lastQueryIsMessage = SettingsManager.getInstance().getBoolean(
                                "com.iflytek.mobi.SETTING_LAST_QUERY_IS_MESSAGE", false);
                        SmsInfo reqSmsInfo = new SmsInfo();
                        SmsInfo respSmsInfo = new SmsInfo();
                        SmsAnalysisQueryType queryType;
                        if (lastQueryIsMessage) {
                            reqSmsInfo.setNumber(SettingsManager.getInstance().getString("com.iflytek.mobi.SETTING_LAST_REQ_NUMBER",
                                    "NA"));
                            reqSmsInfo.setContent(SettingsManager.getInstance().getString("com.iflytek.mobi.SETTING_LAST_REQ_MESSAGE", "NA"));
                            respSmsInfo.setNumber(SettingsManager.getInstance().getString("com.iflytek.mobi.SETTING_LAST_RESP_NUMBER", "NA"));
                            respSmsInfo.setContent(SettingsManager.getInstance()
                                    .getString("com.iflytek.mobi.SETTING_LAST_RESP_MESSAGE", "NA"));
                            queryType = SmsAnalysisQueryType.QUERYBYSMS;
                        } else {
                            reqSmsInfo.setNumber("");
                            reqSmsInfo.setContent("");
                            respSmsInfo.setNumber("");
                            respSmsInfo.setContent("");
                            queryType = SmsAnalysisQueryType.QUERYBYSINTERFACE;
                        }

                        SmsErrorReporter.getInstance(this).report(this, data, servicePlan, reqSmsInfo, respSmsInfo, errorType,
                                queryType);
                        ToastUtil.show(this, getResources().getString(R.string.report_error_toast_success));
                        UserBehaviorRecorder.getInstance(this).onErrorReported();
                    }
                }
                // Reached whenever the network check passes, whether or not anything was uploaded
                // above.
                PointTaskReporter.getInstance(getApplicationContext()).report(
                        getClass(), feedbackBehaviorId, PointTaskBehavior.STATE_FINISHED, errorReporter);
                finish();
                break;

            default:
                break;
        }
        // Opening FeedbackActivity and finishing replaces this dialog with the free-form feedback
        // screen.
        if (v == otherErrorButton) {
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void initContentView() {

        // The title and content view are set before the body is filled, because later steps add
        // views into dialogLayout's body.
        dialogLayout.getTitleView().setText(R.string.report_error_dialog_title);
        setContentView(dialogLayout);

        // Only an exact operator match gets the flow-oriented options; every other value, null
        // included, gets defaultErrorOptions.
        isChinaMobile = isChinaMobileOperator();
        if (isChinaMobile) {
            if (NightModeManager.getInstance(this).isNightModeSupported()) {
                /**
                 * 存在夜间模式时,移动运营商则显示夜间模式选项,可点击切换相应模式
                 */
                List<String> nightModeList = new ArrayList(Arrays.asList(flowErrorOptions));
                // The extra item is added last and its text reflects the current state; with night
                // mode on, the group holds the three flow labels plus the on-text, four options in
                // all.
                if (NightModeManager.getInstance(this).isNightModeOn()) {
                    nightModeList.add(getString(R.string.night_mode_swith_on_text));
                } else {
                    nightModeList.add(getString(R.string.night_mode_swith_off_text));
                }

                radioGroup = createRadioGroup(
                        this, nightModeList.toArray(new String[nightModeList.size()])
                );
            } else {
                radioGroup = createRadioGroup(this, flowErrorOptions);
            }
        } else {
            radioGroup = createRadioGroup(this, defaultErrorOptions);
        }

        // A plain TextView added inside the radio group after the options, so it sits in the list
        // but can never be checked and never enables confirm.
        otherErrorButton = new TextView(this);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 48.0));
        lp.setMargins(
                0, (int) getResources().
                        getDimension(R.dimen.report_error_dlg_btn_feedback_margin_left), 0, 0);
        otherErrorButton.setLayoutParams(lp);
        otherErrorButton.setGravity(Gravity.CENTER_VERTICAL);
        otherErrorButton.setBackgroundResource(R.drawable.btn_del_bg);
        otherErrorButton.setText("其他错误？");
        otherErrorButton.setTextColor(0xffababab);
        otherErrorButton.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, getResources().
                        getDimension(R.dimen.report_error_dlg_other_error_btn_text_size)
        );
        otherErrorButton.setBackgroundResource(R.drawable.other_error_btn_bg_selector);
        otherErrorButton.setPadding(
                (int) getResources().
                        getDimension(
                                R.dimen.report_error_dlg_btn_feedback_margin_left), 0, 0, 0);
        // The group is attached to the body first and the other-error entry appended after, so
        // that entry always appears below every option and its divider.
        dialogLayout.getBodyLayout().addView(radioGroup);
        radioGroup.addView(otherErrorButton);

        // Needs radioGroup to exist, which is why it runs last in initContentView.
        setupRadioListener();
    }

    @Override
    protected void initListeners() {
        // Uses otherErrorButton, so this must run after initContentView has created it.
        dialogLayout.getRightButton().setOnClickListener(this);
        dialogLayout.getLeftButton().setOnClickListener(this);
        otherErrorButton.setOnClickListener(this);
    }

    private void setupRadioListener() {
        dialogLayout.getFootBarExtraView().setVisibility(View.GONE);
        dialogLayout.getFootBarLineView().setVisibility(View.VISIBLE);
        dialogLayout.getRightButton().setText(R.string.report_error_dialog_confirm_btn_text);
        dialogLayout.getLeftButton().setText(R.string.report_error_dialog_cancel_btn_text);
        // Confirm starts disabled and the listener only ever enables it; tapping a checked radio
        // button does not uncheck it, so nothing needs to disable it again.
        dialogLayout.getRightButton().setEnabled(false);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                dialogLayout.getRightButton().setEnabled(true);
            }
        });
    }

    /**
     * For each label, adds a RadioButton followed by a divider view, so the group's children
     * alternate button, divider. The divider after the last label is 2 px and dark, the others 1
     * px and light. The last-label test compares text, so an earlier duplicate of the last label
     * would also get the dark divider.
     */
    private RadioGroup createRadioGroup(Context pContext, String[] pContentTextArray) {
        RadioGroup tRadioGroup = new RadioGroup(pContext);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        tRadioGroup.setLayoutParams(lp);
        tRadioGroup.setPadding(
                (int) pContext.getResources().
                        getDimension(R.dimen.choose_service_plan_radio_group_margin_left),
                0, (int) pContext.getResources().
                getDimension(R.dimen.choose_service_plan_radio_group_margin_left),
                (int) pContext.getResources().
                        getDimension(R.dimen.choose_service_plan_radio_group_margin_bottom)
        );

        List<RadioButton> tRadioButtonList = new ArrayList<RadioButton>();
        for (int i = 0; i < pContentTextArray.length; i++) {

            String contentName = pContentTextArray[i];
            RadioButton rb = new RadioButton(pContext);
            RadioGroup.LayoutParams lp1 = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(pContext, 48.0));
            rb.setLayoutParams(lp1);
            rb.setCompoundDrawablePadding(DensityUtil.dip2px(pContext, 16.0));
            rb.setButtonDrawable(pContext.getResources().getDrawable(R.drawable.radio_btn_drawable));
            rb.setBackgroundResource(R.drawable.radio_btn_bg);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, pContext.getResources().
                    getDimension(R.dimen.choose_service_plan_radio_text_size));
            rb.setTextColor(pContext.getResources().
                    getColor(R.color.choose_service_plan_radio_text_color));
            rb.setText(contentName);

            LinearLayout dividerLine = new LinearLayout(pContext);
            // Matches when this label equals the array's final element; with four options only the
            // fourth passes.
            if (StringUtil
                    .equals(contentName, pContentTextArray[pContentTextArray.length - 1])) {
                RadioGroup.LayoutParams imageLp = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT, (int) (1.0D * 2));
                dividerLine.setLayoutParams(imageLp);
                dividerLine.setBackgroundColor(
                        pContext.getResources().
                                getColor(R.color.choose_service_plan_radio_divider_color_dark));

            } else {
                RadioGroup.LayoutParams imageLp = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT, (int) (1.0D));
                dividerLine.setLayoutParams(imageLp);
                dividerLine.setBackgroundColor(
                        pContext.getResources().
                                getColor(R.color.choose_service_plan_radio_divider_color_light));
            }
            tRadioGroup.addView(rb);
            tRadioGroup.addView(dividerLine);
            tRadioButtonList.add(rb);

            /**
             * 夜间模式选项
             */
            if (contentName.equalsIgnoreCase(getString(R.string.night_mode_swith_on_text))
                    || contentName.equalsIgnoreCase(getString(R.string.night_mode_swith_off_text))) {
            	rb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NightModeManager.getInstance(getApplicationContext()).switchNightMode(getApplicationContext());
                        finish();
                    }
                });
            }
        }
        return tRadioGroup;
    }

    private boolean isChinaMobileOperator() {

        String operator = AccountInfoHelper.getOperator();
        // The null check short-circuits before equals, and only an exact string match returns
        // true; substrings or extra spaces return false.
        return (null != operator && "中国移动".equals(operator));
    }
}
