/*
 * Builds one dark-themed traffic notification from a single NotificationItem. The constructor sets
 * up the fields first. initFields picks the mode, the status and logo icons and the styled text.
 * bindCallbacks then sorts the item's intent data into body, left-button, right-button and delete
 * callbacks by callback type. buildNotification turns all of this into RemoteViews, sets which
 * views are visible for night mode and for the item state, and passes the result to
 * NotificationFactory. The item's state code, 1 to 4, decides the status icon, the colour of the
 * number and whether the number or the empty text is shown.
 */
package com.iflytek.notification.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import unnamed.NotificationFactory;
import unnamed.NightModeBizHelper;

/**
 * 单类型流量通知栏通知
 */
public class FlowSingleBlackNotificationBuilder
{
	private int statusIcon;
	private int icon;
	/**
	 * There are two slots, but the constructor only ever adds one item, so only index 0 is filled;
	 * fillTexts writes one slot per item and would run past index 1 with more than two items.
	 */
	private SpannableStringBuilder[] contentTexts = new SpannableStringBuilder[2];
	private String tagline;
	private String summary;

	/**
	 * 0: 话费 1: 流量 2: 流量+话费
	 */
	private int mode = 0;

	/**
	 * Set in initFields only when type is 1; getStatusIcon, fillTexts, updateStateViews and the
	 * summary all read it, so it must be set before any of them run.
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
	public FlowSingleBlackNotificationBuilder(Context context, int icon, NotificationItem item)
	{
		this.context = context;
		this.icon = icon;
		items = new ArrayList<NotificationItem>();
		items.add(item);
		// Must be set before initFields, which checks it to choose mode 1 and primaryItem.
		this.type = 1;
		initFields();
		// Runs after initFields, so nothing in field setup may rely on the callback fields.
		bindCallbacks();
	}

	// 绑定通知栏各种CallBack
	private void bindCallbacks()
	{
		// Only the first item's list is scanned. The enum name, such as "BODY", is compared with
		// the callback type string. A later entry of the same type overwrites an earlier one, and
		// other types such as STATISTICS are ignored.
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

		// Must follow the mode and primaryItem assignments above, because getStatusIcon reads
		// both; the next line replaces the constructor's icon with the logo for the mode.
		statusIcon = getStatusIcon();
		icon = getLogoIcon();
		fillTexts();
	}

	// 建立通知栏
	public Notification buildNotification()
	{
		// Both intents stay null when no BODY or DELETE_NOTIFY entry was bound, and they are
		// passed to the factory as null.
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

		// The visibility updates below only change the views returned here, so the views must be
		// built first.
		RemoteViews contentViews = createRemoteViews();

		updateNightViews(contentViews);
		updateStateViews(contentViews);
		Notification notification = NotificationFactory.getInstance().createNotification(context, icon, statusIcon,
				contentIntent, deleteIntent, summary, summary, contentViews, true);

		return notification;
	}

	private void updateStateViews(RemoteViews contentViews)
	{
		// State 1 shows the empty text and hides the warning text that holds the formatted number;
		// every other state, including unknown codes, shows the number.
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
		// During night-mode time the night label takes the place of the progress-bar text;
		// otherwise the reverse.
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
		// Empty, null or unmatched labels keep the statistics icon; a traffic label and its
		// phone-bill partner share one icon, for example "流量建议" and "话费建议" both give the suggest
		// icon.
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
				res = R.drawable.ic_notify_flow_buy;
			}
			else if (pStr.equals("流量校准") || pStr.equals("话费校准"))
			{
				res = R.drawable.ic_notify_aline;
			}
			else if (pStr.equals("分享流量"))
			{
				res = R.drawable.ic_notify_share;
			}
			else if (pStr.equals("WiFi提醒"))
			{
				res = R.drawable.ic_notify_wifi_share;
			}
		}

		return res;
	}

	// 创建RemoteView
	private RemoteViews createRemoteViews()
	{
		RemoteViews contentViews = new RemoteViews(context.getPackageName(),
				R.layout.notification_black_single_layout);

		contentViews.setImageViewResource(R.id.single_notification_icon, icon);

		contentViews.setTextViewText(R.id.single_notification_warning_text, contentTexts[0]);

		// The button labels come from positions 1 and 2 of the first item's intent data list,
		// whatever their callback type, so the list needs at least three entries; the click
		// actions instead come from the entries matched by type in bindCallbacks.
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
		// The fixed request codes 2002 and 2003 keep the two broadcasts apart as separate
		// PendingIntents, and FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the
		// same code; buildIntent needs a non-null leftButtonData.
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
		// Any state outside 1 to 4 returns 0, which as an ARGB colour is fully transparent.
		int color = 0;
		switch (pState)
		{
			case 1:
				// 标示流量为0等剩余流量不足
				color = Color.parseColor("#aaaaaa");
				break;
			case 2:
				// 标示剩余流量正常
				color = Color.parseColor("#ffffff");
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
				// For example "120.5MB" splits on "M" into "120.5 M" and "1.2G" becomes "1.2 G",
				// with isM true; a plain "300" becomes "300 M" with isM false. "M" is checked
				// before "G".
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
				// With isM true, the 22 dip size covers everything but the last two characters, so
				// "120.5" is large and " M" keeps the default size; with isM false the whole
				// string gets 12 dip.
				sb.setSpan(spanSize, 0, isM ? num.length() - 2 : num.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						colorForState(item.getState()));
				// The colour span covers the whole string, unit included, so the unit shares the
				// state colour.
				sb.setSpan(colorSpan, 0, num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else if (item.getId() == 1001)
			{
				// Content for id 1001 is kept as it is and only coloured by state.
				String heavy = item.getContent();
				sb = new SpannableStringBuilder(heavy);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						colorForState(item.getState()));
				sb.setSpan(colorSpan, 0, heavy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// For an id other than 1001 or 1002, sb still holds the previous item's text, or null
			// for the first item, and that value is stored here.
			contentTexts[index] = sb;
			index++;
		}

		tagline = "灵犀流量达人";
		// For example, content "120.5MB" gives "120.5MB剩余流量"; this one string is passed to the
		// factory for both text arguments.
		summary = String.format("%s剩余流量", primaryItem.getContent());
	}

	// app，通知logo
	private int getLogoIcon()
	{
		int id;
		// Since the constructor always leads to mode 1, the flow logo is returned; mode 0 and any
		// unknown value give the wallet logo.
		switch (mode)
		{
			case 0:
				id = R.drawable.ic_notify_wallet_logo;
				break;
			case 1:
				id = R.drawable.ic_notify_flow_logo;
				break;
			case 2:
				id = R.drawable.ic_notify_double_logo;
				break;
			default:
				id = R.drawable.ic_notify_wallet_logo;
				break;
		}
		return id;
	}

	// statusBar小图标
	private int getStatusIcon()
	{
		// This stays 0 when mode is not 1 or the state is outside 1 to 4, and the 0 is then passed
		// to the factory as the status icon.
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
		// The receiver gets the entry's action as the intent action and its next action under the
		// extra "EXTRA_KEY_NEXT_ACTION"; a null argument throws a NullPointerException.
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
		 * bindCallbacks matches only the first four names, using their toString values.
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
