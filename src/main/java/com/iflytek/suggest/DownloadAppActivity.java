/*
 * Lists the apps of one recommendation category and starts their downloads. onCreate reads
 * class_id and class_name from the intent and calls LoadActivity's refresh(), whose fetchData()
 * asks RecommendLoader for that category. The list arrives as an AppListEvent on the main thread
 * and is wrapped in an AppRecommendAdapter. That adapter's install button reports the click and
 * hands the app to DownloadAppHelper. onStart re-marks which apps are installed, and
 * downloadCallback redraws the list when a download's state changes.
 */
package com.iflytek.suggest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.iflytek.mobiflow.R;
import com.iflytek.notification.service.FlowSingleBlackNotificationBuilder;

import java.util.ArrayList;

import unnamed.AppInfo;
import unnamed.AppListEvent;
import unnamed.AppRecommendAdapter;
import unnamed.DownloadAppCallback;
import unnamed.DownloadAppHelper;
import unnamed.ActivityChecker;
import de.greenrobot.event.EventBus;
import unnamed.Logger;
import unnamed.NetworkUtil;
import unnamed.RecommendLoader;
import unnamed.StatisticsReporter;
import unnamed.ToastUtil;

public class DownloadAppActivity extends LoadActivity implements
		View.OnClickListener {
	private static String TAG = "DownloadAppActivity";
	/** 分类ID */
	private int classId;
	private String className;
	/** 分类应用列表 */
	private ArrayList<AppInfo> appInfos;
	/** 应用名列表 */
	private ArrayList<String> appNames = new ArrayList<String>();
	private AppRecommendAdapter adapter;
	private ImageButton refreshButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView(), since Android rejects window features once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		EventBus.getDefault().register(this);
		Intent intent = this.getIntent();
        // Bundle.getInt yields 0 if class_id is missing; SuggestActivity puts both keys when it
        // opens this screen.
        classId = intent.getExtras().getInt("class_id");
        className = intent.getExtras().getString("class_name");
		setContentView(R.layout.download_app);
        // Comes after setContentView() because the loading and result views are ViewStubs looked
        // up in this layout.
        refresh();

		findViewById(R.id.download_app_title_refresh_btn)
				.setOnClickListener(this);
		findViewById(R.id.flow_suggst_title_return_btn).setOnClickListener(this);

		TextView classNameTextView = (TextView) findViewById(R.id.tv_title);
		classNameTextView.setText(className);
		refreshButton =(ImageButton)findViewById(R.id.download_app_title_refresh_btn);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Before the first list arrives this only logs a warning; on later starts it refreshes the
		// installed flags.
		refreshInstalledState();
	}

	public void onEventMainThread(AppListEvent data) {
		// Only a pending load is served: once the timeout has set LOAD_FAIL, or a result has
		// already been shown, a late event is dropped.
		if (isLoading()) {
			appInfos = data.getAppList();
			// A null list shows the empty view, not the failure view.
			if (appInfos == null) {
				showLoadResult(false);
			} else {
				showLoadResult(true);
				appNames.clear();
				for (AppInfo info : appInfos) {
					appNames.add(info.getName());
				}
				adapter = new AppRecommendAdapter(this,
						new AppRecommendAdapter.InstallClickListener() {
							@Override
							public void onInstallClick(Button button, AppInfo info) {
								// Checked on each click, so a list loaded online still refuses
								// downloads once the network drops.
								if (!NetworkUtil.getInstance(DownloadAppActivity.this).isNetworkAvailable()) {
									ToastUtil
									.show(DownloadAppActivity.this, "呃，网络不给力，检查下网络吧");
								} else {
									StatisticsReporter.reportEvent(DownloadAppActivity.this,
											"FT05003", "d_cat", className);
									StatisticsReporter.reportEvent(DownloadAppActivity.this,
											"FT05003", "d_app",
											info.getName());
									DownloadAppHelper.getInstance(
											DownloadAppActivity.this).loadTask();
									if(classId==510){
										DownloadAppHelper.getInstance(DownloadAppActivity.this).saveTask();
									}
									DownloadAppHelper.getInstance(
											DownloadAppActivity.this).startDownload(info, downloadCallback,FlowSingleBlackNotificationBuilder.CallBackType.DOWNLOADACTIVITY,className,classId);
								}
							}
						},null, true);
				
				adapter.setAppList(appInfos);
				listView.setAdapter(adapter);

				loadingView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Needs both a loaded list and its adapter, and the adapter exists only after a non-null
	 * AppListEvent.
	 */
	private void refreshInstalledState() {
		if (appInfos == null) {
			Logger.warn(TAG, "应用列表为空");
		} else if (adapter == null) {
			Logger.warn(TAG, "推荐应用列表适配器尚未初始化");
		} else {
			ArrayList<String> allAppPackageNames = ActivityChecker
					.getInstalledPackageNames(this);
			appInfos = markInstalledApps(appInfos,
					allAppPackageNames);
			adapter.setAppList(appInfos);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 标注已安装应用
	 */
	private ArrayList<AppInfo> markInstalledApps(
			ArrayList<AppInfo> datas,
			ArrayList<String> allAppPackageNames) {
		Logger.debug(TAG, "setInstalledAppInfo");
		ArrayList<AppInfo> resultInfos = null;
		boolean bInstalled = false;
		if (datas == null) {
		} else {
			resultInfos = new ArrayList<AppInfo>();
			// Matches by exact package name: with installed names [a, b], an app with package b is
			// marked installed and one with package c is not. The same AppInfo objects are flagged
			// and collected, in order, into a new list; null input returns null.
			for (AppInfo data : datas) {
				bInstalled = allAppPackageNames.contains(data.getPackageName());
				data.setInstalled(bInstalled);
				resultInfos.add(data);
			}
		}
		return resultInfos;
	}

	private DownloadAppCallback downloadCallback = new DownloadAppCallback() {

		@Override
		public void onStateChanged() {
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flow_suggst_title_return_btn:
			finish();
			break;
		case R.id.download_app_title_refresh_btn:
			refresh();
			break;

		}
	}

	@Override
	protected void fetchData() {
	    // Called from LoadActivity.refresh(), which also arms the load timeout; the answer comes
	    // back as an AppListEvent.
	    RecommendLoader.getInstance(this).requestAppList(classId);
	}
}
