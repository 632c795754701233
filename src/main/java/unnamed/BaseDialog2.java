package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.iflytek.mobi.ui.view.DialogView;

/**
 * Base of the app's in-window dialogs: a title-less Dialog framed by DialogView. onCreate builds
 * the frame, then runs the subclass's content hook (initContent, setView, initView or initViews,
 * each of which sets the frame as content view) and then its listener hooks (bindEvents,
 * bindListeners, initListener or initListeners) and onLoad. Subclasses name the frame layout,
 * dialogLayout or mDialogView, and the context context or mContext.
 */
public abstract class BaseDialog2 extends Dialog implements View.OnClickListener {
    protected Context context;
    protected Context mContext;
    protected Layout layout;
    protected Layout dialogLayout;
    protected Layout mDialogView;

    public BaseDialog2(Context context) {
        super(context);
        this.context = context;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(AppResources.DrawableIds.dialog_background);
        layout = new Layout(context);
        dialogLayout = layout;
        mDialogView = layout;
        initContent();
        setView();
        initView();
        initViews();
        bindEvents();
        bindListeners();
        initListener();
        initListeners();
        onLoad();
    }

    protected void initContent() {
    }

    protected void setView() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void bindEvents() {
    }

    protected void bindListeners() {
    }

    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void onLoad() {
    }

    /** DialogView with the content area and the foot bar (buttons) exposed. */
    public static class Layout extends DialogView {
        public Layout(Context context) {
            super(context);
        }

        public LinearLayout getContentLayout() {
            return contentLayout;
        }

        public LinearLayout getFootBar() {
            return bottomLayout;
        }
    }
}
