/*
 * Shows the same "do you have a night package" dialog as NigthModeToBeOpenActivity, but at most
 * once per calendar month for each ubaKeyPrefix. Unlike that dialog, both answers set the
 * night-mode switch through NightModeBizHelper: no sets it false and yes sets it true with a
 * toast. On create, shouldShow compares the month stored under ubaKeyPrefix with the current one.
 * It either finishes the activity, or saves the current yyyy-MM month and lets the dialog show.
 * Back-key handling and button texts match the other dialogs here.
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

public class NigthModeToBeOpenDiffentActivity extends UBANightModeBaseActivity {
    private boolean hasCreated = false;
    private long lastBackPressTime = 0;
    /**
     * Only year and month are kept, so a parsed value is the first day of that month.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("NigthModeToBeOpenWithoutUpLoadActivity", "MethodName: onCreate info: start");
        super.onCreate(savedInstanceState);

        // finish() does not stop onCreate, so the steps below still run even when the dialog will
        // not show.
        if (!shouldShow()) {
            finish();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	setFinishOnTouchOutside(hasCreated);
        }
        hasCreated = true;
        Logger.debug("NigthModeToBeOpenWithoutUpLoadActivity", "MethodName: onCreate info: end");
    }

    /**
     * Returns false only when a parseable month is stored under ubaKeyPrefix and it equals the
     * current year and month. A missing key or an unparseable value returns true. Each true result
     * saves the current month, so a later call in the same month returns false.
     */
    private boolean shouldShow() {
        boolean shouldShow = true;
        if (NightModeStorage.contains(ubaKeyPrefix)) {
            Date lastShowDate = parseDate(ubaKeyPrefix);
            Date currentDate = new Date();
            // The same month in the previous year differs in getYear, so the dialog shows again.
            // Only equality of the two fields matters, not their offsets.
            if (null != lastShowDate && null != currentDate && (currentDate.getYear() == lastShowDate.getYear()) && (currentDate.getMonth() == lastShowDate.getMonth())) {
                shouldShow = false;
            }
        }
        if (shouldShow) {
            // The month is recorded before any answer, so closing the dialog still uses up this
            // month's showing.
            NightModeStorage.saveNotifyType(ubaKeyPrefix, dateFormat.format(new Date()));
        }
        return shouldShow;
    }

    /**
     * Returns null if the stored text does not parse as yyyy-MM, after logging the error, and
     * shouldShow then shows the dialog.
     */
    private Date parseDate(String key) {
        String date = NightModeStorage.getString(key);
        Date result = null;
        try {
            result = dateFormat.parse(date);
        } catch (ParseException e) {
            Logger.error("NigthModeToBeOpenWithoutUpLoadActivity", e.getMessage());
        }
        return result;
    }

    @Override
    protected void initContent() {
        Logger.debug("NigthModeToBeOpenWithoutUpLoadActivity", "MethodName: setView info: start");
        dialogView.getContentLayout().addView(createTipsView());
        dialogView.getTitleView().setText("温馨询问");
        setContentView(dialogView);
        initView();
        Logger.debug("NigthModeToBeOpenWithoutUpLoadActivity", "MethodName: setView info: end");
    }

    @Override
    protected void bindEvents() {
        dialogView.getLeftButton().setOnClickListener(this);
        dialogView.getRightButton().setOnClickListener(this);
        dialogView.getCloseButton().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Logger.info("NigthModeToBeOpenWithoutUpLoadActivity", "methodName: onClick info: [id = " + v.getId() + "]");
        int id = v.getId();
        if (R.id.dlg_foot_bar_left_btn == id) {
            logNoClick();
            // Here the "no" answer also writes the switch, setting it off, whereas the non-monthly
            // dialog leaves it alone.
            NightModeBizHelper.getInstance(this).setNightModeSwitch(false);
            finish();
        } else if (R.id.dlg_foot_bar_right_btn == id) {
            logYesClick();
            // The toast is shown before the switch is set to true; close only logs.
            ToastUtil.show(getApplicationContext(), "确认成功:有夜间闲时\n23:00~8:00将不统计流量消耗");
            NightModeBizHelper.getInstance(this).setNightModeSwitch(true);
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
    	// Otherwise it is logged as a close and handed to the superclass.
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
		// The first press always shows the tip because lastBackPressTime starts at 0. A second
		// press 1500 ms later posts the event, but one 2500 ms later shows the tip again.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			ToastUtil.show(getApplication(), getString(R.string.login_exit_tips));
			lastBackPressTime = System.currentTimeMillis();
		} else {
			// 发送强制关闭事件
			EventBus.getDefault().post(new ForceCloseEvent());
		}
	}
    
    private View createTipsView() {
        // The tips layout is inflated without a parent and its checkBox is hidden before it is
        // appended to the content layout.
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_dlg_set_night_pack_tobeopen_with_tips, null);
        view.findViewById(R.id.checkBox).setVisibility(View.GONE);
        return view;
    }

    private void initView() {
        Logger.info("NigthModeToBeOpenWithoutUpLoadActivity", "methodName: initView info: start");
        // Uses the two-button bar, with "no" on the left and "yes" on the right, plus the close
        // button.
        dialogView.getSingleButtonBar().setVisibility(View.GONE);
        dialogView.getTwoButtonBar().setVisibility(View.VISIBLE);
        dialogView.getLeftButton().setText("我没有");
        dialogView.getRightButton().setText("我有");
        dialogView.getCloseButton().setVisibility(View.VISIBLE);
    }
}
