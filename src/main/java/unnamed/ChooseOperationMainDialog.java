/*
 * Shows the home-screen dialog where the user sets the number's attribution and the operator and
 * brand, each picked in its own sub-dialog whose closing redraws this one from AccountManager.
 * setView takes a snapshot of the stored attribution, operator and brand before anything changes.
 * Closing by the confirm button or the back key does four things: it fires the static
 * DialogCallback (onConfirm, then onCancel), clears the SMS query-code cache if the values differ
 * from that snapshot, starts a MainService task and reports an operator statistic. The callback
 * must be set through setDialogListener before show.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.blc.util.StringUtil;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.backgroundservice.MainService;

/**
 * 首页运营商选择Dialog
 */
public class ChooseOperationMainDialog extends BaseDialog2 {

	private TextView attributionText;
	private TextView operatorText;

	private View attributionView;
	private View operatorView;

	private static final String TAG = "ChooseOperationMainDlgActivity";

	/**
	 * Kept so a tap while a sub-dialog is still showing opens no second copy; a dismissed one is
	 * replaced by a new instance on the next tap.
	 */
	private ChooseServicePlanDialog attributionDialog;
	private ChooseServicePlanDialog2 operatorDialog;

	/**
	 * These are set once in setView; checkUpdateSmsQuery compares the live AccountManager values
	 * against them to detect a change made while this dialog was open.
	 */
	private String savedAttribution;
	private String savedBrand;
	private String savedOperator;
	private DialogInterface.OnDismissListener dismissListener;
	/**
	 * Static, so every instance shares it; it is never cleared here, so a later dialog fires the
	 * same callback unless setDialogListener is called again.
	 */
	private static SmsQueryDataManager.DialogCallback listener;

	private boolean hasOperatorInfo = false;
	private long lastClickTime = 0L;


	public ChooseOperationMainDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Logger.info(TAG, "MethodName: onCreate info: start");

		super.onCreate(savedInstanceState);

		setCanceledOnTouchOutside(false);

		// Each sub-dialog gets this listener, so whatever the user chose there is read back from
		// AccountManager and drawn as soon as the sub-dialog closes.
		dismissListener = new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				refreshView();
			}
		};

		Logger.info(TAG, "MethodName: onCreate info: end");

	}

	@Override
	protected void setView() {

		Logger.info(TAG, "MethodName: setView info: start");

		layout.getContentLayout().addView(createView());
		layout.getTitleView().setText(context.getResources().getString(R.string.choose_operation_main_dlg_title));
		setContentView(layout);

		// createView on the line above must run first, because refreshView looks up its text views
		// inside attributionView and operatorView.
		refreshView();

		//保存原有的归属地、运营商和品牌信息
		savedAttribution = AccountManager.getUserAttribution();
		savedOperator = AccountManager.getUserOperator();
		savedBrand = AccountManager.getUserBrand();

		if (StringUtil.isEmpty(savedAttribution) || StringUtil.isEmpty(savedBrand) || StringUtil.isEmpty(savedOperator)) {
			hasOperatorInfo = false;
		} else {
			hasOperatorInfo = true;
		}

		Logger.info(TAG, "MethodName: setView info: end");

	}

	@Override
	protected void bindListeners() {
		//确定 取消等
		layout.getSingleButton().setOnClickListener(this);
		attributionView.setOnClickListener(this);
		operatorView.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {

		Logger.debug(TAG, "methodName: onClick info: [id = " + v.getId() + "]");

		int id = v.getId();

		if (R.id.layout_btn_set_attribution == id) {
			if (null == attributionDialog || !attributionDialog.isShowing()) {
				attributionDialog = new ChooseServicePlanDialog(context);
				attributionDialog.setOnDismissListener(dismissListener);
				attributionDialog.show();
			}

		} else if (R.id.layout_btn_set_operator == id) {
			if (null == operatorDialog || operatorDialog.isShowing() == false) {
				operatorDialog = new ChooseServicePlanDialog2(context);
				operatorDialog.setOnDismissListener(dismissListener);
				operatorDialog.show();
			}

		} else if (layout.getSingleButton().getId() == id) {
			// Both callbacks run, onConfirm first; the callback built in
			// SmsQueryDataManager.startQuery posts SESSION_START and sends the query SMS in
			// onConfirm, and its onCancel is empty.
			if (null != listener) {
				listener.onConfirm();
				listener.onCancel();
			}

			// These steps run even when nothing changed; only the cache clearing inside
			// checkUpdateSmsQuery depends on a change.
			checkUpdateSmsQuery();
			uploadOperatorInfo();
			reportOperatorClick(context.getApplicationContext());
			this.dismiss();

		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same work as the confirm button, even while that button is disabled
		// because a value is missing, and the key is still passed on to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (null != listener) {
				listener.onConfirm();
				listener.onCancel();
			}

			checkUpdateSmsQuery();
			uploadOperatorInfo();
			reportOperatorClick(context.getApplicationContext());
			this.dismiss();
		}

		return super.onKeyDown(keyCode, event);
	}

	public static void setDialogListener(SmsQueryDataManager.DialogCallback pListener) {
		listener = pListener;
	}

	private View createView() {
		LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		View content = inflater.inflate(R.layout.view_dlg_set_operator_main, null);
		attributionView = content.findViewById(R.id.layout_btn_set_attribution);
		operatorView = content.findViewById(R.id.layout_btn_set_operator);
		return content;
	}

	private void refreshView() {

		Logger.debug(TAG, "methodName: initView info: start");

		// The footer shows only the single button; it starts enabled, and each missing value below
		// greys and disables it, so it is enabled only when attribution, operator and brand are
		// all non-empty.
		layout.getSingleButton().setVisibility(View.VISIBLE);
		layout.getButtonLayout().setVisibility(View.GONE);
		layout.getSingleButton().setText(R.string.manual_set_comfirm_btn_text);

		String attribution = AccountManager.getUserAttribution();
		String operator = AccountManager.getUserOperator();
		String brand = AccountManager.getUserBrand();

		attributionText = (TextView) attributionView.findViewById(R.id.tv_show_attribution);
		operatorText = (TextView) operatorView.findViewById(R.id.tv_show_operator);

		layout.getSingleButton().setTextColor(context.getResources().getColor(R.color.choose_service_plan_radio_text_color));
		layout.getSingleButton().setEnabled(true);

		if (!StringUtil.isEmpty(attribution)) {
			attributionText.setText(attribution);
			attributionText.setTextColor(context.getResources().getColor(R.color.choose_service_plan_radio_text_color));
		} else {
			attributionText.setText(context.getResources()
					.getString(R.string.choose_operation_main_dlg_btn_attribution));
			attributionText.setTextColor(context.getResources().getColor(R.color.choose_operator_text_gray));

			layout.getSingleButton().setTextColor(context.getResources().getColor(R.color.choose_operator_text_disable));
			layout.getSingleButton().setEnabled(false);
		}

		// Operator and brand are shown together as one display string, so both are needed; with
		// either one empty the prompt text is shown instead.
		if (!StringUtil.isEmpty(operator) && !StringUtil.isEmpty(brand)) {
			String newText = OperatorInfoManager.getDisplayTextByOperatorBrand(operator, brand);
			operatorText.setText(newText);
			operatorText.setTextColor(context.getResources().getColor(R.color.choose_service_plan_radio_text_color));
		} else {
			operatorText.setText(context.getResources().getString(R.string.choose_operation_main_dlg_btn_operator));
			operatorText.setTextColor(context.getResources().getColor(R.color.choose_operator_text_gray));

			layout.getSingleButton().setTextColor(context.getResources().getColor(R.color.choose_operator_text_disable));
			layout.getSingleButton().setEnabled(false);
		}

		Logger.debug(TAG, "methodName: initView info: end");
	}

	private void checkUpdateSmsQuery() {
		Logger.debug(TAG, "methodName: checkUpdateSmsQueryCode info: start");

		String attribution = AccountManager.getUserAttribution();
		String operator = AccountManager.getUserOperator();
		String brand = AccountManager.getUserBrand();

		// The cache is cleared only when all three values are non-empty and at least one differs
		// from the snapshot; a null snapshot counts as a change, since for example
		// "X".equals(null) is false.
		if ((!StringUtil.isEmpty(attribution)) && (!StringUtil.isEmpty(operator)) && (!StringUtil.isEmpty(brand))) {
			if (!attribution.equals(savedAttribution) || !operator.equals(savedOperator) || !brand.equals(savedBrand)) {
				SmsQueryCodeManager.clearOnlineMessageCache();
			}
		}

		// The online message database query is forced on every close, whether or not the cache was
		// cleared.
		SmsQueryCodeManager.forceQueryOnlineMessageDb(context);

		Logger.debug(TAG, "methodName: checkUpdateSmsQueryCode info: end");
	}

	private void uploadOperatorInfo() {
		Logger.debug(TAG, "methodName: checkUploadOperationInfo info: start");

		Intent intent = new Intent(context, MainService.class);
		// Asks MainService to run task type 1011; no other extras are passed.
		intent.putExtra("task_type", 1011);
		context.startService(intent);

		Logger.debug(TAG, "methodName: checkUploadOperationInfo info: end");
	}

	private static void reportOperatorClick(Context context) {
		String operatorName = AccountManager.getUserOperator();
		// The branches are tried in the order shown and the first substring match wins; an empty
		// operator name or no match leaves the nodata key.
		DKeyValue.KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK dKey = DKeyValue.KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK.nodata;

		if(!TextUtils.isEmpty(operatorName)){
			if(operatorName.contains("移动")){
				dKey = DKeyValue.KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK.mobile;
			}else if(operatorName.contains("联通")){
				dKey = DKeyValue.KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK.unicom;
			}else if(operatorName.contains("电信")){
				dKey = DKeyValue.KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK.telecom;
			}else{
				dKey = DKeyValue.KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK.nodata;
			}
		}

		StatisticsReporter.report(context, "FT03004", "d_operator", dKey.toString());
	}

}
