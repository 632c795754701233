/*
 * Dialog that lets the user report a wrong flow or service result by picking one radio option. The
 * option list depends on the operator and, for China Mobile, on whether a night-mode entry should
 * appear; the "other error" text view opens the feedback screen. On confirm, the chosen text is
 * mapped to an error type and sent with the last saved SMS request and response, or with blanks
 * for interface queries, then a behavior record is written. initView builds optionGroup and
 * otherErrorView, and onClick and initListener rely on both.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iflytek.blc.util.StringUtil;
import com.iflytek.business.account.data.AccountData;
import com.iflytek.business.common.SmsAnalysisErrorType;
import com.iflytek.business.common.SmsAnalysisQueryType;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.business.feedback.FeedbackActivity;
import com.iflytek.mobiflow.business.pointexchange.constants.PointTaskBehaviorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报错dialog
 **/
public class ReportErrorDialog extends BaseDialog2 {

	/**
	 * Maps the exact option label to its error type. The text read from the checked button is
	 * looked up here, so labels must match character for character.
	 */
	private static final Map<String, SmsAnalysisErrorType> errorTypeMap = new HashMap<String, SmsAnalysisErrorType>();
	/**
	 * Options shown to China Mobile users; a night-mode label may be appended at runtime.
	 */
	private static final String[] flowErrorOptions = { "流量不准", "都显示-- --M",
			"运营商识别错了" };
	/**
	 * Options shown to every other operator.
	 */
	private static final String[] serviceErrorOptions = { "运营商识别错了",
			"没收到流量查询短信", "收到了短信，但不对", "页面上没显示短信查询结果" };

	private RadioGroup optionGroup;
	private TaskInfo taskInfo;
	private TextView otherErrorView;
	private boolean isChinaMobile = false;
	/**
	 * Task key used both to load taskInfo and to record the behavior on confirm.
	 */
	private String behaviorId = PointTaskBehaviorType.feed_back_flow_behavior.mId;

	static {
		errorTypeMap.put("运营商识别错了", SmsAnalysisErrorType.OPERATOR_ERROR);
		errorTypeMap.put("收到了短信，但不对", SmsAnalysisErrorType.SMS_ERROR);
		errorTypeMap.put("页面上没显示短信查询结果", SmsAnalysisErrorType.SHOW_ERROR);

		errorTypeMap.put("话费不准", SmsAnalysisErrorType.FEE_INACCURATE);
		errorTypeMap.put("都显示-- --元", SmsAnalysisErrorType.FEE_SHOW_NONE);
		errorTypeMap.put("没收到话费查询短信", SmsAnalysisErrorType.FEE_SMS_UNRECIEVED);
		// 流量统计
		errorTypeMap.put("流量不准", SmsAnalysisErrorType.FLOW_INACCURATE);
		errorTypeMap.put("都显示-- --M", SmsAnalysisErrorType.FLOW_SHOW_NONE);
		errorTypeMap.put("没收到流量查询短信",
				SmsAnalysisErrorType.FLOW_SMS_UNRECIEVED);
	}

	public ReportErrorDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touching outside does not close the dialog, so it closes only through its buttons or
		// options.
		setCanceledOnTouchOutside(false);
		initTaskInfo();
	}

	private void initTaskInfo() {
		// Requires an entry for behaviorId in TaskRegistry.stepStacks when the dialog is created;
		// taskInfo is later passed to the behavior record.
		taskInfo = TaskRegistry.stepStacks.get(behaviorId).getTaskInfo();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消按钮
		case R.id.dlg_foot_bar_left_btn:
			dismiss();
			break;
		// 确定按钮
		case R.id.dlg_foot_bar_right_btn:
			// Without a network connection, the method returns before recording the behavior, and
			// the dialog stays open.
			if (!NetworkUtil.getInstance(mContext).isConnected()) {
				ToastUtil.show(mContext, mContext.getResources().getString(
						R.string.report_error_toast_network_disable));
				return;
			}
			// The checked id is -1 when nothing is selected, so findViewById then gives null and
			// the upload is skipped. The confirm button is only enabled after a selection, though.
			RadioButton rb = (RadioButton) findViewById(optionGroup
					.getCheckedRadioButtonId());
			if (rb != null) {
				String text = String.valueOf(rb.getText());
				AccountData accountData = AccountManager.readAccount();
				// Upload and the success toast happen only for a logged-in user with stored
				// account data; otherwise the dialog still records the behavior and closes.
				if (AccountManager.isLoggedIn() && accountData != null) {

					String plan = AccountManager.getUserBrand();
					if (plan == null) {
						plan = "NA";
					}
					// For a label not in errorTypeMap, such as a night-mode entry, get returns
					// null and that null is sent as the error type.
					SmsAnalysisErrorType errorType = errorTypeMap.get(text);
					// This flag records whether the last query went by SMS; it picks between the
					// saved SMS texts and empty strings.
					boolean isMessage = SettingsManager.getInstance().getBoolean(
							"com.iflytek.mobi.SETTING_LAST_QUERY_IS_MESSAGE", false);
					SmsInfo2 reqSmsInfo = new SmsInfo2();
					SmsInfo2 respSmsInfo = new SmsInfo2();
					SmsAnalysisQueryType queryType = null;
					// Saved request and response values fall back to "NA" when the settings have
					// no entry.
					if (isMessage) {
						reqSmsInfo.setNumber(SettingsManager.getInstance().getString(
								"com.iflytek.mobi.SETTING_LAST_REQ_NUMBER", "NA"));
						reqSmsInfo.setMessage(SettingsManager.getInstance().getString(
								"com.iflytek.mobi.SETTING_LAST_REQ_MESSAGE", "NA"));
						respSmsInfo.setNumber(SettingsManager.getInstance().getString(
								"com.iflytek.mobi.SETTING_LAST_RESP_NUMBER", "NA"));
						respSmsInfo.setMessage(SettingsManager.getInstance().getString(
								"com.iflytek.mobi.SETTING_LAST_RESP_MESSAGE", "NA"));
						queryType = SmsAnalysisQueryType.QUERYBYSMS;
					} else {
						reqSmsInfo.setNumber("");
						reqSmsInfo.setMessage("");
						respSmsInfo.setNumber("");
						respSmsInfo.setMessage("");
						queryType = SmsAnalysisQueryType.QUERYBYSINTERFACE;
					}
					// 提交上传短信解析
					TelephonyFlowManager.getInstance(mContext).querySmsAnalysis(mContext,
							accountData, plan, reqSmsInfo, respSmsInfo,
							errorType, queryType);
					ToastUtil.show(mContext, mContext.getResources().getString(
							R.string.report_error_toast_success));
					EvaluateManager.getInstance(mContext).handleCommitErrorScene();
				}
			}
			// Runs for any selection state once the network check passes, whether or not an upload
			// happened.
			BehaviorRecorder.getInstance(mContext).recordBehavior(getClass(), behaviorId,
					TaskInfo.DEFAULT, taskInfo);
			dismiss();
			break;
		default:
			break;
		}
		// otherErrorView is tested after the switch because its id matches neither footer button,
		// so it falls to the default case.
		if (v == otherErrorView) {
			Intent intent = new Intent(mContext, FeedbackActivity.class);
			mContext.startActivity(intent);
			dismiss();
		}
	}

	@Override
	protected void initView() {
		mDialogView.getTitleView().setText(R.string.report_error_dialog_title);

		setContentView(mDialogView);
		// The operator is read each time the view is built, so the option set follows the current
		// account's operator.
		isChinaMobile = isChinaMobileOperator();
		if (isChinaMobile) {

			// For China Mobile, the night-mode label reflects the current switch state: the "on"
			// text when the switch is on, and the "off" text otherwise.
			if (NightModeBizHelper.getInstance(mContext).isNightModeNeedShow()) {

				// The base options are copied into a new list, so the static array is never
				// changed when the night-mode label is added.
				List<String> nightModeList = new ArrayList<String>(
						Arrays.asList(flowErrorOptions));
				if (NightModeBizHelper.getInstance(mContext).getNightModeSwitch()) {
					nightModeList.add(mContext.getResources().getString(
							R.string.night_mode_swith_on_text));
				} else {
					nightModeList.add(mContext.getResources().getString(
							R.string.night_mode_swith_off_text));
				}
				optionGroup = createOptionGroup(mContext,
						nightModeList.toArray(new String[nightModeList.size()]));
			} else {
				optionGroup = createOptionGroup(mContext, flowErrorOptions);
			}
		} else {
			optionGroup = createOptionGroup(mContext, serviceErrorOptions);
		}

		// The fixed label opens the feedback screen rather than acting as a radio option; it is 48
		// dp tall, like the options.
		otherErrorView = new TextView(mContext);
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 48.0));
		lp.setMargins(0, (int) mContext.getResources().getDimension(
				R.dimen.report_error_dlg_btn_feedback_margin_left), 0, 0);
		otherErrorView.setLayoutParams(lp);
		otherErrorView.setGravity(Gravity.CENTER_VERTICAL);
		otherErrorView.setBackgroundResource(R.drawable.btn_del_bg);
		otherErrorView.setText("其他错误？如:流量购买");
		otherErrorView.setTextColor(0xffababab);
		otherErrorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
				.getDimension(
						R.dimen.report_error_dlg_other_error_btn_text_size));
		// This selector replaces the background set a few lines earlier, because the later call
		// wins.
		otherErrorView.setBackgroundResource(R.drawable.other_error_btn_bg_selector);
		otherErrorView.setPadding((int)mContext.getResources().getDimension(R.dimen.report_error_dlg_btn_feedback_margin_left),0,0,0);
		// The group must be attached before otherErrorView is added, so the extra entry appears
		// after the last option and its divider.
		mDialogView.getContentLayout().addView(optionGroup);
		optionGroup.addView(otherErrorView);
		// Called last because it attaches the check listener to the optionGroup just built.
		setupButtons();
	}

	@Override
	protected void initListener() {
		mDialogView.getRightButton().setOnClickListener(this);
		mDialogView.getLeftButton().setOnClickListener(this);
		// otherErrorView is created in initView, so that must already have run when listeners are
		// attached.
		otherErrorView.setOnClickListener(this);
	}

	/**
	 * 设置左右按钮
	 */
	private void setupButtons() {
		mDialogView.getSingleButton().setVisibility(View.GONE);
		mDialogView.getButtonLayout().setVisibility(View.VISIBLE);
		// 确定按钮默认不可点击
		mDialogView.getRightButton().setText(R.string.report_error_dialog_confirm_btn_text);
		mDialogView.getLeftButton().setText(R.string.report_error_dialog_cancel_btn_text);
		// Confirm starts disabled and is enabled on the first check change; it is never disabled
		// again.
		mDialogView.getRightButton().setEnabled(false);
		optionGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						mDialogView.getRightButton().setEnabled(true);
					}
				});
	}

	/**
	 * 创建radiogroup
	 */
	private RadioGroup createOptionGroup(Context context,
			String[] contentTextArray) {
		RadioGroup radioGroup = new RadioGroup(context);
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		radioGroup.setLayoutParams(lp);
		// Left and right padding share one dimension, and the bottom uses a separate one.
		radioGroup.setPadding((int) context.getResources().getDimension(
				R.dimen.choose_service_plan_radio_group_margin_left), 0,
				(int) context.getResources().getDimension(
						R.dimen.choose_service_plan_radio_group_margin_left),
				(int) context.getResources().getDimension(
						R.dimen.choose_service_plan_radio_group_margin_bottom));
		List<RadioButton> radioButtonList = new ArrayList<RadioButton>();
		for (int i = 0; i < contentTextArray.length; i++) {
			String contentName = contentTextArray[i];
			RadioButton rb = new RadioButton(context);
			RadioGroup.LayoutParams lp1 = new RadioGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(context, 48.0));
			rb.setLayoutParams(lp1);
			rb.setCompoundDrawablePadding(DensityUtil.dip2px(context, 16.0));
			rb.setButtonDrawable(context.getResources().getDrawable(
					R.drawable.radio_btn_drawable));
			rb.setBackgroundResource(R.drawable.radio_btn_bg);
			rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
					.getResources().getDimension(
							R.dimen.choose_service_plan_radio_text_size));
			rb.setTextColor(context.getResources().getColor(
					R.color.choose_service_plan_radio_text_color));
			rb.setText(contentName);
			LinearLayout dividerLine = new LinearLayout(context);
			// The last option is found by comparing text, so any entry with the same label as the
			// last one also gets the darker 2-pixel divider; the others get a 1-pixel light line.
			if (StringUtil.equals(contentName,
					contentTextArray[contentTextArray.length - 1])) {
				RadioGroup.LayoutParams imageLp = new RadioGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 2);
				dividerLine.setLayoutParams(imageLp);
				dividerLine
						.setBackgroundColor(context
								.getResources()
								.getColor(
										R.color.choose_service_plan_radio_divider_color_dark));

			} else {
				RadioGroup.LayoutParams imageLp = new RadioGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1);
				dividerLine.setLayoutParams(imageLp);
				dividerLine
						.setBackgroundColor(context
								.getResources()
								.getColor(
										R.color.choose_service_plan_radio_divider_color_light));
			}
			// Each button is followed by its divider inside the group, so the group holds two
			// children per option.
			radioGroup.addView(rb);
			radioGroup.addView(dividerLine);
			radioButtonList.add(rb);
			// Night-mode entries get their own click handler, which shows the night-mode dialog
			// with the application context and closes this dialog right away.
			if (contentName.equalsIgnoreCase(mContext.getResources().getString(
					R.string.night_mode_swith_on_text))
					|| contentName.equalsIgnoreCase(mContext.getResources().getString(
							R.string.night_mode_swith_off_text))) {
				rb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NightModeBizHelper.getInstance(
								mContext.getApplicationContext()).showErrorDialog(
								mContext.getApplicationContext());
						dismiss();
					}
				});
			}

		}
		return radioGroup;
	}

	private boolean isChinaMobileOperator() {
		String operator = AccountManager.getUserOperator();
		// An exact string comparison decides the operator branch in initView, and a null operator
		// counts as not China Mobile.
		return operator != null && "中国移动".equals(operator);
	}
}
