/*
 * Asks the user to confirm logging off, and offers two ways out. Both buttons close the statically
 * held currentActivity if it is still alive. They then run performLogoff, which hides the float
 * window, cancels notification 1002 and clears the account. Next they stop Wi-Fi AP sharing and
 * finish. One button also posts ForceCloseEvent so other pages close; the other opens the login
 * screen in a fresh task. Back is swallowed and outside taps are disabled, so only a button can
 * dismiss the dialog. initContent builds the hint text and wires both buttons to onClick.
 */
package com.iflytek.mobiflow.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.mobi.ui.activity.BaseDialog;
import com.iflytek.mobi.ui.activity.ForceCloseEvent;
import com.iflytek.mobiflow.R;

import unnamed.AccountSettingManager;
import de.greenrobot.event.EventBus;
import unnamed.FloatWindowUtil;
import unnamed.NotificationHelper2;
import unnamed.WifiApShareHandler;

/**
 * 确认注销提醒
 */
public class LogoffDialogActivity extends BaseDialog {
    /**
     * Created in onCreate; performLogoff uses it to cancel notification 1002 and null-checks it in
     * case a click arrives before it exists.
     */
    private NotificationHelper2 notificationHelper;
    /**
     * Static, so it is shared by every instance of this dialog; either button finishes it when it
     * is set and not already finishing.
     */
    private static Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setFinishOnTouchOutside exists only from API 11, so older platforms skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }
        notificationHelper = new NotificationHelper2(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consuming back keeps the user in the dialog until a button is pressed; every other
            // key falls through to default handling.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dlg_foot_bar_left_btn:
                // Runs before performLogoff and before the close broadcast, so this screen goes
                // away with the account still present.
                if (null != currentActivity && !currentActivity.isFinishing()) {
                    currentActivity.finish();
                }
                // 注销
                performLogoff();

                //结束所有页面
                EventBus.getDefault().post(new ForceCloseEvent());
                // Sharing is stopped after logoff and the broadcast, and finish comes last.
                WifiApShareHandler.getInstance(this).stopShare();
                finish();
                break;
            case R.id.dlg_foot_bar_right_btn:
                if (null != currentActivity && !currentActivity.isFinishing()) {
                    currentActivity.finish();
                }
                performLogoff();
                Intent intent = new Intent("com.iflytek.mobiflow.loginAction");
                // NEW_TASK with CLEAR_TASK starts the login screen in a new task and removes the
                // existing activities of that task; the extra marks the launch as coming from
                // logoff.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("From_Source",
                        "From_LOGOFF_VALUE");
                startActivity(intent);
                
                WifiApShareHandler.getInstance(this).stopShare();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initContent() {
        // setContentView must receive dialogView before the hint is added to its content layout.
        dialogView.getTitleView().setText(R.string.logoff_dialog_title);
        setContentView(dialogView);

        // 提示信息
        TextView mHint = new TextView(this);
        mHint.setText(getResources().getText(R.string.logoff_dialog_hint));
        // Uses the left margin for both horizontal sides and the top margin for both vertical
        // sides; getDimension returns pixels as float, so each value is truncated to int.
        mHint.setPadding(
                (int) getResources()
                        .getDimension(R.dimen.logoff_dialog_margin_left),
                (int) getResources()
                        .getDimension(R.dimen.logoff_dialog_margin_top),
                (int) getResources()
                        .getDimension(R.dimen.logoff_dialog_margin_left),
                (int) getResources().getDimension(R.dimen.logoff_dialog_margin_top));
        // COMPLEX_UNIT_PX because getDimension has already converted to pixels; the default sp
        // unit would scale the value a second time.
        mHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimension(R.dimen.logoff_dialog_hint_text_size));
        mHint.setTextColor(getResources().getColor(
                R.color.logoff_dialog_hint_text_color));
        dialogView.getContentLayout().addView(mHint);
        setupButtons();
    }

    @Override
    protected void bindEvents() {

    }


    private void setupButtons() {
        // Switches from the single-button bar to the two-button bar, whose buttons both route to
        // onClick.
        dialogView.getSingleButtonBar().setVisibility(View.GONE);
        dialogView.getDoubleButtonBar().setVisibility(View.VISIBLE);

        dialogView.getConfirmButton().setText(R.string.logoff_dialog_comfirm_btn_text);
        dialogView.getConfirmButton().setOnClickListener(this);

        dialogView.getCancelButton().setText(R.string.logoff_dialog_cancel_btn_text);
        dialogView.getCancelButton().setOnClickListener(this);
    }

    /**
     * 退出登录
     */
    private void performLogoff() {

        // Order is hide float window, cancel notification 1002, then clear the account.
        FloatWindowUtil.hideFloatWindow(getApplicationContext());
        if (null != notificationHelper) {
            notificationHelper.cancelById(1002);
        }
        AccountSettingManager.getInstance().clearAccount();
    }
}
