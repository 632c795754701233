/*
 * Manages a system overlay that shows used and remaining traffic, with three dismiss actions and a
 * link to QueryActivity. It also sends display and click statistics. updateTraffic shows the
 * float, increments a persisted show counter, and calls reportShow. reportShow buckets stored flow
 * data into a NotifyType and remembers it as lastLogType. A later button click reads that bucket
 * and resets it, so each click is reported against the most recent show. closeFloat removes the
 * view and nulls floatView, which lets the next showFloat build a fresh one.
 */
package com.iflytek.mobiflow.floatwindow.view;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.guardstationlib.uba.DKeyValue.KEY_FT08002_D_STATE;
import com.iflytek.guardstationlib.uba.DKeyValue.KEY_FT08002_D_STATE_ABS;
import com.iflytek.guardstationlib.uba.DKeyValue.KEY_FT09006_D_BTN;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.query.QueryActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FlowDisplayDataStore;
import unnamed.FlowFormatter;
import unnamed.FlowInfo;
import unnamed.FloatWindowView;
import unnamed.Logger;
import unnamed.SettingsManager;
import unnamed.StatisticsDataManager;
import unnamed.StatisticsReporter;

public class MobiFlowFloat implements OnClickListener, FloatWindowView {

	/**
	 * Used for the window service, inflation, starting QueryActivity and, through
	 * MobiFlowFloat.this, the activity service.
	 */
	private Context context;

	private WindowManager windowManager;
	private int[] screenCenter;
	private RelativeLayout floatView;
	private LayoutParams layoutParams;
	private TextView usedFlowText;
	private TextView leftFlowText;
	private Button doNotWorryButton;
	private Button nextTimeButton;
	private ImageButton closeButton;
	private TextView flowDetailText;


	// 上传统计日志
	private StatsReporter statsReporter;

	/**
	 * Buckets of remaining traffic divided by total traffic, reported as d_state; no_data covers
	 * invalid data and a negative ratio.
	 */
	enum NotifyType {
		P_OVER_100, // 套餐流量百分比 > 100 %
		P_80_100, // 100 % >= 套餐流量百分比 >= 80 %
		P_20_80, // 80 % > 套餐流量百分比 >= 20 %
		P_0_20, // 20 % > 套餐流量百分比 >= 0 %
		no_data
		// 未初始化变量
	}


	private Handler handler = new Handler();


	public MobiFlowFloat(Context ctx) {
		this.context = ctx;
		this.statsReporter = new StatsReporter(ctx);
	}



	public void showFloat(float leftFlow, float usedFlow) { // 显示浮窗
		// A non-null floatView means the overlay is up; this call then only logs, so the shown
		// numbers are not refreshed with the new values.
		if (floatView != null) {
			Logger.d("MobiWalletFloat", "showFloat is showing.");
		} else {
			layoutParams = new LayoutParams();
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int screenWidth = windowManager.getDefaultDisplay().getWidth();
			int screenHeight = windowManager.getDefaultDisplay().getHeight();

			// API 26+ requires TYPE_APPLICATION_OVERLAY for app overlays; TYPE_PHONE is used
			// before that.
			layoutParams.type = Build.VERSION.SDK_INT >= 26 ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
			layoutParams.format = PixelFormat.RGBA_8888;

			// Not focusable, so keys and input focus stay with the app underneath.
			layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
			layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

			layoutParams.y = 0;

			screenCenter = new int[] { (int) (screenWidth * 0.5),
					(int) (screenHeight * 0.5) };
			// 244 dp converted for this screen, e.g. density 2.0 gives 488 px.
			layoutParams.width = dpToPx(context, (float) 244); // 浮窗宽度
			layoutParams.height = LayoutParams.WRAP_CONTENT;

			Logger.d("MobiWalletFloat", "width:" + layoutParams.width
					+ "height:" + layoutParams.height);
			floatView = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.flow_float_view, null);
			windowManager.addView(floatView, layoutParams);
			bindViews(floatView);

			// Raw float text with no unit, e.g. 12.5f shows as "12.5".
			usedFlowText.setText(Float
					.toString(usedFlow));
			leftFlowText.setText(Float.toString(leftFlow));

			windowManager.updateViewLayout(floatView, layoutParams);
			setListeners(floatView);

			floatView.measure(
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));

			Logger.d("MobiWalletFloat", "showFloat  ok..");
		}
	}

	/**
	 * Adds 0.5 before truncating so the result rounds to nearest, e.g. 244 dp at density 2.625 is
	 * 640.5 + 0.5 = 641.
	 */
	public static int dpToPx(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void setListeners(RelativeLayout floatView) {
		doNotWorryButton.setOnClickListener(this);
		nextTimeButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		flowDetailText.setOnClickListener(this);
	}

	private void bindViews(RelativeLayout floatView) {
		usedFlowText = (TextView) floatView
				.findViewById(R.id.used_flow_tv);
		leftFlowText = (TextView) floatView
				.findViewById(R.id.lefted_flow_tv);
		doNotWorryButton = (Button) floatView
				.findViewById(R.id.donot_worry_btn);
		nextTimeButton = (Button) floatView
				.findViewById(R.id.next_time_btn);
		closeButton = (ImageButton) floatView
				.findViewById(R.id.close_iv);
		flowDetailText = (TextView) floatView
				.findViewById(R.id.flow_detail_tv);
		flowDetailText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); // 加下划线
	}

	/**
	 * Safe to call twice: the null check makes the second call a no-op, and nulling floatView lets
	 * showFloat build the view again.
	 */
	public void closeFloat() {
		if (floatView != null) {
			Logger.d("MobiWalletFloat", "closeFloat");
			windowManager.removeView(floatView);
			floatView = null;
		}
	}

	@Override
	public void updateTraffic(float leftFlow, float usedFlow) {
		showFloat(leftFlow, usedFlow);
		// Stored before reportShow runs, which reads it back, so the first show reports d_showtime
		// 1.
		int dShowTime = SettingsManager.getInstance().getInt("com.iflytek.mobi.SETTING_FLOAT_SHOW_TIME", 0);
		SettingsManager.getInstance().putInt("com.iflytek.mobi.SETTING_FLOAT_SHOW_TIME", dShowTime + 1);
		statsReporter.reportShow();
	}

	@Override
	public void onClick(View v) {
		// Each branch acts first, then reports the click. Opening the detail link leaves the float
		// on screen.
		switch (v.getId()) {
		case R.id.donot_worry_btn:
			onDoNotWorryClick(v);
			statsReporter.reportButtonClick(KEY_FT09006_D_BTN.never_thisTime);
			break;
		case R.id.next_time_btn:
			onNextTimeClick(v);
			statsReporter.reportButtonClick(KEY_FT09006_D_BTN.ok_thisTime);
			break;
		case R.id.close_iv:
			onCloseClick(v);
			statsReporter.reportButtonClick(KEY_FT09006_D_BTN.close);
			break;
		case R.id.flow_detail_tv:
			Intent mIntent = new Intent(context, QueryActivity.class);
			// NEW_TASK is needed because context may not be an Activity.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
			statsReporter.reportButtonClick(KEY_FT09006_D_BTN.goDetail);
			break;
		}
	}

	private void onNextTimeClick(View v) {
		closeFloat();
	}
	
	private void onDoNotWorryClick(View v) {
		// Persists that reminders are off before the float is removed.
		SettingsManager.getInstance().setAppFlowRemind(false);
		closeFloat();
	}

	private void onCloseClick(View v) {
		closeFloat();
	}

	class StatsReporter {
		/**
		 * Written by reportShow and reset to no_data by reportButtonClick. A second click without
		 * a new show therefore reports d_state na.
		 */
		private NotifyType lastLogType = NotifyType.no_data;
		private Context context;

		private StatsReporter(Context pContext) {
			this.context = pContext;
		}

		private void reportShow() {
			NotifyType type = calculateNotifyType();
			setLastLogType(type);
			// May be null when no running task is returned, so d_environment can be null.
			String dCurrentAppPKGName = getCurrentAppPackage();
			int dShowTime = SettingsManager.getInstance().getInt("com.iflytek.mobi.SETTING_FLOAT_SHOW_TIME", 0);
			String dState = KEY_FT08002_D_STATE.na.toString();
			if (NotifyType.P_0_20 == type) {
				dState = KEY_FT08002_D_STATE.state_20_0.toString();
			} else if (NotifyType.P_20_80 == type) {
				dState = KEY_FT08002_D_STATE.state_80_20.toString();
			} else if (NotifyType.P_80_100 == type) {
				dState = KEY_FT08002_D_STATE.state_100_80.toString();
			} else if (NotifyType.P_OVER_100 == type) {
				dState = KEY_FT08002_D_STATE.state_over_100.toString();
			}

			Map<String, String> entry = new HashMap<String, String>();
			entry.put("d_environment", dCurrentAppPKGName);
			entry.put("d_state", dState);
			entry.put("d_showtime", String.valueOf(dShowTime));

			StatisticsReporter.report(context, "FT08002",
					entry);

		}

		private void reportButtonClick(KEY_FT09006_D_BTN btnType) {

			NotifyType type = getLastLogType();
			setLastLogType(NotifyType.no_data);
			String dState = KEY_FT08002_D_STATE.na.toString();
			if (NotifyType.P_0_20 == type) {
				dState = KEY_FT08002_D_STATE.state_20_0.toString();
			} else if (NotifyType.P_20_80 == type) {
				dState = KEY_FT08002_D_STATE.state_80_20.toString();
			} else if (NotifyType.P_80_100 == type) {
				dState = KEY_FT08002_D_STATE.state_100_80.toString();
			} else if (NotifyType.P_OVER_100 == type) {
				dState = KEY_FT08002_D_STATE.state_over_100.toString();
			}

			// Absolute remaining traffic: 100 or more gives state_over_100, 0 to under 100 gives
			// state_100_0. A negative value, including the -1 invalid marker from
			// calculateLeftFlow, sends no FT09006 event at all.
			String dStateAbs = KEY_FT08002_D_STATE_ABS.na.toString();
			boolean error = false;
			float currentLeftFlow = calculateLeftFlow();
			if (currentLeftFlow >= 100) {
				dStateAbs = KEY_FT08002_D_STATE_ABS.state_over_100.toString();
			} else if (currentLeftFlow >= 0) {
				dStateAbs = KEY_FT08002_D_STATE_ABS.state_100_0.toString();
			} else {
				error = true;
			}
			if ( !error ) {
				Map<String, String> entry = new HashMap<String, String>();
				entry.put("d_state", dState);
				entry.put("d_state_abs", dStateAbs);
				entry.put("d_btn", btnType.toString());
				StatisticsReporter.report(context,
						"FT09006", entry);
			}
		}

		private NotifyType calculateNotifyType() {
			NotifyType type = NotifyType.no_data;
			// Remaining = (total - used) from stored display data minus locally counted traffic in
			// megabytes, then divided by total. Example: total 1000, used 300, local 100 gives 600
			// / 1000 = 0.6, so P_20_80.
			FlowInfo data = FlowDisplayDataStore.getInstance().loadMainDisplayData();

			float usedFlow = data.getUsedFlow();
			float totalFlow = data.getTotalFlow();
			int usedState = data.getUsedState();
			int totalState = data.getTotalState();

			// 是否有效数据
			if (usedState == 0
					|| totalState == 0) {
				// 无效数据
			} else {

				float mainUiDataLeft = totalFlow
						- usedFlow;
				float localStatsticsData = FlowFormatter
						.toMegabytes(StatisticsDataManager.getInstance()
								.getTotalSum());
				float currentLeftData = mainUiDataLeft
						- localStatsticsData;

				// When total is zero by FlowFormatter.isEqual, the division is skipped and the
				// result is P_0_20.
				if (FlowFormatter.isEqual(totalFlow, 0)) {
					type = NotifyType.P_0_20;
				} else {
					float percent = currentLeftData / totalFlow;

					// A negative ratio matches no branch and stays no_data.
					if (percent > 1) {
						type = NotifyType.P_OVER_100;
					} else if (0.8 <= percent && 1 >= percent) {

						type = NotifyType.P_80_100;

					} else if (0.2 <= percent && 0.8 > percent) {
						type = NotifyType.P_20_80;

					} else if (0 <= percent && 0.2 > percent) {
						type = NotifyType.P_0_20;
					}
				}

			}
			return type;
		}

		/**
		 * Same arithmetic as calculateNotifyType but returns megabytes left, or -1 when the data
		 * is invalid.
		 */
		private float calculateLeftFlow() {
			float leftFlow;
			FlowInfo data = FlowDisplayDataStore.getInstance().loadMainDisplayData();

			float usedFlow = data.getUsedFlow();
			float totalFlow = data.getTotalFlow();
			int usedState = data.getUsedState();
			int totalState = data.getTotalState();

			// 是否有效数据
			if (usedState == 0
					|| totalState == 0) {
				// 无效数据
				leftFlow = -1;
			} else {
				float mainUiDataLeft = totalFlow
						- usedFlow;
				float localStatsticsData = FlowFormatter
						.toMegabytes(StatisticsDataManager.getInstance()
								.getTotalSum());
				leftFlow = mainUiDataLeft - localStatsticsData;
			}

			return leftFlow;
		}

		NotifyType getLastLogType() {
			return lastLogType;
		}

		void setLastLogType(NotifyType lastLogType) {
			this.lastLogType = lastLogType;
		}

		private String getCurrentAppPackage() {
			ActivityManager mActivityManager = (ActivityManager) MobiFlowFloat.this.context.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for at most the top task; since Android 5.0 this list is limited to the
			// caller's own tasks.
			List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
			String pkgName = null;
			if (rti.size() > 0) {
				ActivityManager.RunningTaskInfo info = rti.get(0);
				ComponentName runningActivity = info.topActivity;

				pkgName = runningActivity.getPackageName();
			}
			return pkgName;
		}

	}
}
