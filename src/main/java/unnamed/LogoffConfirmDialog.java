/*
 * Shows a two-button dialog that confirms signing the user out. Both buttons finish the stored
 * foreground activity if it is still alive and then dismiss the dialog. Confirm also hides the
 * float window, cancels a notification, clears the account, posts LogoffEvent on the default
 * EventBus and calls handleAccountExit on WifiApShareHandler. initContent builds the view from
 * dialogLayout, hiding the single button and showing the two-button row.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.iflytek.mobiflow.R;

/***
 * @description 用户注销确认对话框
 */
public class LogoffConfirmDialog extends BaseDialog2 {

    /**
     * Static activity that either button finishes; both handlers first check that it is non-null
     * and not already finishing.
     */
    private static Activity foregroundActivity;

    private NotificationHelper2 notificationHelper;

    public LogoffConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside does not close the dialog, so the user has to pick one of the two
        // buttons.
        setCanceledOnTouchOutside(false);
        // Created after super.onCreate; logoffAndExit skips cancelling the notification while this
        // is still null.
        notificationHelper = new NotificationHelper2(context);
    }

    /**
     * 点击监听事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_foot_bar_left_btn: {
                // 取消按钮
                if ((foregroundActivity != null) && (foregroundActivity.isFinishing() == false)) {
                    foregroundActivity.finish();
                }
                dismiss();
                break;
            }

            case R.id.dlg_foot_bar_right_btn: {
                // 确认按钮
                if ((foregroundActivity != null) && (foregroundActivity.isFinishing() == false)) {
                    foregroundActivity.finish();
                }
                // LogoffEvent is posted only after logoffAndExit has hidden the float window and
                // called clearAccount, so subscribers run after those steps.
                logoffAndExit();
                EventBus.getDefault().post(new LogoffEvent());
                WifiApShareHandler.getInstance(context).handleAccountExit();
                dismiss();
                break;
            }
        }
    }

    /**
     * 初始化内容
     */
    @Override
    protected void initContent() {
        //设置标题
        dialogLayout.getTitleView().setText(R.string.logoff_confirm_title_text);

        setContentView(dialogLayout);

        TextView hintView = new TextView(context);
        hintView.setText(context.getResources().getText(R.string.logoff_confirm_hint_text));
        // Left and right padding both use the margin_left dimension and top and bottom both use
        // margin_top, so the hint gets the same inset on opposite sides.
        hintView.setPadding((int)context.getResources().getDimension(R.dimen.logoff_dialog_margin_left)
                , (int)context.getResources().getDimension(R.dimen.logoff_dialog_margin_top)
                , (int)context.getResources().getDimension(R.dimen.logoff_dialog_margin_left)
                , (int)context.getResources().getDimension(R.dimen.logoff_dialog_margin_top));
        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.logoff_dialog_hint_text_size));
        hintView.setTextColor(context.getResources().getColor(R.color.logoff_dialog_hint_text_color));
        dialogLayout.getContentLayout().addView(hintView);
        setupButtons();
    }

    /**
     * Needs no extra listeners here because setupButtons wires both buttons to onClick.
     */
    @Override
    protected void bindEvents() {

    }

    /**
     * 设置按钮
     */
    private void setupButtons() {
        //隐藏单个按钮
        dialogLayout.getSingleButton().setVisibility(View.GONE);

        //双按钮组
        dialogLayout.getButtonLayout().setVisibility(View.VISIBLE);

        dialogLayout.getRightButton().setText(R.string.logoff_confirm_dialog_comfirm_btn_text);
        dialogLayout.getRightButton().setOnClickListener(this);

        dialogLayout.getLeftButton().setText(R.string.logoff_confirm_dialog_cancel_btn_text);
        dialogLayout.getLeftButton().setOnClickListener(this);
    }

    /**
     * 用户注销
     */
    private void logoffAndExit() {
        //隐藏悬浮窗
        FloatWindowUtil.hideFloatWindow(context);

        //删除已有的通知
        if(notificationHelper != null) {
            notificationHelper.cancelById(1002);
        }

        //重置用户信息
        AccountSettingManager.getInstance().clearAccount();
    }

    /***
     * 登出后发送的事件
     */
    public static class LogoffEvent {
    }
}
