package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 简单对话框：标题、内容、取消/确定两个按钮
 */
public class SimpleDialog extends Dialog {

    private SimpleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private SimpleDialog dialog;
        private LinearLayout rootLayout;
        private TextView titleView;
        private LinearLayout contentLayout;
        private Button negativeButton;
        private Button positiveButton;

        public Builder(Context context) {
            dialog = new SimpleDialog(context);
            int padding = DensityUtil.dip2px(context, 16);

            rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setBackgroundColor(Color.WHITE);
            rootLayout.setPadding(padding, padding, padding, padding);

            titleView = new TextView(context);
            titleView.setId(android.R.id.title);
            titleView.setTextColor(Color.parseColor("#333333"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            rootLayout.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setPadding(0, padding, 0, padding);
            rootLayout.addView(contentLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            LinearLayout buttonLayout = new LinearLayout(context);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            negativeButton = new Button(context);
            negativeButton.setId(android.R.id.button2);
            negativeButton.setVisibility(View.GONE);
            positiveButton = new Button(context);
            positiveButton.setId(android.R.id.button1);
            positiveButton.setVisibility(View.GONE);
            buttonLayout.addView(negativeButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            buttonLayout.addView(positiveButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            rootLayout.addView(buttonLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            dialog.setContentView(rootLayout);
        }

        public Builder setTitle(String title) {
            titleView.setText(title);
            return this;
        }

        public Builder setContentView(View view, int height) {
            contentLayout.removeAllViews();
            contentLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setCancelable(boolean cancelable, boolean canceledOnTouchOutside) {
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            bindButton(negativeButton, text, listener);
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            bindButton(positiveButton, text, listener);
            return this;
        }

        /**
         * 没有监听的按钮点击后关闭对话框
         */
        private void bindButton(Button button, String text, final View.OnClickListener listener) {
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }

        public Builder setGravity(int gravity, int x, int y) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = gravity;
            params.x = x;
            params.y = y;
            window.setAttributes(params);
            return this;
        }

        public void show() {
            dialog.show();
        }

        public boolean isShowing() {
            return dialog.isShowing();
        }

        public void dismiss() {
            dialog.dismiss();
        }
    }
}
