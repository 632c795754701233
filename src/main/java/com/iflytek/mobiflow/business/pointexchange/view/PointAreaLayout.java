/*
 * Entry banner for the points module in the account center. The constructor inflates the banner
 * into this layout and listens for clicks on it. A click first reports event FT14002 with d_btn
 * set to creditsrecord, then opens PointCenterActivity with the context the layout was built with.
 */
package com.iflytek.mobiflow.business.pointexchange.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.R;

import unnamed.StatisticsReporter;

/**
 * <p>
 * 积分模块在个人中心的入口布局
 * </p>
 * 
 */
public class PointAreaLayout extends LinearLayout implements
		View.OnClickListener {

	private final Context context;

	public PointAreaLayout(Context context) {
		super(context);
		this.context = context;
		// attachToRoot is true, so the inflated views become children of this layout and root is
		// this layout itself.
		View root = LayoutInflater.from(context).inflate(
				R.layout.account_manager_page_banner_layout, this, true);
		View bannerView = root.findViewById(R.id.id_account_mananger_page_banner_layout);
		bannerView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_account_mananger_page_banner_layout:
				// 埋点-进入我的积分页面
				reportBannerClick(DKeyValue.KEY_FT14002_ACCOUNT_CENTER_CLICK_D_BTN.creditsrecord);
				launchActivity(PointCenterActivity.class);
				break;

			default:
				break;
		}
	}
	
	/**
	 * <p>我的积分控件点击</p>
	 * <p>埋点编号：FT14002</p>
	 * <p>参数：</p>
	 * d_btn	控件按钮
	 * @param btnName
	 */
	private void reportBannerClick(DKeyValue.KEY_FT14002_ACCOUNT_CENTER_CLICK_D_BTN btnName){
		// The button enum's toString() is sent as the value of the d_btn parameter.
		StatisticsReporter.report(context, "FT14002", "d_btn", btnName.toString());
	}
	

	private void launchActivity(Class<?> clazz) {
		Intent intent = new Intent(context, clazz);
		context.startActivity(intent);
	}
}
