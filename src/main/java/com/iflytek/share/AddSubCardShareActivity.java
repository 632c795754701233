/*
 * Shows a grid of apps to share content to, built from intent extras, and sends the chosen content
 * to the picked app. loadShareData queries share targets and puts two WeChat entries first when
 * the WeChat helper is available. It then builds a short priority list (WeChat, QQ and Qzone
 * labels, padded from the remaining apps) for the first view; the "more" button swaps in the full
 * list. A tap on an item sends the content through ShareUtils, reports statistics and sets the
 * add-sub-card flag in SettingsManager; onResume consumes that flag. onCreate must bind views in
 * loadShareData before initSlogan, and initRecord must run before any click or key handler uses
 * flowRecord.
 */
package com.iflytek.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.mobiflow.LogoffFeatureActivity;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.business.pointexchange.constants.PointTaskBehaviorType;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.StatisticsReporter;
import unnamed.EvaluateManager;
import unnamed.Logger;
import unnamed.NetworkStatus;
import unnamed.TaskInfo;
import unnamed.BehaviorRecorder;
import unnamed.SettingsManager;
import unnamed.AppInfoAdapter;
import unnamed.AppInfo3;
import unnamed.ThumbnailSource;
import unnamed.TaskRegistry;
import unnamed.ToastUtil;
import unnamed.WeChatShareUtils;

public class AddSubCardShareActivity extends LogoffFeatureActivity 
										implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Default statistics code; a "blc_code" extra replaces it. reportShare sends an extra event
	 * only when the code differs from this default.
	 */
	private String blcCode = "FT03003";
	public String [] shareIntentTypes;
	private String wxFriendShareTitle;
	private GridView shareGridView;
	private TextView shareSloganView;
	/**
	 * Ends up as priority entries followed by all other entries; this full list is shown once
	 * "more" is pressed.
	 */
	private List<AppInfo3> shareAppList;
	/**
	 * Entries shown in the grid first, after padding or trimming in loadShareData.
	 */
	private List<AppInfo3> priorityAppList;
	private List<AppInfo3> otherAppList;
	private AppInfoAdapter  shareAdapter; 
	private String friendShareContent;
	private String friendShareUrl;
	private Uri themeShareImageUri;
	private String fromSource;
	private String  wxFriendShareContent;
	 // Parcelable 形成的Uri 其实是一个标准的String URI
	private Parcelable wxShareImageUri;
	/**
	 * Key into TaskRegistry.stepStacks and the behavior id passed to every recordBehavior call
	 * here.
	 */
	private String shareFlowBehaviorId = PointTaskBehaviorType.share_flow_behavior.mId;
	private TaskInfo flowRecord;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered before loadShareData, which asks WeChatShareUtils whether it is available and which
		// timeline features it supports. This is undone in onDestroy.
		WeChatShareUtils.register(getBaseContext(), "YOUR_WECHAT_APP_ID");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_subcard_share_layout);
		bindButtons();
		loadShareData();
		initSlogan();
		initRecord();
		readShareSource();
		    
	}
	
	private void readShareSource() 
	{
		Intent intent = getIntent();
		if (intent != null) {
			fromSource = intent.getStringExtra("share_d_from");
		}
	}
	
	private void initRecord() {
		// Requires stepStacks to hold an entry for shareFlowBehaviorId; a missing entry makes
		// getTaskInfo run on null and throw NullPointerException.
		flowRecord = TaskRegistry.stepStacks.get(shareFlowBehaviorId).getTaskInfo();
	}
	@Override
	public void onResume(){
		
		// markShareDone sets this flag after a share, so returning from the target app runs
		// handleAddSubCardScene once; clearing it stops later resumes from repeating it.
		if(true == SettingsManager.getInstance().isAddSubCard()){
			EvaluateManager.getInstance(this).handleAddSubCardScene();
			SettingsManager.getInstance().setAddSubCard(false);			
		}
		
		super.onResume();
	}
	
	
	class ThumbnailLoader implements ThumbnailSource {
		private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		public ThumbnailLoader() {
			String pkName = AddSubCardShareActivity.this.getPackageName();
			uriMatcher.addURI(pkName, "#", 1);
		}
		
		@Override
		public boolean isAvailable(Object... params) {
			boolean isSatified = false;
			// params[0] must be a String; any other type throws ClassCastException.
			String path = (String) params[0];
			Uri uri = Uri.parse(path);
			switch (uriMatcher.match(uri)) {
			case 1:
				isSatified = true;
				break;
			}
			
			return isSatified;
		}

		public Bitmap loadThumbnail(Object... params) {
			Bitmap thumb = null;
			String path = (String) params[0];
			Uri uri = Uri.parse(path);
			// A URI that does not match returns null without opening any stream.
			switch (uriMatcher.match(uri)) {
			case 1:
				InputStream in = null;
				try {
					in = AddSubCardShareActivity.this.getApplicationContext().getContentResolver()
							.openInputStream(uri);
					// decodeStream yields null when the data is not a decodable image, so callers
					// can get null even without an exception.
					thumb = BitmapFactory.decodeStream(in);
				} catch (FileNotFoundException e) {
					Logger.error("AddSubCardShareActivity","BitmapFactory decodeStream ERROR");
					thumb = null;
				} finally {
					// The stream is closed on every path; a failing close is ignored, as the
					// bitmap is already decoded.
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
				break;
			default:
				break;
			}
			
			return thumb;
		}

		@Override
		public Object load(Object[] params) {
			return loadThumbnail(params);
		}
	}
	
	private void initSlogan() {
		// Set before any share can be sent, so WeChat shares made from item clicks can resolve
		// thumbnails.
		WeChatShareUtils.setThumbCondition(new ThumbnailLoader());
		// the view is only bound when there are apps to share to
		if (shareSloganView != null) {
			shareSloganView.setText("\u628a\u7231\u4f20\u51fa\u53bb\uff0c\u8fbe\u4eba\u5b88\u62a4\u4f60");
		}
		
	}
	
	private void bindButtons()
	{
		findViewById(R.id.add_subcard_cancel_btn).setOnClickListener(this);
		findViewById(R.id.add_subcard_friend_share_more).setOnClickListener(this);			
	}

	private void loadShareData()
	{
	
		Intent intent = getIntent();
		// May be null; it is passed through unchanged to queryShareApps.
		String[] packageNameArray = intent.getStringArrayExtra("share_destination");
		friendShareContent = intent.getStringExtra("friend_share_content");
		friendShareUrl = intent.getStringExtra("friend_share_url");
		wxFriendShareContent = intent.getStringExtra("wx_friend_share_content");
		wxFriendShareTitle = intent.getStringExtra("wx_friend_share_title");
		wxShareImageUri = intent.getParcelableExtra("theme_wx_share_image_path_uri");
		themeShareImageUri = intent.getParcelableExtra("theme_share_image_path_uri");
		shareIntentTypes = intent.getStringArrayExtra("share_intent_types");
	
		showDialogTitle(intent);
		
	    if(intent.getStringExtra("blc_code") != null)
         blcCode = intent.getStringExtra("blc_code");
	
		
		// The last argument tells queryShareApps whether an image is part of the share.
		shareAppList = ShareUtils.queryShareApps(this,shareIntentTypes,
				packageNameArray,themeShareImageUri != null);
		
		if(WeChatShareUtils.isAvailable()){
			//微信分享开始
			List<AppInfo3> wxInfoList = new ArrayList<AppInfo3>();
			
	          // Queried WeChat entries are dropped so the two built entries below are the only
	          // WeChat items in the list.
	          for(AppInfo3 info:shareAppList){
	        	  if(info.getPackageName().equalsIgnoreCase("com.tencent.mm"))
	        		  wxInfoList.add(info);
	          }
	         shareAppList.removeAll(wxInfoList);
		
			   // Both inserts use index 0, so when the timeline entry is added it ends up before
			   // the friend entry.
			   shareAppList.add(0,createAppInfo(getString(R.string.wx_share_to_friend),
				 "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", getResources().getDrawable(R.drawable.share_to_friend)));
			 
			   if(WeChatShareUtils.isTimelineSupported()){
				   shareAppList.add(0,createAppInfo(getString(R.string.wx_share_to_timeline),
				    "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", 
				    getResources().getDrawable(R.drawable.share_to_time_line_icon)));
			    }
		}
	   
		// When WeChatShareUtils is available, the list holds at least the friend entry, so this exit only
		// fires otherwise. The caller then still runs initSlogan, initRecord and readShareSource.
		if (shareAppList == null || shareAppList.size() <= 0)
		{
			ToastUtil.show(this, getString(R.string.setting_recommend_error_toast));
			finish();
			return;
		}
		
		// The outer loop in filterAppsByName walks these labels, so the priority list follows this
		// order rather than the queried order.
		String [] priorityAppLabels = new String [] {getString(R.string.wx_share_to_friend),getString(R.string.wx_share_to_timeline),getString(R.string.share_to_qq_friend),getString(R.string.share_to_qzone)};
		priorityAppList = filterAppsByName(this, shareAppList, priorityAppLabels);
		
		// The remainder after removing priority entries; the full list is then rebuilt as priority
		// first, then the remainder.
		otherAppList = new ArrayList<AppInfo3>(shareAppList);
		otherAppList.removeAll(priorityAppList);
		//重新取shareAppList
		shareAppList = new ArrayList<AppInfo3>(priorityAppList);
		shareAppList.addAll(shareAppList.size(),otherAppList);
		
		// Pads or trims the first view. Example: 2 priority and 5 others gives x=2, so 4 items; 5
		// priority and 1 other gives min(2,1)=1, so 6 items; 9 priority is cut to its first 7 as a
		// subList view. With exactly 7 no branch runs.
		if(priorityAppList.size() <= 3){
		  int x =	4-priorityAppList.size();
		  int y = otherAppList.size();
		  priorityAppList.addAll(otherAppList.subList(0, minOf(x,y)));
		}else if(priorityAppList.size() > 3 && priorityAppList.size() < 7){
		  int x = 7 - priorityAppList.size();
		  int y = otherAppList.size();
		  priorityAppList.addAll(otherAppList.subList(0, minOf(x,y)));
		}else if(priorityAppList.size() > 7){
			int x = 7;
			int y = priorityAppList.size();
			priorityAppList = priorityAppList.subList(0,minOf(x,y));
		}
		
		
		// Both this view and shareSloganView come from the same id, so initSlogan's text lands on
		// this view.
		TextView shareTextView = (TextView)findViewById(R.id.add_subcard_share_text_view);
		shareGridView = (GridView)findViewById(R.id.add_subcard_friend_share_grid_view);
		shareSloganView = (TextView)findViewById(R.id.add_subcard_share_text_view);
		
		shareTextView.setVisibility(View.VISIBLE);
		shareGridView.setVisibility(View.VISIBLE);
		shareAdapter = new AppInfoAdapter(this);
		
		if(priorityAppList.size() > 0 ){
		  shareAdapter.setItems(priorityAppList);	
		}else {
	      shareAdapter.setItems(shareAppList);	
		}
		shareGridView.setAdapter(shareAdapter);
		shareGridView.setOnItemClickListener(this);
	}
	
	private void showDialogTitle(Intent intent) {
	
		// The title is replaced only for a non-empty extra; otherwise the layout's own title
		// stays.
		String dialogTitle = intent.getStringExtra("share_title");
		if(!TextUtils.isEmpty(dialogTitle)){
			TextView titleTV = (TextView)findViewById(R.id.share_dialog_title_tv);
			titleTV.setText(dialogTitle);
		}
	}

	//获取recommendAPPS 	
	private List<AppInfo3> filterAppsByName(Context context,List<AppInfo3> shareApps,String[] appNameArray) {
		// An app matches when its label equals a name ignoring case or starts with it
		// (case-sensitive). The class named by setting_qq_to_pc_classname is left out. An app
		// matching two names is added once per name.
		List<AppInfo3> resultList = new ArrayList<AppInfo3>();
		
		for(int i =0 ; i< appNameArray.length; i++){
		 for(AppInfo3 info : shareApps){
			//获取label
			 String label = info.getLabel();
			 if(appNameArray[i].equalsIgnoreCase(label) 
					 || label.startsWith(appNameArray[i])){
					if(!context.getString(R.string.setting_qq_to_pc_classname).equalsIgnoreCase(
								info.getClassName()))
						resultList.add(info);
	
				}
			}
		}
		return resultList;
	}
		
	
	@Override
	protected void onStop()
	{
		super.onStop();		
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the register call in onCreate; the toast is cancelled so it does not outlive
		// the activity.
		ToastUtil.cancel();
		WeChatShareUtils.unregister();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		AppInfo3 appInfo = (AppInfo3)parent.getItemAtPosition(position);
		
	
		// Every branch uses wxFriendShareTitle as the title. Only this WeChat branch substitutes
		// wxFriendShareContent; the QQ and default branches pass identical arguments.
		if (appInfo.getPackageName().equalsIgnoreCase(getString(R.string.setting_tencent_mm_package)))
		{
			// WeChat uses its own content when given, otherwise the shared content
			if(wxFriendShareContent ==null){
					// The fallback is stored in the field, so later clicks reuse it without
					// checking again.
					wxFriendShareContent = friendShareContent;
			}
				
			ShareUtils.sendToApp(
					this, 
					appInfo.getPackageName(), 
					appInfo.getClassName(),
					appInfo.getType(), 
					wxFriendShareTitle, 
					wxFriendShareContent, 
					friendShareUrl, 
					themeShareImageUri == null ? null : themeShareImageUri.toString(),
					wxShareImageUri == null ? null : wxShareImageUri.toString());
		}else if(appInfo.getPackageName()
				.equalsIgnoreCase(getString(R.string.setting_qq_package))){
			
			ShareUtils.sendToApp(
					this, 
					appInfo.getPackageName(), 
					appInfo.getClassName(),
					appInfo.getType(), 
					wxFriendShareTitle, 
					friendShareContent, 
					friendShareUrl, 
					themeShareImageUri == null ? null : themeShareImageUri.toString(),
					wxShareImageUri == null ? null : wxShareImageUri.toString());
			
		}
		else
		{		
			ShareUtils.sendToApp(
					this, 
					appInfo.getPackageName(), 
					appInfo.getClassName(),
					appInfo.getType(), 
					wxFriendShareTitle, 
					friendShareContent, 
					friendShareUrl, 
					themeShareImageUri == null ? null : themeShareImageUri.toString(),
					wxShareImageUri == null ? null : wxShareImageUri.toString());
		}	
		//post到CP
		reportShare(blcCode,appInfo);
		
		// Sets the flag that the next onResume consumes.
		markShareDone();
		BehaviorRecorder.getInstance(getApplicationContext()).
			recordBehavior(getClass(), PointTaskBehaviorType.share_flow_behavior.mId,	TaskInfo.STEP_SHARE_FLOW, flowRecord);
		
	}
	

	private void reportShare(String blcCode,AppInfo3 appInfo) {
		// A custom code adds a separate event carrying the coarse category. The FT03003 event is
		// always sent, with d_from only when non-empty, the current network state and the detailed
		// target.
		if(! blcCode.equalsIgnoreCase("FT03003")){
			Map<String, String> entry = new HashMap<String, String>();
			String target = resolveTargetCategory(appInfo,this);
			entry.put("d_target",target);
			StatisticsReporter.report(this, blcCode, entry);
		}
		Map<String, String> data = new HashMap<String, String>();
		if (!TextUtils.isEmpty(fromSource)) {
		    data.put("d_from", fromSource);
		}
		data.put("d_state", NetworkStatus.getCurrent().toString());

		//拼到evt里面的,
		String target = resolveDetailedTarget(appInfo,this);
		data.put("d_target", target);
		StatisticsReporter.report(this, "FT03003", data);
	}
	
	//定制的app_evt里面的对d_target的定义
	public static String resolveDetailedTarget(AppInfo3 appInfo,Context context) {
		// The class name is lowercased, but every comparison ignores case, so mixed-case constants
		// still match. Example: ShareToTimeLineUI gives "friend" and ShareImgUI gives "mm".
		String className = appInfo.getClassName().toLowerCase();
		String target = null;
		if (className.equalsIgnoreCase("com.tencent.mobileqq.activity.JumpActivity")) {
        		target = "qq";
		} else if (className.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareImgUI")) {
			target = "mm";
		} else if (className.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
			target = "friend";
		} else if (className.equalsIgnoreCase("com.sina.weibo.EditActivity")) {
			target = "snweibo";
		} else if (className.equalsIgnoreCase("com.sina.weibo.ComposerDispatchActivity")) {
			target = "snweibo";
		} else if (className.equalsIgnoreCase("com.sina.weibopro.EditActivity")) {
			target = "snweibo";
		} else if (className.equalsIgnoreCase("com.tencent.WBlog.intentproxy.TencentWeiboIntent")) {
			target = "qqweibo";
		} else if (className.equalsIgnoreCase("com.qzone.ui.operation.QZonePublishMoodActivity")) {
			target = "qzone";
		} else if (className.equalsIgnoreCase("com.qzonex.module.operation.ui.qzonepublishmoodactivity")) {
			target = "qzone";
		} else if (className.equalsIgnoreCase("com.renren.mobile.android.publisher.InputPublisherActivity")) {
			target = "renren";
		} else {
			target = "others";
		}
		return target;
	}
	
	
	// weibo and renren targets keep the default "others" category here
	public static String resolveTargetCategory(AppInfo3 appInfo,Context context) {
		String className = appInfo.getClassName().toLowerCase();
		// Starts at "others"; the QQ, WeChat and Qzone class names map to the same values as
		// resolveDetailedTarget, e.g. JumpActivity gives "qq".
		String target = "others";
		if (className.equalsIgnoreCase("com.tencent.mobileqq.activity.JumpActivity")) {
			target = "qq";
		} else if (className.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareImgUI")) {
			target = "mm";
		} else if (className.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
			target = "friend";
		} else if (!className.equalsIgnoreCase("com.sina.weibo.EditActivity") &&
				!className.equalsIgnoreCase("com.sina.weibo.ComposerDispatchActivity") && 
				!className.equalsIgnoreCase("com.sina.weibopro.EditActivity") &&
				!className.equalsIgnoreCase("com.tencent.WBlog.intentproxy.TencentWeiboIntent")) {
			if (className.equalsIgnoreCase("com.qzone.ui.operation.QZonePublishMoodActivity")) {
				target = "qzone";
			} else if (className.equalsIgnoreCase("com.qzonex.module.operation.ui.qzonepublishmoodactivity")) {
				target = "qzone";
			} else if (!className.equalsIgnoreCase("com.renren.mobile.android.publisher.InputPublisherActivity")) {
				target = "others";
			}
		}  
		return target;
	}
	
	
	private void markShareDone()
	{
		SettingsManager.getInstance().setAddSubCard(true);
	}
	
	/**
	 * Sets only label, package, class and icon; onItemClick passes whatever getType returns for
	 * these built entries.
	 */
	private static AppInfo3 createAppInfo(String label, String packageName, String className, Drawable icon)
	{
		 AppInfo3 appInfo = new AppInfo3();
		appInfo.setLabel(label);
		appInfo.setPackageName(packageName);
		appInfo.setClassName(className);
		appInfo.setIcon(icon);
		return appInfo;
	}

	private int minOf(int x, int y) {
		// Ties return y; e.g. minOf(2,5)=2 and minOf(3,3)=3.
		return x>=y ? y : x;
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		// Returning true skips Activity.onTouchEvent, which can close the activity on a touch
		// outside its window.
		if (aEvent.getAction() == MotionEvent.ACTION_DOWN
			&& isOutsideWindow(this, aEvent)) {
			return true;
		}

		return super.onTouchEvent(aEvent);
	}

	private boolean isOutsideWindow(Activity context, MotionEvent aEvent) {
		int x = (int) aEvent.getX();
		int y = (int) aEvent.getY();
		// Example: width 720 and slop 16 treat x above 736 or below -16 as outside.
		int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		View decorView = context.getWindow().getDecorView();

		return x < -slop || y < -slop || x > (decorView.getWidth() + slop)
				|| y > (decorView.getHeight() + slop);
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.add_subcard_cancel_btn: 
			// finish only schedules closing, so the cancel step is still recorded in this call.
			finish();
			BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(getClass(), shareFlowBehaviorId, 
				TaskInfo.STEP_CANCEL, flowRecord);
			break;
		case R.id.add_subcard_friend_share_more :
			// Hides the button, adds 40 pixels of bottom padding and rebinds the adapter with the
			// full priority-then-others list.
			findViewById(R.id.add_subcard_friend_share_more).setVisibility(View.GONE);
			findViewById(R.id.add_subcard_friend_share_grid_view).setPadding(0, 0, 0, 40);
			shareAdapter.setItems(shareAppList);
			shareGridView.setAdapter(shareAdapter);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only records the cancel step; super still handles the key, so back closes the activity
		// as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(getClass(), shareFlowBehaviorId, 
				TaskInfo.STEP_CANCEL, flowRecord);
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
