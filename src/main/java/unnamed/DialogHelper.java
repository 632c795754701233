package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.iflytek.mobi.ui.view.DialogView;

/**
 * 对话框工具
 */
public class DialogHelper {

    /**
     * 带标题、提示和左右两个按钮的确认框。按钮点击后先关闭对话框，再调用其监听器（可为 null）。
     */
    public static Dialog createConfirmDialog(Activity activity, String title, String message,
            String leftText, final View.OnClickListener leftListener,
            String rightText, final View.OnClickListener rightListener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogView dialogView = new DialogView(activity);
        dialogView.getTitleView().setText(title);
        android.widget.TextView messageView = new android.widget.TextView(activity);
        messageView.setText(message);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, 0, padding, padding);
        dialogView.getContentLayout().addView(messageView);
        dialogView.getSingleButtonBar().setVisibility(View.GONE);
        dialogView.getDoubleButtonBar().setVisibility(View.VISIBLE);
        dialogView.getCancelButton().setText(leftText);
        dialogView.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (leftListener != null) {
                    leftListener.onClick(v);
                }
            }
        });
        dialogView.getConfirmButton().setText(rightText);
        dialogView.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (rightListener != null) {
                    rightListener.onClick(v);
                }
            }
        });
        dialog.setContentView(dialogView);
        return dialog;
    }
}
