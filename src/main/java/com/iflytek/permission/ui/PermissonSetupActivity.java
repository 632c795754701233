package com.iflytek.permission.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.mobi.ui.activity.BaseActivity;
import com.iflytek.mobiflow.R;
import com.iflytek.permission.data.Permission;

import unnamed.DensityUtil;
import unnamed.Logger;

/**
 * 权限设置引导：说明在哪个安全软件中为本应用开启权限，并打开该软件
 */
public class PermissonSetupActivity extends BaseActivity {

    private static final String INTENT_EXTRA_PERMISSION = "INTENT_EXTRA_PERMISSION";

    private Permission permission;

    public static void start(final Context context, final Permission permission) {
        Intent intent = new Intent(context, PermissonSetupActivity.class);
        intent.putExtra(INTENT_EXTRA_PERMISSION, permission);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLogoffEnabled(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        permission = (Permission) getIntent().getSerializableExtra(INTENT_EXTRA_PERMISSION);
        if (permission == null || permission.getPermissionApp() == null) {
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        int padding = DensityUtil.dip2px(this, 24);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(this);
        titleView.setText(R.string.permission_setup_activity_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(Color.parseColor("#333333"));
        rootLayout.addView(titleView);

        String appName = permission.getPermissionApp().getAppName();
        TextView tipView = new TextView(this);
        tipView.setId(android.R.id.message);
        tipView.setText("请打开" + appName + "，在权限管理中找到" + getString(R.string.app_name) + "，将各项权限设为允许。");
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tipView.setTextColor(Color.parseColor("#777777"));
        tipView.setPadding(0, padding, 0, padding);
        rootLayout.addView(tipView);

        Button openButton = new Button(this);
        openButton.setId(android.R.id.button1);
        openButton.setText("打开" + appName);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSecurityApp();
            }
        });
        rootLayout.addView(openButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(rootLayout);
    }

    /**
     * 打开安全软件，打不开时打开本应用的系统设置页
     */
    private void openSecurityApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(permission.getPermissionApp().getPackageName());
        if (intent == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn("PermissonSetupActivity", "openSecurityApp " + e.toString());
        }
    }
}
