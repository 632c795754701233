/*
 * Manages a floating overlay prompt, keeping all state in static fields so that at most one prompt
 * is attached to the window manager at a time. The public show methods remove any current prompt,
 * store the CommonWifi, and call showPrompt. showPrompt builds the open-Wi-Fi view (type 1) or the
 * interruption view (type 2), sizes the window from the inflated layout and adds it. Each button
 * removes the prompt with a statistics reason and then acts. The static handler, bound to the
 * Looper of the thread that first loads the class, removes the prompt with reason "auto" when it
 * gets message 0.
 */
package com.iflytek.mobiflow.safe.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.MainApp;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.safe.commwifiNotifySdk.entities.CommonWifi;

import unnamed.Logger;
import unnamed.SettingsManager;
import unnamed.StatisticsReporter;
import unnamed.StringUtil2;
import unnamed.WifiApShareHandler;
import unnamed.WifiSwitcher;

/**
 * 打开wifi、关闭wifi、wifi异常中断 提示窗口管理类
 */
public class CommonWifiPromptManager extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Copied from the inflated view's layout params in the constructor and used as the window
	 * size.
	 */
	public static int promptWidth;
	public static int promptHeight;
	/**
	 * Static view references are overwritten by each new instance, so they point at the most
	 * recently built prompt.
	 */
	private static Button openWifiButton;
	private static Button closeWifiButton;
	private static ImageView closeImage;
	private static TextView messageText; // 显示文案
	private static WindowManager.LayoutParams layoutParams;

	private static WindowManager windowManager;
	private static CommonWifi wifi;
	private static Context appContext = MainApp.getApp();
	private static CommonWifiPromptManager instance = null;
	/**
	 * Still holds the last shown type after removal; removePromptAndReport uses it to pick the
	 * event id.
	 */
	private static int promptType = 0; // 0-未初始化；1-打开wifi；2-wifi中断
	/**
	 * 处理延时删除窗口消息
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Logger.info("CommonWifiPromptManager", "延时删除常用wifi提示窗");
				// Clears any other queued 0 messages so the prompt is not removed again.
				handler.removeMessages(0);
				removePromptAndReport(DKeyValue.KEY_FT12003_OVER.auto.toString());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only types 1 and 2 inflate a layout, and the close image lookup after the branch needs one
	 * of them.
	 */
	private CommonWifiPromptManager(int type) {
		super(appContext);

		View viewToEffect = null;
		if (type == 1) {
			//打开wifi提示窗
			LayoutInflater.from(appContext).inflate(R.layout.common_wifi_prompt, this);
			viewToEffect = findViewById(R.id.id_common_wifi);
			openWifiButton = (Button) findViewById(R.id.id_open_wifi_btn);
			openWifiButton.setOnClickListener(this);
			findViewById(R.id.id_open_wifisafe_page_btn).setOnClickListener(this);
			
			messageText = (TextView) findViewById(R.id.id_message_tv);
			TextView wifiNameTv = (TextView) findViewById(R.id.id_message_wifiname_tv);
			// Reads the static wifi field, so the show methods set it before the constructor runs.
			wifiNameTv.setText(getDisplayWifiName());
		} else if (type == 2) {
			//wifi中断提示窗
			LayoutInflater.from(appContext).inflate(
					R.layout.common_wifi_interrupt_prompt, this);
			viewToEffect = findViewById(R.id.id_common_wifi);
			closeWifiButton = (Button) findViewById(R.id.id_close_wifi_btn);
			closeWifiButton.setOnClickListener(this);
		}
		closeImage = (ImageView) findViewById(R.id.id_close_img);
		closeImage.setOnClickListener(this);

		if (viewToEffect != null) {
			// These are the layout's declared values, which may be pixel sizes or the MATCH_PARENT
			// and WRAP_CONTENT constants; they are passed straight into the window params.
			promptWidth = viewToEffect.getLayoutParams().width;
			promptHeight = viewToEffect.getLayoutParams().height;
		}
	}
	
	/**
	 * 显示wifi名称处理 
	 * 长度 <= 10 原样显示
	 * 长度 > 10 截取前10个，后面加...
	 */
	private String getDisplayWifiName() {
		String wifiNameText = ""; // 显示wifi名称
		// When wifi is set, its mWifiName must be non-null for the equals check below.
		if (wifi == null) {
			wifiNameText = "";
		} else {
			wifiNameText = wifi.mWifiName;
			if (!wifiNameText.equals("")) {
				int length = StringUtil2.byteLength(wifiNameText);
				// Measured and cut with StringUtil2's byte-based helpers; a name whose byteLength
				// is 12 becomes substringByBytes(name, 0, 10) followed by "...".
				if (length > 10) {
					String resultString = StringUtil2.substringByBytes(
							wifiNameText, 0, 10);
					wifiNameText = resultString + "...";
				}
			}
		}
		
		return wifiNameText;
	}

	/**
	 * 显示打开wifi提示窗
	 * 
	 * @param geofenceWifi
	 */
	public static void showOpenWifiPrompt(CommonWifi geofenceWifi) {
		Logger.info("CommonWifiPromptManager", "执行打开wifi提醒");
		if (isShowing()) {
			// Removing first makes showPrompt build a fresh view; this removal sends no report.
			removePrompt();
		}
		wifi = geofenceWifi;
		showPrompt(1);
	}

	/**
	 * 显示wifi异常中断提示窗
	 * 
	 * @param geofenceWifi
	 */
	public static void showInterruptPrompt(CommonWifi geofenceWifi) {
		Logger.info("CommonWifiPromptManager", "执行wifi异常中断提醒");
		if (isShowing()) {
			removePrompt();
		}
		wifi = geofenceWifi;
		showPrompt(2);
	}

	/**
	 * 展示所有提示窗口
	 * 
	 * @param type
	 */
	private static void showPrompt(int type) {
		promptType = type;
		// promptType is set before this check. The public show methods remove any prompt first, so
		// this branch builds a new view on every call they make.
		if (instance == null) {
			instance = new CommonWifiPromptManager(promptType);
			if (layoutParams == null) {
				// Created once and reused for every later prompt.
				layoutParams = new WindowManager.LayoutParams();
			}
			// System-level window, so the prompt appears over whatever app is in front.
			// From API 26 an app's overlay window must be TYPE_APPLICATION_OVERLAY.
			layoutParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;// 系统窗口类型
			layoutParams.format = PixelFormat.RGBA_8888;
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 不可聚焦,背景可触控
			// Pinned to the top-left corner at offset 0,0; the size comes from the inflated
			// layout.
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			layoutParams.x = 0;
			layoutParams.y = 0;
			layoutParams.width = promptWidth;
			layoutParams.height = promptHeight;
			instance.applyLayoutParams(layoutParams);
			getWindowManager(appContext).addView(instance, layoutParams);
		}
	}

	/**
	 * 窗体删除操作，report接口
	 * @param overType
	 */
	public static void removePromptAndReport(String overType){
		if (instance != null) {
			// The null check makes repeated calls harmless, so a later handler message or click
			// reports at most once per shown prompt.
			getWindowManager(appContext).removeView(instance);
			instance = null;
			// overType must be non-null. An empty value removes the prompt without reporting;
			// otherwise type 1 reports FT12003 and type 2 reports FT12009.
			if (!overType.equals("")) {
				// 统计接口
				if (promptType == 1) {
					StatisticsReporter.report(appContext,
							"FT12003",
							"d_over", overType);
				} else if (promptType == 2) {
					StatisticsReporter.report(appContext,
							"FT12009",
							"d_over", overType);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (R.id.id_open_wifisafe_page_btn == vid) { // 点击跳转wifi安全页面
			removePromptAndReport(DKeyValue.KEY_FT12003_OVER.more.toString());

			Intent itIntent = new Intent();
			// NEW_TASK is needed because the start comes from the application context rather than
			// an activity.
			itIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			itIntent.setClass(appContext, CommonWifiActivity.class);
			itIntent.putExtra("FlowSafe", true);
			appContext.startActivity(itIntent);
		} else if (R.id.id_open_wifi_btn == vid) { // 点击打开wifi按钮
			removePromptAndReport(DKeyValue.KEY_FT12003_OVER.open_wifi.toString());

			// While sharing is active, this stops the share and records
			// B_SET_AP_SHARE_USER_WIFI_STATE as true instead of calling WifiSwitcher.
			if (WifiApShareHandler.getInstance(appContext).isSharing()) {
				WifiApShareHandler.getInstance(appContext).stopShare();
				// 设置存储“B_SET_AP_SHARE_USER_WIFI_STATE”记录用户是wifi打开状态
				SettingsManager.getInstance().putBoolean(
						"B_SET_AP_SHARE_USER_WIFI_STATE",
						true);
			} else {
				WifiSwitcher wifiSwitcher = new WifiSwitcher(appContext);
				wifiSwitcher.setWifiEnabled(true);
			}

		} else if (R.id.id_close_wifi_btn == vid) { // 点击关闭wifi按钮
			// The reason comes from the FT12003 enum, while the event id is still chosen from
			// promptType, which is FT12009 for this interruption prompt.
			removePromptAndReport(DKeyValue.KEY_FT12003_OVER.close_wifi.toString());

			WifiSwitcher wifiSwitcher = new WifiSwitcher(appContext);
			wifiSwitcher.setWifiEnabled(false); // 关闭wifi
		} else if (R.id.id_close_img == vid) {
			removePromptAndReport(DKeyValue.KEY_FT12003_OVER.close_popup.toString());
		}

	}

	/**
	 * 删除提示窗
	 */
	public static void removePrompt() {
		// Removes the prompt without any statistics report.
		if (instance != null) {
			getWindowManager(appContext).removeView(instance);
			instance = null;
		}
	}

	/**
	 * 返回WindowManager 获得窗口管理器的单例对象
	 */
	private static WindowManager getWindowManager(Context context) {
		// Cached on first use; every caller in this class passes appContext.
		if (windowManager == null) {
			// 得到系统级服务窗口服务变量,就是在这个窗口里显示所有的提示窗口
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}

	public static boolean isShowing() {
		return instance != null;
	}

	public void applyLayoutParams(WindowManager.LayoutParams lp) {
		// Replaces the static params object shared by all instances.
		layoutParams = lp;
	}
}
