/*
 * Base screen that loads a list in the background and switches between loading, failure,
 * no-network, empty and list views. refresh() checks the network, shows the loading view, calls
 * the subclass's fetchData() and arms a 5-second timeout as handler message 1. The subclass
 * answers through showLoadResult(); if loadStatus is still LOADING when the timeout fires,
 * showLoadFail() takes over. Each state view is a ViewStub inflated on first use and afterwards
 * only shown or hidden, and both retry buttons call refresh() again.
 */
package com.iflytek.suggest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ListView;

import com.iflytek.mobiflow.LogoffFeatureActivity;
import com.iflytek.mobiflow.R;

import unnamed.NetworkUtil;
import unnamed.ToastUtil;

public abstract class LoadActivity extends LogoffFeatureActivity {
	/**
	 * Subclasses may replace this via setHandler(); any replacement must still handle message 1,
	 * or load timeouts stop firing.
	 */
	protected Handler handler;

	public enum LoadStatus {
		INIT, 
		NET_DISABLE, 
		LOADING, 
		LOAD_SUCC, 
		LOAD_FAIL
	};

	private static int loadTimeoutMs = 5000;

	public LoadStatus loadStatus = LoadStatus.INIT;
	
	/** 内容部分 */
	public ListView listView;

	/** loading部分 */
	public View loadingView;

	/** 错误部分 */
	protected View emptyView, failView, netErrorView;

	public boolean isLoading() {
		return loadStatus == LoadStatus.LOADING;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	protected View.OnClickListener retryListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new LoadTimeoutHandler();

		retryListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		};
	}

	final class LoadTimeoutHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				onLoadTimeout();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token drops every pending message, so a timeout cannot reach a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
	}

	protected abstract void fetchData();

	public void refresh() {
		if (NetworkUtil.getInstance(this).isNetworkAvailable()) {
			showLoading();
			fetchData();

			// Clears the previous timeout so the 5 s count starts from this call: with refreshes
			// at 0 s and 3 s, the old message would otherwise fail the second load at 5 s, only 2
			// s in.
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, loadTimeoutMs);
		}else if(loadStatus==LoadStatus.NET_DISABLE){
            ToastUtil.show(this, "呃，网络不给力，检查下网络吧");
		}else {
			showNetError();
		}
	}

	public void showNetError() {
		loadStatus = LoadStatus.NET_DISABLE;
		if (netErrorView == null) {
			// A ViewStub can be inflated only once, hence the null check and the cached view.
			ViewStub vs = (ViewStub) findViewById(R.id.vs_load_net_sid);
			netErrorView = vs.inflate();
			ImageButton btnRefreshNonet = (ImageButton) findViewById(R.id.nonet_refresh_btn);
			btnRefreshNonet.setOnClickListener(retryListener);
		}
		netErrorView.setVisibility(View.VISIBLE);
	}

	protected void showLoading() {
		loadStatus = LoadStatus.LOADING;
		if (loadingView == null) {
			ViewStub vs = (ViewStub) findViewById(R.id.vs_load_loading);
			loadingView = vs.inflate();
		}
		loadingView.setVisibility(View.VISIBLE);
		if (netErrorView != null)
			netErrorView.setVisibility(View.GONE);
		if (failView != null)
			failView.setVisibility(View.GONE);
	}

	public void showLoadFail() {
		loadStatus = LoadStatus.LOAD_FAIL;
		if (failView == null) {
			ViewStub vs = (ViewStub) findViewById(R.id.vs_load_fail);
			failView = vs.inflate();
		
			ImageButton btnRefreshFail = (ImageButton)findViewById(R.id.fail_refresh_btn);
			btnRefreshFail.setOnClickListener(retryListener);
		}
		failView.setVisibility(View.VISIBLE);
		// Assumes showLoading() ran first; onLoadTimeout calls this only while LOADING, by which
		// point loadingView has been inflated.
		loadingView.setVisibility(View.GONE);
	}
	public void showLoadResult(boolean hasContent){
		loadStatus = LoadStatus.LOAD_SUCC;
		if(hasContent){
			// Subclasses call this only while isLoading(), so loadingView already exists here.
			if(listView==null){
				ViewStub vs =(ViewStub)findViewById(R.id.vs_load_success);
				listView = (ListView)vs.inflate().findViewById(R.id.load_succ_list_view);
			}
			listView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			if(emptyView!=null){
				emptyView.setVisibility(View.GONE);
			}
		}else{
			if(emptyView==null){
				ViewStub vs = (ViewStub)findViewById(R.id.vs_load_success_no_content);
				emptyView = vs.inflate();
			}
			emptyView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			if(listView!=null){
				listView.setVisibility(View.GONE);
			}
			
		}
	}
	protected void onLoadTimeout() {
		if (loadStatus == LoadStatus.LOADING) {
			showLoadFail();
		}
	}
}
