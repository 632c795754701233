/*
 * Shows a two-button dialog asking whether the user has a night idle-traffic package. Answering
 * yes on the right button sets the night-mode switch to true through NightModeBizHelper and shows
 * a toast about the uncounted night hours. Answering no or closing only logs the click and
 * finishes, leaving the switch unchanged. Button texts come from initView, which onActivityResult
 * applies again for request code 1. Back is either logged as a close or, through handleBackPress,
 * needs two presses within 2000 ms to post a ForceCloseEvent.
 */
package com.iflytek.mobiflow.business.nightpackmode.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.iflytek.mobi.ui.activity.ForceCloseEvent;
import com.iflytek.mobiflow.R;

import de.greenrobot.event.EventBus;
import unnamed.Logger;
import unnamed.ToastUtil;
import unnamed.NightModeBizHelper;

public class NigthModeToBeOpenActivity extends UBANightModeBaseActivity {
    private boolean hasCreated = false;
    private long lastBackPressTime = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("NigthModeToBeOpenActivity", "MethodName: onCreate info: start");
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	// hasCreated is still false here, so touching outside the dialog does not close it.
        	setFinishOnTouchOutside(hasCreated);
        }
        hasCreated = true;
        Logger.debug("NigthModeToBeOpenActivity", "MethodName: onCreate info: end");
    }

    @Override
    protected void initContent() {
        Logger.debug("NigthModeToBeOpenActivity", "MethodName: setView info: start");
        // The tips view is added to dialogView's content layout before dialogView becomes the
        // content view. initView then picks the two-button bar and its labels.
        dialogView.getContentLayout().addView(createTipsView());
        dialogView.getTitleView().setText("温馨询问");
        setContentView(dialogView);
        initView();
        Logger.debug("NigthModeToBeOpenActivity", "MethodName: setView info: end");
    }

    @Override
    protected void bindEvents() {
        dialogView.getLeftButton().setOnClickListener(this);
        dialogView.getRightButton().setOnClickListener(this);
        dialogView.getCloseButton().setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        Logger.info("NigthModeToBeOpenActivity", "methodName: onClick info: [id = " + v.getId() + "]");
        int id = v.getId();
        if (R.id.dlg_foot_bar_left_btn == id) {
            logNoClick();
            finish();
        } else if (R.id.dlg_foot_bar_right_btn == id) {
            logYesClick();
            // Only this branch changes state; the left "no" button leaves the switch as it was.
            NightModeBizHelper.getInstance(this).setNightModeSwitch(true);
            ToastUtil.show(getApplicationContext(), "确认成功:有夜间闲时\n23:00~8:00将不统计流量消耗");
            finish();
        } else if (R.id.dlg_main_title_close_btn == id) {
            logCloseClick();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode) {
            initView();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = true;
    	// While hasCreated is false, Back goes to the double-press check and counts as handled.
    	// Otherwise it is logged as a close and the superclass supplies the result.
    	if(!hasCreated && KeyEvent.KEYCODE_BACK == keyCode) {
    		handleBackPress();
    	} else {
    		if(KeyEvent.KEYCODE_BACK == keyCode) {
                logCloseClick();
            }
    		ret = super.onKeyDown(keyCode, event);
    	}
    	return ret;
    }
    
    public void handleBackPress() {
		// lastBackPressTime starts at 0, so the first press always shows the tip. For example,
		// presses 1500 ms apart post the event, while presses 2500 ms apart show the tip again. A
		// press inside the window keeps the old timestamp.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			ToastUtil.show(getApplication(), getString(R.string.login_exit_tips));
			lastBackPressTime = System.currentTimeMillis();
		} else {
			// 发送强制关闭事件
			EventBus.getDefault().post(new ForceCloseEvent());
		}
	}
    
    private View createTipsView() {
        // This uses the to-be-open tips layout, inflated without a parent and with its checkBox
        // hidden before initContent attaches it.
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_dlg_set_night_pack_tobeopen_with_tips, null);
        view.findViewById(R.id.checkBox).setVisibility(View.GONE);
        return view;
    }

    private void initView() {
        Logger.info("NigthModeToBeOpenActivity", "methodName: initView info: start");
        // Shows the two-button bar, with "no" on the left and "yes" on the right, and keeps the
        // close button visible.
        dialogView.getSingleButtonBar().setVisibility(View.GONE);
        dialogView.getTwoButtonBar().setVisibility(View.VISIBLE);
        dialogView.getLeftButton().setText("我没有");
        dialogView.getRightButton().setText("我有");
        dialogView.getCloseButton().setVisibility(View.VISIBLE);
    }

}
