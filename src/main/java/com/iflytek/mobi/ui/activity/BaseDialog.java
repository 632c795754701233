package com.iflytek.mobi.ui.activity;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View.OnClickListener;
import android.view.Window;

import com.iflytek.guardstationlib.umeng.UmengActivity;
import com.iflytek.mobi.ui.view.DialogView;

import unnamed.AppResources;
import unnamed.Logger;

/**
 * Subclasses build their content into dialogView in initContent and attach listeners in
 * bindEvents. Both run only while isEnabled() is true, and nothing here sets it false.
 */
public abstract class BaseDialog extends UmengActivity implements OnClickListener {

    private boolean enabled = true;

    protected final boolean isEnabled() {
        return enabled;
    }

    public DialogView dialogView;

    protected abstract void initContent();

    protected abstract void bindEvents();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Logger.d("BaseDialog", "------------->> onCreate()");

        if (isEnabled()) {
            // Android requires requestWindowFeature before any setContentView, so this must stay
            // ahead of initContent.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(getResources().getDrawable(AppResources.DrawableIds.dialog_background));
            getWindow().setFormat(PixelFormat.RGBA_8888);
            dialogView = new DialogView(this);

            initContent();
            bindEvents();
        }
    }
}
