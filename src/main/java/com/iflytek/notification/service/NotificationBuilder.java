/*
 * Builds an Android status-bar notification with a custom RemoteViews layout for one or two
 * NotificationItem records. The constructor runs initState, which picks a layout type from the
 * item count and the first item's id, then works out the status icon, large icon, span texts and
 * title. loadIntentData then sorts each item's intent data into fields by callback type.
 * buildNotification reads all of that shared state and builds either the single or the merged
 * layout, with broadcast PendingIntents for its buttons. It passes the result to
 * NotificationFactory; no setter changes the state after construction.
 */
package com.iflytek.notification.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

public class NotificationBuilder {
	
	/**
	 * Callback kinds. loadIntentData compares each constant's name with the item's callback type
	 * string, and only BODY, LEFT_BTN, RIGHT_BTN and DELETE_NOTIFY are matched in this class.
	 */
	public enum CallBackType {
		BODY, LEFT_BTN, RIGHT_BTN, DELETE_NOTIFY, STATISTICS, SUGGESTION,ADJUST,RECHARGE,ABOUT,DOWNLOADACTIVITY,WIFIAP,SAFE
	}
	
	private Context context;
	private String summary;
	private String title;
	private int icon;
	private int statusIcon;
	/**
	 * Span texts: index 0 for the single layout, or indexes 0 and 1 for the two rows of the merged
	 * layout; buildTexts fills at most these two slots.
	 */
	private SpannableStringBuilder[] texts = new SpannableStringBuilder[2];
	private List<NotificationItem> items;
	/**
	 * 0 or 1 for a single item (0 only when its id is 1001), 2 for a merged pair; the status icon,
	 * large icon and title all switch on this value.
	 */
	private int type=0;
	private int itemCount;

	/**
	 * primaryItem is always items[0]; secondaryItem is set only in the merged case, where it is
	 * items[1].
	 */
	private NotificationItem primaryItem= null;
	private NotificationItem secondaryItem = null;
	/**
	 * Callback targets of the single item, filled only when itemCount is 1.
	 */
	private NotificationIntentData bodyData = null;
	private NotificationIntentData leftButtonData = null;
	private NotificationIntentData rightButtonData = null;
	private NotificationIntentData deleteData = null;

	/**
	 * Callback targets of the first (left) item of a merged pair, filled only when itemCount is
	 * not 1.
	 */
	private NotificationIntentData leftBodyData = null;
	private NotificationIntentData leftButton1Data = null;
	private NotificationIntentData leftButton2Data = null;
	private NotificationIntentData leftDeleteData = null;

	/**
	 * Callback targets of the second (right) item of a merged pair.
	 */
	private NotificationIntentData rightBodyData = null;
	private NotificationIntentData rightButton1Data = null;
	private NotificationIntentData rightButton2Data = null;
	private NotificationIntentData rightDeleteData = null;


	/**
	 * The icon is replaced in initState by iconForType, so the icon argument does not reach the
	 * final icon.
	 */
	public NotificationBuilder(Context ctx, int icon, NotificationItem item)
	{
		this.context = ctx;
		this.icon = icon;
		items = new ArrayList<NotificationItem>();
		items.add(item);
		itemCount = 1;
		// initState derives everything from items and itemCount, so both must be set before it
		// runs.
		initState();
		loadIntentData();
	}
	
	public NotificationBuilder(Context ctx, List<NotificationItem> itemList)
	{
		this.context = ctx;
		this.items =  itemList;
		// Any size other than 1 takes the merged path, which reads items 0 and 1, so such a list
		// needs at least two entries; entries past the second are ignored.
		itemCount = items.size();
		initState();
		loadIntentData();
	}

	/**
	 * Sorts each item's intent data into fields by comparing the callback type string with enum
	 * names. Entries of other types are skipped. When two entries share a type, the later one wins
	 * because the loop keeps assigning. A type that never appears leaves its field null, and
	 * buildNotification checks for that on the body and delete data.
	 */
	private void loadIntentData()
	{
		if(1==itemCount)
		{
			for(NotificationIntentData data : items.get(0).getIntentDataList())
			{
				if(CallBackType.BODY.toString().equals(data.getCallbackType()))
				{
					bodyData = data;
				}
				else if(CallBackType.LEFT_BTN.toString().equals(data.getCallbackType()))
				{
					leftButtonData = data;
				}
				else if(CallBackType.RIGHT_BTN.toString().equals(data.getCallbackType()))
				{
					rightButtonData = data;
				}
				else if(CallBackType.DELETE_NOTIFY.toString().equals(data.getCallbackType())){
					deleteData = data;
				}
			}
		}
		else
		{
			// Item 0 feeds the left field set and item 1 the right one, in the same order in which
			// the merged view lays out its rows.
			for(NotificationIntentData data : items.get(0).getIntentDataList())
			{
				if(CallBackType.BODY.toString().equals(data.getCallbackType()))
				{
					leftBodyData = data;
				}
				else if(CallBackType.LEFT_BTN.toString().equals(data.getCallbackType()))
				{
					leftButton1Data = data;
				}
				else if(CallBackType.RIGHT_BTN.toString().equals(data.getCallbackType()))
				{
					leftButton2Data = data;
				}
				else if(CallBackType.DELETE_NOTIFY.toString().equals(data.getCallbackType())){
					leftDeleteData = data;
				}
			}
		
			for(NotificationIntentData data : items.get(1).getIntentDataList())
			{
				if(CallBackType.BODY.toString().equals(data.getCallbackType()))
				{
					rightBodyData = data;
				}
				else if(CallBackType.LEFT_BTN.toString().equals(data.getCallbackType()))
				{
					rightButton1Data = data;
				}
				else if(CallBackType.RIGHT_BTN.toString().equals(data.getCallbackType()))
				{
					rightButton2Data = data;
				}
				else if(CallBackType.DELETE_NOTIFY.toString().equals(data.getCallbackType())){
					rightDeleteData = data;
				}
			}
		}
	}
	/**
	 * 初始化通知信息
	 */
	private void initState()
	{
		// In the single case the id alone chooses type 0 or 1. The merged case always uses type 2
		// and keeps both items.
		if(itemCount ==1 ){
			if(items.get(0).getId()==1001){
				type =0;//话费
			}
			else{
				type=1;
			}
			primaryItem = items.get(0);
		}
		else {
			type = 2;
			primaryItem = items.get(0);
			secondaryItem = items.get(1);
		}
		// type and primaryItem must be set before these three calls, because buildStatusIcon,
		// iconForType and buildTexts all switch on them.
		statusIcon = buildStatusIcon();
		icon = iconForType();
		buildTexts();
	}
	/**
	 * 创建通知
	 * 
	 * @return 创建好的通知对象
	 */
	public Notification buildNotification() 
	{	
		if(itemCount ==1)
		{
			Intent bodyIntent =  null;
			Intent deleteIntent = null;
			// Body and delete intents are optional: missing callback data leaves the matching
			// intent null when it is handed to the factory.
			if(null != bodyData) bodyIntent = createIntent(bodyData);
			if(null != deleteData) deleteIntent = createIntent(deleteData);
			
			RemoteViews remoteView = buildSingleView();
			// Runs after buildSingleView so that hiding the progress bars in night mode overrides
			// what applySingleProgress showed; the merged branch below does not call it.
			applyNightMode(remoteView);
			return NotificationFactory.getInstance().createNotification(context, icon, statusIcon, bodyIntent, deleteIntent, title, title,remoteView,true);
		}
		else
		{
			Intent bodyIntent =  null;
			Intent deleteIntent = null;
			// For a merged pair, the notification-level body and delete intents come from the
			// first item only; the second item's body data is bound to its own row inside
			// buildMergedView.
			if(null != leftBodyData) bodyIntent = createIntent(leftBodyData);
			if(null != leftDeleteData) deleteIntent = createIntent(leftDeleteData);		
			RemoteViews remoteView = buildMergedView();
			return NotificationFactory.getInstance().createNotification(context, icon, statusIcon, bodyIntent, deleteIntent, title, title, remoteView, true);
		}
	}
	 /**
     * 夜间模式下，显示夜间提示并隐藏进度条
     * 
     * @param remoteView 单条通知的视图
     */
	private void applyNightMode(RemoteViews remoteView) {
	      // When the helper reports night-mode time, the night hint is shown and all four progress
	      // bars plus the empty-state text are hidden. Otherwise only the hint is hidden, which
	      // leaves the choices made by applySingleProgress in place.
	      if(NightModeBizHelper.getInstance(context).isInNightModeTime()){
	    	  remoteView.setViewVisibility(R.id.night_pack_notification_tv, View.VISIBLE);
	    	  /**
				 * 夜间模式不显示进度条
				 * 
				 * */
	    	  remoteView.setViewVisibility(R.id.single_notification_warning_progressBar_empty, View.GONE);
				remoteView.setViewVisibility(R.id.single_notification_warning_progressBar_empty_text, View.GONE);
				remoteView.setViewVisibility(R.id.single_notification_warning_progressBar_normal, View.GONE);
				remoteView.setViewVisibility(R.id.single_notification_warning_progressBar_warning, View.GONE);
				remoteView.setViewVisibility(R.id.single_notification_warning_progressBar_exceed, View.GONE);
	      }else{
	    	  remoteView.setViewVisibility(R.id.night_pack_notification_tv, View.GONE);
	      }
	     
	  }
	/**
	 * 根据文案内容设置icon
	 * 
	 * @param text
	 *            文案
	 * @return 返回内容
	 */
	private int iconForText(String text) {
		// Button labels are matched against fixed literals, and each pair of literals shares one
		// icon. An empty, null or unmatched label falls back to the statistics icon, the same icon
		// the first pair maps to.
		int result = R.drawable.ic_notify_statistics;
		if (!TextUtils.isEmpty(text)) {
			if (text.equals("流量安全") || text.equals("话费体检")) {
				result = R.drawable.ic_notify_statistics;
			} else if (text.equals("流量建议") || text.equals("话费建议")) {
				result = R.drawable.ic_notify_suggest;
			} else if (text.equals("购买流量") || text.equals("话费充值")) {
				result = R.drawable.ic_notify_buy;
			} else if (text.equals("流量校准") || text.equals("话费校准")) {
				result = R.drawable.ic_notify_aline;
			} else if(text.equals("分享流量")){
				result = R.drawable.ic_notify_share;
			}else if(text.equals("WiFi提醒")){
				result = R.drawable.ic_notify_wifi_share;
			}
		}
		return result;
	}
	/**
	 * 单条通知模式
	 */
	private RemoteViews buildSingleView() {
		RemoteViews bundleView = new RemoteViews(context.getPackageName(), R.layout.notification_single_layout);
		bundleView.setImageViewResource(R.id.single_notification_icon, icon);
		bundleView.setTextViewText(R.id.single_notification_warning_text, texts[0]);
		applySingleProgress(items.get(0).getState(), bundleView,items.get(0).getProcess());
		// Labels and icons are read by position, from entries 1 and 2 of the intent data list,
		// while the click actions come from leftButtonData and rightButtonData matched by type.
		// The list therefore needs at least three entries, and those two positions must hold the
		// left and right button entries for each label to match its action.
		bundleView.setImageViewResource(R.id.single_notification_btn1_icon,
				iconForText(items.get(0).getIntentDataList().get(1).getText()));
		bundleView.setTextViewText(R.id.single_notification_btn1_text, 	items.get(0).getIntentDataList().get(1).getText());
		bundleView.setImageViewResource(R.id.single_notification_btn2_icon,
				iconForText(items.get(0).getIntentDataList().get(2).getText()));
		bundleView.setTextViewText(R.id.single_notification_btn2_text, 	items.get(0).getIntentDataList().get(2).getText());
		Intent singleLeftBtnIntent = createIntent(leftButtonData);
		// Each PendingIntent gets its own request code (2002 and 2003 here, 2005 to 2011 in the
		// merged view). PendingIntents whose intents differ only in extras are treated as the same
		// one, so with FLAG_UPDATE_CURRENT a shared code would let the last extras overwrite the
		// earlier ones.
		PendingIntent singleLeftBtnPendingIntent = PendingIntent.getBroadcast(context, 2002, singleLeftBtnIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		bundleView.setOnClickPendingIntent(R.id.single_notification_btn1_layout,
				singleLeftBtnPendingIntent);
		Intent singleRightBtnIntent = createIntent(rightButtonData);	
		PendingIntent singleRightBtnPendingIntent = PendingIntent.getBroadcast(context, 2003, singleRightBtnIntent,	PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		bundleView.setOnClickPendingIntent(R.id.single_notification_btn2_layout,
				singleRightBtnPendingIntent);
		return bundleView;
	}

	/**
	 * 合并两条通知，统一展示
	 */
	private RemoteViews buildMergedView() {
		// Row 1 shows the first item and row 2 the second, each with two buttons and a clickable
		// row body. As in the single view, labels come from list positions 1 and 2, while actions
		// come from the typed fields filled by loadIntentData.
		NotificationItem left = items.get(0);
		NotificationItem right = items.get(1);
		RemoteViews bundleView = new RemoteViews(context.getPackageName(),
				R.layout.notification_merged_layout);
		bundleView.setImageViewResource(R.id.mergerd_notification_icon, icon);
		bundleView.setTextViewText(R.id.mergerd_notification1_warning_text, texts[0]);	
		bundleView.setTextViewText(R.id.mergerd_notification2_warning_text, texts[1]);
		applyMergedProgress(left.getState(), right.getState(),left.getProcess(),right.getProcess(), bundleView);
		bundleView.setImageViewResource(R.id.mergerd_notification1_warning_btn1_icon,
				iconForText(left.getIntentDataList().get(1).getText()));
		bundleView.setTextViewText(R.id.mergerd_notification1_warning_btn1_text, left.getIntentDataList().get(1).getText());
		Intent statisticIntent = createIntent(leftButton1Data);	
		PendingIntent statisticPendingIntent1 = PendingIntent.getBroadcast(context, 2006, statisticIntent,	PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		bundleView.setOnClickPendingIntent(
				R.id.mergerd_notification1_warning_btn1_layout,
				statisticPendingIntent1);				
		
		bundleView.setImageViewResource(R.id.mergerd_notification1_warning_btn2_icon,
				iconForText(left.getIntentDataList().get(2).getText()));
		bundleView.setTextViewText(R.id.mergerd_notification1_warning_btn2_text, left.getIntentDataList().get(2).getText());
		Intent adjustIntent = createIntent(leftButton2Data);	
		PendingIntent adjustPendingIntent1 = PendingIntent.getBroadcast(context, 2007, adjustIntent,	PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		bundleView.setOnClickPendingIntent(
				R.id.mergerd_notification1_warning_btn2_layout,
				adjustPendingIntent1);
		// The same leftBodyData also supplies the notification-level body intent in
		// buildNotification; here it is bound only to the first row's area.
		Intent copyIntent = createIntent(leftBodyData);				
		PendingIntent copyPendingIntent = PendingIntent.getBroadcast(context, 2005, copyIntent,	PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		bundleView.setOnClickPendingIntent(
				R.id.mergerd_notification1_warning_layout,
				copyPendingIntent);
		
		bundleView.setImageViewResource(R.id.mergerd_notification2_warning_btn1_icon,
				iconForText(right.getIntentDataList().get(1).getText()));
		bundleView.setTextViewText(R.id.mergerd_notification2_warning_btn1_text, right.getIntentDataList().get(1).getText());
		Intent statisticsIntent = createIntent(rightButton1Data);
		PendingIntent statisticPendingIntent2 = PendingIntent.getBroadcast(
				context, 2010, statisticsIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		bundleView.setOnClickPendingIntent(
				R.id.mergerd_notification2_warning_btn1_layout,
				statisticPendingIntent2);
		
		bundleView.setImageViewResource(R.id.mergerd_notification2_warning_btn2_icon,
				iconForText(right.getIntentDataList().get(2).getText()));
		bundleView.setTextViewText(R.id.mergerd_notification2_warning_btn2_text, right.getIntentDataList().get(2).getText());
		Intent adjustsIntent = createIntent(rightButton2Data);
		PendingIntent adjustPendingIntent2 = PendingIntent.getBroadcast(
				context, 2011, adjustsIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		bundleView.setOnClickPendingIntent(R.id.mergerd_notification2_warning_btn2_layout,adjustPendingIntent2);
		
		// The second row's body tap sends the second item's BODY broadcast, which is the only
		// place rightBodyData is used.
		Intent copysIntent = createIntent(rightBodyData);	
		PendingIntent copyPendingIntent2 = PendingIntent.getBroadcast(
				context, 2009, copysIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		bundleView.setOnClickPendingIntent(
				R.id.mergerd_notification2_warning_layout,
				copyPendingIntent2);
		return bundleView;
	}

	/**
	 * Hides all four bars first, so that afterwards only the bar matching state is visible; the
	 * bar maximum is 100, so process is read as a percentage. State 1 shows the empty bar and its
	 * text. States 2 and 3 set the progress of the normal or warning bar. State 4 shows the exceed
	 * bar with no value. Any other state leaves every bar hidden and leaves the empty text as the
	 * layout set it.
	 */
	private void applySingleProgress(int state, RemoteViews remoteView,int process) {
		remoteView.setViewVisibility(
				R.id.single_notification_warning_progressBar_empty,
				View.GONE);
		remoteView.setViewVisibility(
				R.id.single_notification_warning_progressBar_normal,
				View.GONE);
		remoteView.setViewVisibility(
				R.id.single_notification_warning_progressBar_warning,
				View.GONE);
		remoteView.setViewVisibility(
				R.id.single_notification_warning_progressBar_exceed,
				View.GONE);

		if(state==1){
			remoteView.setViewVisibility(
					R.id.single_notification_warning_progressBar_empty,
					View.VISIBLE);
			remoteView.setViewVisibility(R.id.single_notification_warning_progressBar_empty_text,View.VISIBLE);
		}
		else if(state==2){
			remoteView.setViewVisibility(
					R.id.single_notification_warning_progressBar_normal,
					View.VISIBLE);
			remoteView.setViewVisibility(R.id.single_notification_warning_progressBar_empty_text,View.GONE);
			// For example, state 2 with process 45 shows the normal bar 45 of 100 full.
			remoteView.setProgressBar(R.id.single_notification_warning_progressBar_normal, 100, process,false);
		}
		else if(state==3){
			remoteView.setViewVisibility(
					R.id.single_notification_warning_progressBar_warning,
					View.VISIBLE);
			remoteView.setViewVisibility(R.id.single_notification_warning_progressBar_empty_text,View.GONE);
			remoteView.setProgressBar(R.id.single_notification_warning_progressBar_warning, 100, process,false);
		}
		else if(state==4){
			remoteView.setViewVisibility(
					R.id.single_notification_warning_progressBar_exceed,
					View.VISIBLE);
			remoteView.setViewVisibility(R.id.single_notification_warning_progressBar_empty_text,View.GONE);
		}

	}

	/**
	 * Applies the same rules as applySingleProgress, separately to row 1 with state1 and process1
	 * and to row 2 with state2 and process2. For example, states 2 and 4 give a filled normal bar
	 * on row 1 and an exceed bar with no value on row 2.
	 */
	private void applyMergedProgress(int state1, int state2,int process1, int process2,RemoteViews remoteView) {
		remoteView.setViewVisibility(
				R.id.mergerd_notification1_warning_progressBar_empty,
				View.GONE);
		remoteView.setViewVisibility(
				R.id.mergerd_notification1_warning_progressBar_normal,
				View.GONE);
		remoteView.setViewVisibility(
				R.id.mergerd_notification1_warning_progressBar_warning,
				View.GONE);
		remoteView.setViewVisibility(
				R.id.mergerd_notification1_warning_progressBar_exceed,
				View.GONE);

		remoteView.setViewVisibility(
				R.id.mergerd_notification2_warning_progressBar_empty,
				View.GONE);
		remoteView.setViewVisibility(
				R.id.mergerd_notification2_warning_progressBar_normal,
				View.GONE);
		remoteView.setViewVisibility(
				R.id.mergerd_notification2_warning_progressBar_warning,
				View.GONE);
		remoteView.setViewVisibility(
				R.id.mergerd_notification2_warning_progressBar_exceed,
				View.GONE);

		if(state1==1){
			remoteView.setViewVisibility(
					R.id.mergerd_notification1_warning_progressBar_empty,
					View.VISIBLE);
			remoteView.setViewVisibility(R.id.mergerd_notification1_warning_progressBar_empty_text,View.VISIBLE);
		}
		else if(state1==2){
			remoteView.setViewVisibility(
					R.id.mergerd_notification1_warning_progressBar_normal,
					View.VISIBLE);
			remoteView.setViewVisibility(R.id.mergerd_notification1_warning_progressBar_empty_text,View.GONE);
			remoteView.setProgressBar(R.id.mergerd_notification1_warning_progressBar_normal, 100, process1, false);
		}
		else if(state1==3){
			remoteView.setViewVisibility(
					R.id.mergerd_notification1_warning_progressBar_warning,
					View.VISIBLE);
			remoteView.setViewVisibility(R.id.mergerd_notification1_warning_progressBar_empty_text,View.GONE);
			remoteView.setProgressBar(R.id.mergerd_notification1_warning_progressBar_warning, 100, process1, false);
		}
		else if(state1==4){
			remoteView.setViewVisibility(
					R.id.mergerd_notification1_warning_progressBar_exceed,
					View.VISIBLE);
			remoteView.setViewVisibility(R.id.mergerd_notification1_warning_progressBar_empty_text,View.GONE);
		}
		
		if(state2==1){
			remoteView.setViewVisibility(
					R.id.mergerd_notification2_warning_progressBar_empty,
					View.VISIBLE);		
			remoteView.setViewVisibility(R.id.mergerd_notification2_warning_progressBar_empty_text,View.VISIBLE);
		}
		else if(state2==2){
			remoteView.setViewVisibility(
					R.id.mergerd_notification2_warning_progressBar_normal,
					View.VISIBLE);
			remoteView.setViewVisibility(R.id.mergerd_notification2_warning_progressBar_empty_text,View.GONE);
			remoteView.setProgressBar(R.id.mergerd_notification2_warning_progressBar_normal, 100, process2, false);
		}
		else if(state2==3){
			remoteView.setViewVisibility(
					R.id.mergerd_notification2_warning_progressBar_warning,
					View.VISIBLE);
			remoteView.setViewVisibility(R.id.mergerd_notification2_warning_progressBar_empty_text,View.GONE);
			remoteView.setProgressBar(R.id.mergerd_notification2_warning_progressBar_warning, 100, process2, false);
		}
		else if(state2==4){
			remoteView.setViewVisibility(
					R.id.mergerd_notification2_warning_progressBar_exceed,
					View.VISIBLE);
			remoteView.setViewVisibility(R.id.mergerd_notification2_warning_progressBar_empty_text,View.GONE);
		}
	}

	/**
	 * Maps states 1 to 4 to parsed hex colours for the amount span. Any other state returns 0,
	 * which is fully transparent as an ARGB int.
	 */
	private int colorForState(int state) {
		int result = 0;
		switch (state) {
		case 1:
			result = Color.parseColor("#ffffff");
			break;
		case 2:
			result = Color.parseColor("#33cc33");
			break;
		case 3:
			result = Color.parseColor("#ff8C1A");
			break;
		case 4:
			result = Color.parseColor("#ff3d32");
			break;
		}
		return result;

	}

	/**
	 * texts gets one entry per displayed item, the first two in list order. Item types other than 1001 and 1002 reuse the
	 * previous span, or null for the first item.
	 */
	private void buildTexts() {
		int index=0;
		SpannableStringBuilder spanBuilder =null;
		for(NotificationItem item :  items){
			if(index>=texts.length) break;
			boolean b=false;
			String text="";
			// Appends the four-character suffix from the format to the content; only the part
			// before that suffix gets the spans below.
			if(item.getId()==1002){//流量
				text = String.format("%s剩余流量", item.getContent());
				// 在单位两侧加空格
				if(text.contains("M")){
					text = text.split("M")[0]+" M "+text.split("M")[1];
					b =true;
				}
				else if(text.contains("G")){
					text = text.split("G")[0]+" G "+text.split("G")[1];
					b =true;
				}
				spanBuilder = new SpannableStringBuilder(text);
				// AbsoluteSizeSpan with dip true enlarges just the amount to 20dp, and the colour
				// span over the same range reflects the item's state.
				spanBuilder.setSpan(
				new AbsoluteSizeSpan(20, true),
				0,
				b ?(text.length()-7) : (text.length()-4),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanBuilder.setSpan(new ForegroundColorSpan(colorForState(item.getState())), 0, b?(text.length()-7):(text.length()-4), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else if(item.getId()==1001){//话费
				// Only a colour span is applied here, with no size span. For example, content
				// "12.5" gives an 8-character text coloured over 0..4, so the suffix stays plain.
				text = String.format("%s剩余话费", item.getContent());
				spanBuilder = new SpannableStringBuilder(text);
				spanBuilder.setSpan(new ForegroundColorSpan(colorForState(item.getState())), 0, (text.length()-4), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			texts[index]=spanBuilder;
			index++;
		}
		// Titles take primaryItem and, for type 2, secondaryItem. In type 2 the first item's
		// content goes into the first template and the second item's content into the second,
		// whatever their ids.
		switch(type){
		case 0:
			summary = "灵犀话费达人";
			title = String.format("%s剩余话费", primaryItem.getContent());
			break;
		case 1:
			summary = "灵犀流量达人";
			title = String.format("%s剩余流量", primaryItem.getContent());
			break;
		case 2:
			summary = "灵犀流量话费达人";
			title = String.format("%s剩余话费", primaryItem.getContent())+","+String.format("%s剩余流量", secondaryItem.getContent());
			break;
		}
	}

	/**
	 * Large icon per type; the wallet logo is both case 0 and the default for any other type.
	 */
	private int iconForType() {
		int result = R.drawable.ic_notify_wallet_logo;
		switch (type) {
		case 0:
			result = R.drawable.ic_notify_wallet_logo;
			break;
		case 1:
			result = R.drawable.ic_notify_flow_logo;
			break;
		case 2:
			result = R.drawable.ic_notify_double_logo;;
			break;
		}
		return result;
	}

	/**
	 * Picks the status-bar icon from item states. Types 0 and 1 use primaryItem's state with two
	 * separate icon sets. Type 2 looks up a 4x4 grid, using the first item's state as the row and
	 * the second item's state as the column. A state outside 1 to 4 in types 0 and 1, or a second
	 * state outside that range in type 2, leaves the result at 0.
	 */
	private int buildStatusIcon() {

		int result = 0;
		if (type==0) {
			int state0 = primaryItem.getState();
			switch (state0) {
			case 1:
				result = R.drawable.ic_status_wallet_empty;
				break;
			case 2:
				result = R.drawable.ic_status_wallet_nor;
				break;
			case 3:
				result = R.drawable.ic_status_wallet_warning;
				break;
			case 4:
				result = R.drawable.ic_status_wallet_exceed;
				break;
			}
		}
		if (type==1) {
			int state0 = primaryItem.getState();
			switch (state0) {
			case 1:
				result = R.drawable.ic_status_flow_empty;
				break;
			case 2:
				result = R.drawable.ic_status_flow_nor;
				break;
			case 3:
				result = R.drawable.ic_status_flow_warning;
				break;
			case 4:
				result = R.drawable.ic_status_flow_exceed;
				break;
			}
		}

		if (type==2) {
			int state0 = primaryItem.getState();
			int state1 = secondaryItem.getState();
			if (state0 == 1) {
				switch (state1) {
				case 1:
					result = R.drawable.ic_status_empty_empty;
					break;
				case 2:
					result = R.drawable.ic_status_empty_nor;
					break;
				case 3:
					result = R.drawable.ic_status_empty_warning;
					break;
				case 4:
					result = R.drawable.ic_status_empty_exceed;
					break;
				}
			} else if (state0 == 2) {
				switch (state1) {
				case 1:
					result = R.drawable.ic_status_nor_empty;
					break;
				case 2:
					result = R.drawable.ic_status_nor_nor;
					break;
				case 3:
					result = R.drawable.ic_status_nor_warning;
					break;
				case 4:
					result = R.drawable.ic_status_nor_exceed;
					break;
				}
			} else if (state0 == 3) {
				switch (state1) {
				case 1:
					result = R.drawable.ic_status_warning_empty;
					break;
				case 2:
					result = R.drawable.ic_status_warning_nor;
					break;
				case 3:
					result = R.drawable.ic_status_warning_warning;
					break;
				case 4:
					result = R.drawable.ic_status_warning_exceed;
					break;
				}
			} else {
				switch (state1) {
				case 1:
					result = R.drawable.ic_status_exceed_empty;
					break;
				case 2:
					result = R.drawable.ic_status_exceed_nor;
					break;
				case 3:
					result = R.drawable.ic_status_exceed_warning;
					break;
				case 4:
					result = R.drawable.ic_status_exceed_exceed;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Builds an Intent that uses the data's action and carries the data's next action under the
	 * extra EXTRA_KEY_NEXT_ACTION; every body, delete and button binding goes through this method.
	 */
	private static Intent createIntent(NotificationIntentData data) {
		Intent intent = new Intent(data.getAction());
		intent.putExtra("EXTRA_KEY_NEXT_ACTION",data.getNextAction());
		return intent;
	}
}
