/*
 * Shows a dialog of area names from OperatorInfoManager as radio options and pre-selects the
 * user's stored attribution. Every change of selection at once saves the selected value through
 * AccountManager. The dialog closes only when that value differs from the one read when the dialog
 * was created. The single footer button closes the dialog without saving anything further.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.business.smsquerydata.ChooseServicePlanDialogView;

/**
 * 选择业务标准对话框
 */
public class ChooseServicePlanDialog extends BaseDialog2 {

	private ChooseServicePlanDialogView planView;
	private String[] areaNames;
	/**
	 * Attribution read in onCreate. Each later selection is compared with it, so picking the
	 * original area again saves it but keeps the dialog open.
	 */
	private String originalLocation;

	public ChooseServicePlanDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Outside taps are ignored, so the dialog closes only through a changed selection or the
		// cancel button.
		setCanceledOnTouchOutside(false);

		areaNames = OperatorInfoManager.getAreaNames();
		planView = new ChooseServicePlanDialogView(context,
								areaNames, true);
		planView.setOnPlanCheckedListener(
				new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group,
					int checkedId) {
				if(isLocationChanged()){
					dismiss();
				}
			}

        });

        // Read before selectPlan runs, so any check event that call may raise compares against
        // this value.
        originalLocation = AccountManager.getUserAttribution();
		if (planView.selectPlan(originalLocation) == false) {
        }

		dialogLayout.getContentLayout().addView(planView);
	}

	@Override
	protected void initViews() {
		dialogLayout.getTitleView().setText(R.string.choose_location_dlg_title);
		setContentView(dialogLayout);
		updateFooterButtons();
	}

	@Override
	protected void initListeners() {
		dialogLayout.getSingleButton().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dlg_foot_bar_single_cancel_btn:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 只显示单个取消按钮
	 */
	private void updateFooterButtons() {
		dialogLayout.getSingleButton().setVisibility(View.VISIBLE);
		dialogLayout.getButtonLayout().setVisibility(View.GONE);

		dialogLayout.getSingleButton().setText(R.string.manual_set_cancel_btn_text);
	}

	/**
	 * 保存选中的归属地，返回是否与原归属地不同
	 */
	private boolean isLocationChanged() {
		String currAttribution = planView.getSelectedPlan();

		// Saves before comparing, so the selection is stored even when the method returns false. A
		// null selection is saved too but counts as unchanged.
		AccountManager.setUserAttribution(currAttribution);

		if (FixedValues.getFixedValue() == 2) {
			Toast.makeText(context, currAttribution, Toast.LENGTH_LONG).show();
		}

		if (currAttribution == null || currAttribution.equals(originalLocation)) {
			return false;
		}

		return true;
	}

}
