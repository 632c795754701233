package com.iflytek.mobiflow.business.versionupdate;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iflytek.mobi.ui.activity.BaseDialog;
import com.iflytek.mobiflow.base.blc.operation.entities.UpdateInfo;
import com.iflytek.mobiflow.base.blc.operation.entities.UpdateType;

import unnamed.Logger;
import unnamed.ToastUtil;
import unnamed.VersionUpdater;

/**
 * 版本更新对话框。extra launch_type 为 1 时（自动检测后弹出）直接显示已取得的新版本，否则先检测一次。
 * 有新版本时可下载（系统下载管理）或关闭，强制更新时只能下载。
 */
public class UpdateDialog extends BaseDialog implements VersionUpdater.UpdateCallback {

    private TextView messageView;
    private UpdateInfo updateInfo;

    @Override
    protected void initContent() {
        setContentView(dialogView);
        messageView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, 0, padding, padding);
        dialogView.getContentLayout().addView(messageView);

        if (getIntent().getIntExtra("launch_type", 0) == 1) {
            showUpdateInfo(VersionUpdater.getInstance(getApplicationContext()).getUpdateInfo());
        } else {
            dialogView.getTitleView().setText("检查更新");
            messageView.setText("正在检查新版本…");
            dialogView.getSingleButtonBar().setVisibility(View.GONE);
            dialogView.getDoubleButtonBar().setVisibility(View.GONE);
            VersionUpdater.getInstance(getApplicationContext()).checkVersion(0, this, false);
        }
    }

    @Override
    protected void bindEvents() {
        dialogView.getSingleButton().setOnClickListener(this);
        dialogView.getCancelButton().setOnClickListener(this);
        dialogView.getConfirmButton().setOnClickListener(this);
    }

    @Override
    public void onUpdateFound(UpdateInfo info) {
        if (!isFinishing()) {
            showUpdateInfo(info);
        }
    }

    @Override
    public void onCheckFailed(int errorCode) {
        if (!isFinishing()) {
            dialogView.getTitleView().setText("检查更新");
            messageView.setText("检查更新失败，请稍后再试");
            showSingleButton();
        }
    }

    private void showUpdateInfo(UpdateInfo info) {
        updateInfo = info;
        if (info == null || info.getUpdateType() == null || info.getUpdateType() == UpdateType.NoNeed
                || TextUtils.isEmpty(info.getDownloadUrl())) {
            dialogView.getTitleView().setText("检查更新");
            messageView.setText("当前已是最新版本");
            showSingleButton();
            return;
        }
        dialogView.getTitleView().setText("发现新版本 " + (info.getUpdateVersion() == null ? "" : info.getUpdateVersion()));
        String text = info.getUpdateDetail() != null ? info.getUpdateDetail() : info.getUpdateInfo();
        messageView.setText(text == null ? "" : text);
        dialogView.getSingleButtonBar().setVisibility(View.GONE);
        dialogView.getDoubleButtonBar().setVisibility(View.VISIBLE);
        dialogView.getCancelButton().setText("以后再说");
        dialogView.getCancelButton().setVisibility(info.getUpdateType() == UpdateType.Force ? View.GONE : View.VISIBLE);
        dialogView.getConfirmButton().setText("立即下载");
    }

    private void showSingleButton() {
        dialogView.getDoubleButtonBar().setVisibility(View.GONE);
        dialogView.getSingleButtonBar().setVisibility(View.VISIBLE);
        dialogView.getSingleButton().setText("确定");
    }

    @Override
    public void onClick(View v) {
        if (v == dialogView.getConfirmButton()) {
            download();
            finish();
        } else if (v == dialogView.getCancelButton() || v == dialogView.getSingleButton()) {
            finish();
        }
    }

    private void download() {
        if (updateInfo == null || TextUtils.isEmpty(updateInfo.getDownloadUrl())) {
            return;
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateInfo.getDownloadUrl()));
            request.setTitle("流量管家 " + (updateInfo.getUpdateVersion() == null ? "" : updateInfo.getUpdateVersion()));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
            ToastUtil.show(this, "开始下载新版本");
        } catch (Exception e) {
            Logger.error("UpdateDialog", "download", e);
            ToastUtil.show(this, "下载失败，请稍后再试");
        }
    }
}
