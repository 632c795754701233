/*
 * Shows the same turn-off confirmation as NigthModeToBeCloseActivity, but at most once per
 * calendar month for each ubaKeyPrefix. On create, shouldShow reads the month last stored under
 * that key. If it equals the current year and month, the activity finishes; otherwise the current
 * month is saved in yyyy-MM form and the dialog shows. Confirming sets the night-mode switch to
 * false through NightModeBizHelper, while cancel and close only log and finish. Back-key handling,
 * the tips layout and the button texts follow the same rules as the non-monthly dialog.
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import de.greenrobot.event.EventBus;
import unnamed.Logger;
import unnamed.ToastUtil;
import unnamed.NightModeBizHelper;
import unnamed.NightModeStorage;

/**
 * 闲时流量提示以月为单位，若本月已有弹窗记录，则不再弹这个Activity。
 */
public class NigthModeToBeCloseDiffentActivity extends UBANightModeBaseActivity {
    private boolean hasCreated = false;
    private long lastBackPressTime = 0;
    /**
     * The stored text holds only year and month, so parsing it yields the first day of that month.
     * Only the year and month fields are ever compared.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("NigthModeToBeCloseActivity", "MethodName: onCreate info: start");
        super.onCreate(savedInstanceState);

        // finish() does not end onCreate, so the remaining steps still run for a dialog that is
        // going away.
        if (!shouldShow()) {
            finish();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	setFinishOnTouchOutside(hasCreated);
        }
        hasCreated = true;
        Logger.debug("NigthModeToBeCloseActivity", "MethodName: onCreate info: end");
    }

    /**
     * Returns false only when a parseable value is stored under ubaKeyPrefix and it falls in the
     * current year and month. A missing key or an unparseable value lets the dialog show. Each
     * true result also records the current month, so a second call in the same month returns
     * false.
     */
    private boolean shouldShow() {
        boolean shouldShow = true;
        if (NightModeStorage.contains(ubaKeyPrefix)) {
            Date lastShowDate = parseDate(ubaKeyPrefix);
            Date currentDate = new Date();
            // Date.getMonth is zero-based and getYear is offset, but both sides use the same
            // methods, so only equality matters. A value from the same month of the previous year
            // differs in getYear, and the dialog shows again.
            if (null != lastShowDate && null != currentDate && (currentDate.getYear() == lastShowDate.getYear()) && (currentDate.getMonth() == lastShowDate.getMonth())) {
                shouldShow = false;
            }
        }
        if (shouldShow) {
            // The month is written before the user answers, so dismissing the dialog without a
            // choice still counts as this month's showing.
            NightModeStorage.saveNotifyType(ubaKeyPrefix, dateFormat.format(new Date()));
        }
        return shouldShow;
    }

    /**
     * Returns null when the stored text does not parse as yyyy-MM, after logging the parse error,
     * and shouldShow then treats the key as not shown.
     */
    private Date parseDate(String key) {
        String date = NightModeStorage.getString(key);
        Date result = null;
        try {
            result = dateFormat.parse(date);
        } catch (ParseException e) {
            Logger.error("NigthModeToBeCloseActivity", e.getMessage());
        }
        return result;
    }

    @Override
    protected void initContent() {
        Logger.debug("NigthModeToBeCloseActivity", "MethodName: setView info: start");
        dialogView.getContentLayout().addView(createTipsView());
        dialogView.getTitleView().setText("温馨询问");
        setContentView(dialogView);
        initView();
        Logger.debug("NigthModeToBeCloseActivity", "MethodName: setView info: end");
    }

    @Override
    protected void bindEvents() {
        dialogView.getLeftButton().setOnClickListener(this);
        dialogView.getRightButton().setOnClickListener(this);
        dialogView.getCloseButton().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Logger.info("NigthModeToBeCloseActivity", "methodName: onClick info: [id = " + v.getId() + "]");
        int id = v.getId();
        if (R.id.dlg_foot_bar_left_btn == id) {
            logNoClick();
            finish();
        } else if (R.id.dlg_foot_bar_right_btn == id) {
            logYesClick();
            NightModeBizHelper.getInstance(this).setNightModeSwitch(false);
            ToastUtil.show(getApplicationContext(), "取消成功:无夜间闲时\n将为您24小时统计流量消耗");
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
    	// While hasCreated is false, Back goes to the double-press check and is consumed.
    	// Otherwise it is logged as a close and passed to the superclass.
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
		// The first press always shows the tip because lastBackPressTime starts at 0. For example,
		// a second press 1500 ms later posts the event, but one 2500 ms later shows the tip again.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			ToastUtil.show(getApplication(), getString(R.string.login_exit_tips));
			lastBackPressTime = System.currentTimeMillis();
		} else {
			// 发送强制关闭事件
			EventBus.getDefault().post(new ForceCloseEvent());
		}
	}
    
    private View createTipsView() {
        // The view is inflated without a parent, its checkBox is hidden, and it is appended to the
        // dialog's content layout.
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_dlg_set_night_pack_tobeclose_with_tips, null);
        view.findViewById(R.id.checkBox).setVisibility(View.GONE);
        return view;
    }

    private void initView() {
        Logger.info("NigthModeToBeCloseActivity", "methodName: initView info: start");
        // Uses the two-button bar, with cancel on the left and confirm on the right, and keeps the
        // close button visible.
        dialogView.getSingleButtonBar().setVisibility(View.GONE);
        dialogView.getTwoButtonBar().setVisibility(View.VISIBLE);
        dialogView.getLeftButton().setText("取消");
        dialogView.getRightButton().setText("确定");
        dialogView.getCloseButton().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
