/*
 * Lets the user pick an operator and brand combination from a radio list. A pick is written to
 * AccountManager at once. The dialog closes by itself only when the pick differs from the
 * combination stored when it opened. The single footer button cancels: it closes the dialog and
 * posts a StopRefreshEvent to QueryActivity over EventBus.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.business.smsquerydata.ChooseServicePlanDialogView;
import com.iflytek.mobiflow.query.QueryActivity;

public class ChooseServicePlanDialog2 extends BaseDialog2 {

	private ChooseServicePlanDialogView planView;
	private String[] planNames;
	private String originalPlan;

	private static final String TAG = "ChooseServicePlanDialogActivity";

	public ChooseServicePlanDialog2(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Logger.info(TAG, "MethodName: onCreate info: start");

		super.onCreate(savedInstanceState);

		setCanceledOnTouchOutside(false);

		planNames = OperatorInfoManager.getAllOperatorAndBrands();

		Logger.info(TAG, "MethodName: onCreate info: craete ChooseServicePlanDialogView");

		// The check listener is attached before selectPlan runs below; if selectPlan changes the
		// checked item, the pick equals originalPlan, so saveSelectedPlan rewrites the same values
		// and returns false, and the dialog stays open.
		planView = new ChooseServicePlanDialogView(context, planNames, false);
		planView.setOnPlanCheckedListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (saveSelectedPlan()) {
					dismiss();
				}
			}
		});

		String oldBrand = AccountManager.getUserBrand();
		String oldOperator = AccountManager.getUserOperator();
		originalPlan = OperatorInfoManager.joinOperatorAndBrand(oldOperator, oldBrand);
		if (!planView.selectPlan(originalPlan)) {
		}

		layout.getContentLayout().addView(planView);
		Logger.info(TAG, "MethodName: onCreate info: end");
	}

	@Override
	protected void setView() {

		layout.getTitleView().setText(R.string.choose_service_plan_dlg_title);
		setContentView(layout);
		updateButtons();
	}

	@Override
	protected void bindListeners() {
		//确定 取消等
		layout.getSingleButton().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		Logger.debug(TAG, "methodName: onClick info: [id = " + v.getId() + "]");

		switch (v.getId()) {
			case R.id.dlg_foot_bar_single_cancel_btn:
				dismiss();
				//通知QueryActivity停止刷新状态
				EventBus.getDefault().post(new QueryActivity.StopRefreshEvent());
				break;
		}
	}

	private void updateButtons() {
		layout.getSingleButton().setVisibility(View.VISIBLE);
		layout.getButtonLayout().setVisibility(View.GONE);
		layout.getSingleButton().setText(R.string.manual_set_cancel_btn_text);
	}

	/**
	 * Operator and brand are saved before the comparison, so even a pick equal to the original
	 * plan is written to AccountManager; a null selection returns false.
	 */
	private boolean saveSelectedPlan() {
		String newOperatorAndBrand = planView.getSelectedPlan();
		String operator = OperatorInfoManager.getOperatorName(newOperatorAndBrand);
		String brand = OperatorInfoManager.getBrandName(newOperatorAndBrand);

		AccountManager.setUserBrand(brand);
		AccountManager.setUserOperator(operator);

		// The brand is shown as a toast only when FixedValues.getFixedValue() returns 2.
		if (FixedValues.getFixedValue() == 2) {
			ToastUtil.show(context, brand);
		}

		return (newOperatorAndBrand != null) && !newOperatorAndBrand.equals(originalPlan);
	}
}
