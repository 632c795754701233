/*
 * Builds one light-themed traffic notification from a single NotificationItem. The constructor
 * sets up the fields first. initFields sets the mode, the status icon, the logo and the styled
 * text. bindCallbacks then assigns the item's intent data entries to body, button and delete
 * callbacks by callback type. buildNotification creates the white RemoteViews, switches the
 * night-mode and state views, and hands them to NotificationFactory. The item's state code, 1 to
 * 4, chooses the status icon, the colour of the number and whether the number or the empty text is
 * shown.
 */
package com.iflytek.notification.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.iflytek.guardstationlib.notification.aidl.NotificationIntentData;
import com.iflytek.guardstationlib.notification.aidl.NotificationItem;
import com.iflytek.mobiflow.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;
import unnamed.NotificationFactory;
import unnamed.NightModeBizHelper;

/**
 * 单类型流量通知栏通知
 */
public class FlowSingleWhiteNotificationBuilder
{
	private int statusIcon;
	private int icon;
	/**
	 * Only index 0 is ever filled, because the constructor adds a single item; fillTexts fills one
	 * slot per item, so more than two items would exceed the array.
	 */
	private SpannableStringBuilder[] contentTexts = new SpannableStringBuilder[2];
	private String tagline;
	private String summary;

	/**
	 * 0: 话费 1: 流量 2: 流量+话费
	 */
	private int mode = 0;

	/**
	 * Assigned in initFields when type is 1; getStatusIcon, fillTexts and updateStateViews all
	 * read it without checking for null.
	 */
	private NotificationItem primaryItem = null;
	private NotificationItem extraItem = null;

	private List<NotificationItem> items;

	// 主要点击callBack
	private NotificationIntentData bodyData = null;
	// 左按钮点击callBack
	private NotificationIntentData leftButtonData = null;
	// 右按钮点击callBack
	private NotificationIntentData rightButtonData = null;
	// 删除callback
	private NotificationIntentData deleteData = null;

	private Context context;
	private int type;

	/**
	 * 构造函数，图标，具体数据
	 * 
	 * @param context
	 *            Context
	 * @param icon
	 *            图标
	 * @param item
	 *            具体数据
	 */
	public FlowSingleWhiteNotificationBuilder(Context context, int icon, NotificationItem item)
	{
		this.context = context;
		this.icon = icon;
		items = new ArrayList<NotificationItem>();
		items.add(item);
		// initFields reads type, so it has to be set before that call.
		this.type = 1;
		initFields();
		// Called after initFields, so field setup cannot depend on the callback fields.
		bindCallbacks();
	}

	// 绑定通知栏各种CallBack
	private void bindCallbacks()
	{
		// Only the first item's entries are checked; each callback type string is compared with an
		// enum name, the last entry of a type wins, and unmatched types are skipped.
		for (NotificationIntentData i : items.get(0).getIntentDataList())
		{
			if (CallBackType.BODY.toString().equals(i.getCallbackType()))
			{
				bodyData = i;
			}
			else if (CallBackType.LEFT_BTN.toString().equals(i.getCallbackType()))
			{
				leftButtonData = i;
			}
			else if (CallBackType.RIGHT_BTN.toString().equals(i.getCallbackType()))
			{
				rightButtonData = i;
			}
			else if (CallBackType.DELETE_NOTIFY.toString().equals(i.getCallbackType()))
			{
				deleteData = i;
			}
		}
	}

	// 初始化各种数据模型
	private void initFields()
	{
		// 初始化各种数据
		if (this.type == 1)
		{
			mode = 1;
			primaryItem = items.get(0);
		}

		// getStatusIcon reads mode and primaryItem, so it runs after they are set; the following
		// line overwrites the constructor's icon with the fixed flow logo.
		statusIcon = getStatusIcon();
		icon = getLogoIcon();
		fillTexts();
	}

	// 建立通知栏
	public Notification buildNotification()
	{
		// Without a BODY or DELETE_NOTIFY entry these stay null and go to the factory as null.
		Intent contentIntent = null;
		// 绑定主要的点击事件
		if (bodyData != null)
		{
			contentIntent = buildIntent(bodyData);
		}

		Intent deleteIntent = null;
		if (deleteData != null)
		{
			deleteIntent = buildIntent(deleteData);
		}

		// Visibility is set on the returned views, so they must be created first.
		RemoteViews contentViews = createRemoteViews();

		updateNightViews(contentViews);
		updateStateViews(contentViews);
		Notification notification = NotificationFactory.getInstance().createNotification(context, icon, statusIcon,
				contentIntent, deleteIntent, summary, summary, contentViews, true);

		return notification;
	}

	private void updateStateViews(RemoteViews contentViews)
	{
		// Only state 1 swaps the number for the empty text; states 2 to 4 and unknown codes keep
		// the number visible.
		int state = primaryItem.getState();
		if (1 == state)
		{
			// 流量为0
			contentViews.setViewVisibility(R.id.single_notification_null_text, View.VISIBLE);
			contentViews.setViewVisibility(R.id.single_notification_warning_text, View.GONE);
		}
		else
		{
			contentViews.setViewVisibility(R.id.single_notification_null_text, View.GONE);
			contentViews.setViewVisibility(R.id.single_notification_warning_text, View.VISIBLE);
		}
	}

	private void updateNightViews(RemoteViews contentViews)
	{
		NightModeBizHelper helper = NightModeBizHelper.getInstance(context);
		// In night-mode time the night label is shown and the progress-bar text hidden; outside
		// it, the reverse.
		if (helper.isInNightModeTime())
		{
			contentViews.setViewVisibility(R.id.night_pack_notification_tv, View.VISIBLE);
			contentViews.setViewVisibility(R.id.single_notification_warning_progressBar_text,
					View.GONE);
		}
		else
		{
			contentViews.setViewVisibility(R.id.night_pack_notification_tv, View.GONE);
			contentViews.setViewVisibility(R.id.single_notification_warning_progressBar_text,
					View.VISIBLE);
		}
	}

	private int pickButtonIcon(String pStr)
	{
		// Any label not listed, including null or empty, gets the statistics icon; buy, calibrate,
		// share and WiFi labels use the "_d" drawable variants here.
		int res = R.drawable.ic_notify_statistics;
		if (!TextUtils.isEmpty(pStr))
		{
			if (pStr.equals("流量安全") || pStr.equals("话费体检"))
			{
				res = R.drawable.ic_notify_statistics;
			}
			else if (pStr.equals("流量建议") || pStr.equals("话费建议"))
			{
				res = R.drawable.ic_notify_suggest;
			}
			else if (pStr.equals("购买流量") || pStr.equals("话费充值"))
			{
				res = R.drawable.ic_notify_flow_buy_d;
			}
			else if (pStr.equals("流量校准") || pStr.equals("话费校准"))
			{
				res = R.drawable.ic_notify_aline_d;
			}
			else if (pStr.equals("分享流量"))
			{
				res = R.drawable.ic_notify_share_d;
			}
			else if (pStr.equals("WiFi提醒"))
			{
				res = R.drawable.ic_notify_wifi_share_d;
			}
		}

		return res;
	}

	// 创建RemoteView
	private RemoteViews createRemoteViews()
	{
		Logger.d(FlowSingleWhiteNotificationBuilder.class.getSimpleName(), "makeSingleRemoteViews");
		RemoteViews contentViews = new RemoteViews(context.getPackageName(),
				R.layout.notification_white_single_layout);

		/* 5.0及以上设置白色背景 */
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			contentViews.setInt(R.id.notification_white_single_layout_whole, "setBackgroundColor", Color.WHITE);
		}

		contentViews.setImageViewResource(R.id.single_notification_icon, icon);

		contentViews.setTextViewText(R.id.single_notification_warning_text, contentTexts[0]);

		// The labels are read from positions 1 and 2 of the first item's intent data list no
		// matter their type, which needs three or more entries; the clicks use the LEFT_BTN and
		// RIGHT_BTN entries found by bindCallbacks.
		contentViews.setImageViewResource(R.id.single_notification_btn1_icon, pickButtonIcon(items
				.get(0).getIntentDataList().get(1).getText()));
		contentViews.setTextViewText(R.id.single_notification_btn1_text,
				items.get(0).getIntentDataList().get(1).getText());

		contentViews.setImageViewResource(R.id.single_notification_btn2_icon, pickButtonIcon(items
				.get(0).getIntentDataList().get(2).getText()));
		contentViews.setTextViewText(R.id.single_notification_btn2_text,
				items.get(0).getIntentDataList().get(2).getText());

		// 添加按钮响应函数
		// 左按钮
		Intent leftButtonIntent = buildIntent(leftButtonData);
		// Request codes 2002 and 2003 give each button its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes the extras of an earlier one with the same code;
		// leftButtonData must not be null.
		PendingIntent pendingIntentLeft = PendingIntent.getBroadcast(context, 2002,
				leftButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		contentViews.setOnClickPendingIntent(R.id.single_notification_btn1_layout,
				pendingIntentLeft);
		// 右按钮
		Intent rightButtonIntent = buildIntent(rightButtonData);
		PendingIntent pendingIntentRight = PendingIntent.getBroadcast(context, 2003,
				rightButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		contentViews.setOnClickPendingIntent(R.id.single_notification_btn2_layout,
				pendingIntentRight);
		return contentViews;
	}

	// 流量数字的颜色
	private int colorForState(int pState)
	{
		// For these light layouts, states 1 and 2 use greys; states outside 1 to 4 return 0, a
		// fully transparent colour.
		int color = 0;
		switch (pState)
		{
			case 1:
				// 标示流量为0等剩余流量不足
				color = Color.parseColor("#848484");
				break;
			case 2:
				// 标示剩余流量正常
				color = Color.parseColor("#333333");
				break;
			case 3:
				// 标示剩余流量快不足
				color = Color.parseColor("#ff884d");
				break;
			case 4:
				// 标示流量已超出
				color = Color.parseColor("#ff6666");
				break;
		}
		return color;
	}

	// 通知内容
	private void fillTexts()
	{
		int index = 0;
		SpannableStringBuilder sb = null;
		for (NotificationItem item : items)
		{
			if (item.getId() == 1002)
			{
				String num = item.getContent();
				boolean isM = false;
				// Examples: "80MB" becomes "80 M", "2.5G" becomes "2.5 G" and plain "15" becomes
				// "15 M"; "M" is tested before "G".
				if (num.contains("M"))
				{
					isM = true;
					num = num.split("M")[0] + " M";
				}
				else if (num.contains("G"))
				{
					isM = true;
					num = num.split("G")[0] + " G";
				}
				else
				{
					isM = false;
					num = num + " M";
				}
				int size = isM ? 22 : 12;
				sb = new SpannableStringBuilder(num);
				AbsoluteSizeSpan spanSize = new AbsoluteSizeSpan(size, true);
				// When a unit was found, the 22 dip size spans all but the trailing two
				// characters, such as "80" in "80 M"; otherwise the whole string is set to 12 dip.
				sb.setSpan(spanSize, 0, isM ? num.length() - 2 : num.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						colorForState(item.getState()));
				// The state colour covers the unit as well as the number.
				sb.setSpan(colorSpan, 0, num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else if (item.getId() == 1001)
			{
				// Id 1001 content is shown unchanged apart from the state colour.
				String heavy = item.getContent();
				sb = new SpannableStringBuilder(heavy);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						colorForState(item.getState()));
				sb.setSpan(colorSpan, 0, heavy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// An item with any other id reuses the previous sb, which is null for the first item.
			contentTexts[index] = sb;
			index++;
		}

		tagline = "灵犀流量达人";
		// For example "80MB" yields "80MB剩余流量", which the factory receives twice.
		summary = String.format("%s剩余流量", primaryItem.getContent());
	}

	// app，通知logo
	private int getLogoIcon()
	{
		// Unlike the dark builder, this ignores mode and always returns the flow logo.
		return R.drawable.ic_notify_flow_logo;
	}

	// statusBar小图标
	private int getStatusIcon()
	{
		// The result is 0 unless mode is 1 and the state is 1 to 4, and it is used as the status
		// icon unchanged.
		int id = 0;
		if (mode == 1)
		{
			int state = primaryItem.getState();
			switch (state)
			{
				case 1:
					// 标示流量为0等剩余流量不足
					id = R.drawable.ic_status_flow_empty;
					break;
				case 2:
					// 标示剩余流量正常
					id = R.drawable.ic_status_flow_nor;
					break;
				case 3:
					// 标示剩余流量快不足
					id = R.drawable.ic_status_flow_warning;
					break;
				case 4:
					// 标示流量已超出
					id = R.drawable.ic_status_flow_exceed;
					break;
			}
		}
		return id;
	}

	/**
	 * 生成广播
	 * 
	 * @param pData
	 *            {@link NotificationIntentData}
	 * @return 广播
	 */
	private static Intent buildIntent(NotificationIntentData pData)
	{
		// The action comes from the entry and the next action is put under the extra
		// "EXTRA_KEY_NEXT_ACTION"; a null pData throws.
		Intent intent = new Intent(pData.getAction());
		intent.putExtra("EXTRA_KEY_NEXT_ACTION", pData.getNextAction());
		return intent;
	}

	/**
	 * 通知栏点击类型
	 */
	public enum CallBackType
	{
		/**
		 * Only the first four names are matched in bindCallbacks.
		 */
		BODY, // 内容主体点击
		LEFT_BTN,// 左边按钮点击
		RIGHT_BTN,// 右边按钮点击
		DELETE_NOTIFY,// 删除通知
		STATISTICS,// 流量统计
		SUGGESTION,// 流量建议
		ADJUST,// 流量校准
		RECHARGE, // 流量充值
		ABOUT,
		DOWNLOADACTIVITY,
		WIFIAP,
		SAFE // 流量安全
	}

}
