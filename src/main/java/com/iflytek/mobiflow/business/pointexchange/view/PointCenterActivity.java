/*
 * Shows the user's point tasks as an expandable list grouped by task type, plus an exchange banner
 * that opens a web page. Every resume shows a loading state, draws whatever task JSON is cached in
 * SettingsManager, and when online asks PointExchangeManager for fresh task and exchange-URL data.
 * The answers arrive as PointQueryResult events on the main thread, overwrite the cached JSON, and
 * the screen is redrawn from that cache. A BehaviorEvent triggers the same reload. A banner click
 * installs a static CreditActivity listener, which onDestroy clears again.
 */
package com.iflytek.mobiflow.business.pointexchange.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.guardstationlib.webview.CreditActivity;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.business.pointexchange.constants.PointTaskBehaviorType;
import com.iflytek.share.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AccountManager;
import unnamed.ActivityRouter;
import unnamed.BitmapSaver;
import unnamed.CreditWebHelper;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import de.greenrobot.event.EventBus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import unnamed.Logger;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import unnamed.NetworkUtil;
import unnamed.BehaviorRecorder;
import unnamed.PointExchangeManager;
import unnamed.PointQueryResult;
import unnamed.PointTaskInfo;
import unnamed.PointTaskListAdapter;
import unnamed.PointTaskListParser;
import unnamed.PointUrlExchangeInfo;
import unnamed.PointUrlParser;
import unnamed.SettingsManager;
import unnamed.StatisticsReporter;
import unnamed.StoragePaths;
import unnamed.TaskExecutor;
import unnamed.TaskTypeMapParser;
import unnamed.ToastUtil;
import unnamed.WeChatShareUtils;
import unnamed.WorkTask;

/**
* <p>我的积分主界面</p>
* 
*/
public class PointCenterActivity extends Activity implements View.OnClickListener {
	
	/* handler messages */
	private static final int REFRESH_DATA = 1;
	/* config string */
	private static final String point_task_json = "com.iflytek.mobi.POINT_TASK_JSON";
	/**
	 * Preference key for the exchange-URL JSON cached from a type 1056 result. A non-empty value
	 * shows the banner, and the banner click parses the URL from it.
	 */
	private static final String point_url_json = "com.iflytek.mobi.POINT_EXCHANGE_URL_JSON";
	
	/* ui components */
	private ExpandableListView listView;
	/**
	 * Title of the loading and error placeholder; its text switches between loading, offline and
	 * page-error messages.
	 */
	private TextView nullResultTitle;
	
	/* data */
	private List<String> groupTitles;
	/**
	 * Kept parallel to groupTitles: index i holds the tasks shown under title i. An entry may be
	 * null when the parsed task list was empty.
	 */
	private List<List<PointTaskInfo>> childItems;
	private PointTaskListAdapter adapter;
	
	/**
	 * Created on the main thread, so REFRESH_DATA always runs on the UI thread even when posted
	 * from other code paths.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    // Drops further queued REFRESH_DATA messages, so several posts in a row, such
                    // as from loadPointData and a task result, cause one redraw.
                    removeMessages(REFRESH_DATA);
                    // refresh data
                    refreshBannerVisibility();
                    // With cached tasks the list is shown even when offline, and a toast reports
                    // the failed load. Without a cache, the offline error page appears. When
                    // online it keeps the loading state until a query result arrives.
                    if(true == hasCachedTaskData()) {
                        showTaskLayout();
                        updateListView();
                        if(false == NetworkUtil.getInstance(PointCenterActivity.this).isConnected()){
                            ToastUtil.show(PointCenterActivity.this, "网络不给力，数据加载失败");
                        }
                    } else {
                        if(false == NetworkUtil.getInstance(PointCenterActivity.this).isConnected()) {
                            showNetworkErrorState();
                        }
                    }
                    break;
                
            }
        }

    };

    /**
     * Separate subscriber object that is registered and unregistered together with the activity;
     * it reloads the data on behavior events.
     */
    private PointEventListener eventListener = new PointEventListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.point_center_page);
		initViews();
		registerEventBus();
		bindListeners();
		WeChatShareUtils.register(this.getBaseContext(), "YOUR_WECHAT_APP_ID");
		initImageLoader();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Loading state first, then loadPointData, so cached data or an error page replaces the
	    // spinner once REFRESH_DATA is handled.
	    showLoadingState();
        loadPointData();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    unregisterEventBus();
	    WeChatShareUtils.unregister();
	    // The listener is an anonymous class that holds this activity; clearing the static field
	    // stops it from keeping a destroyed activity alive.
	    CreditActivity.creditListener = null;
	}
	
	/**
	 * Both objects must be registered here and unregistered in onDestroy, or events would reach a
	 * finished activity.
	 */
	public void registerEventBus() {
        EventBus.getDefault().register(this);
        EventBus.getDefault().register(eventListener);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(eventListener);
    }
    
    /**
     * Result types are told apart by number: type 1056 carries the exchange-URL JSON and type 1057
     * the task-list JSON. Each is stored under its preference key before the UI is refreshed from
     * it.
     */
    public void onEventMainThread(PointQueryResult resultEvent) {
		Logger.i("PointCenterActivity", "onEventMainThread PointExchangeResultEvent");
		if(resultEvent != null) {
			if (resultEvent.type == 1056) {
				// A failed or empty type 1056 result leaves the previously cached URL and the
				// banner state unchanged.
				if(resultEvent.data != null && resultEvent.errorCode == 0) {
					String pointExchangeUrlJson = resultEvent.data.getJsonStr();
					if(pointExchangeUrlJson != null) {
						Logger.i("PointCenterActivity", "pointExchangeUrlJson: " + pointExchangeUrlJson);
						SettingsManager.getInstance().putString(point_url_json, pointExchangeUrlJson);
                        // 用新请求的数据来决定是否显示banner
                        refreshBannerVisibility();
					}
				}
			} else if(resultEvent.type == 1057) {
				if(resultEvent.data != null) {
					if(resultEvent.errorCode == 0){
						String pointTaskJson = resultEvent.data.getJsonStr();
						if(pointTaskJson != null) {
							Logger.i("PointCenterActivity", "pointTaskJson: " + pointTaskJson);
							SettingsManager.getInstance().putString(point_task_json, pointTaskJson);
							// The task list is redrawn through the handler rather than directly,
							// so it merges with any refresh already queued.
							handler.sendEmptyMessage(REFRESH_DATA);
						}
					} else {
						// A failed task query shows the error page only when nothing is cached. A
						// toast is shown either way.
						showLoadError();
					}
				} else {
					showLoadError();
				}
			}
		}
	}

    
    private void initViews() {
        listView = (ExpandableListView)findViewById(R.id.expandableListView);
        // 去掉分组组件自带的小三角标
        listView.setGroupIndicator(null);
        nullResultTitle = (TextView)findViewById(R.id.point_center_page_null_result_layout_title);
    }
    
    private void bindListeners() {
        findViewById(R.id.point_center_banner).setOnClickListener(this);
        findViewById(R.id.point_center_page_null_result_layout).setOnClickListener(this);
        findViewById(R.id.point_center_page_return_btn).setOnClickListener(this);
        
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Indexes the parallel childItems list with the clicked group and child position.
				PointTaskInfo pointTaskInfo = childItems.get(groupPosition).get(childPosition);
				if(pointTaskInfo != null){
				    String action = pointTaskInfo.getAction();
				    
				    //@埋点@FT14004	我的积分任务列表项点击
	                reportTaskTarget(pointTaskInfo);
				    
				    if(TextUtils.isEmpty(action) == false) {
	                    if(true == isSubAccountAllowed(pointTaskInfo.getTaskCode())) {
	                        // The task's action string is opened as a URI through ActivityRouter,
	                        // and only when the sub-account limit allows it.
	                        ActivityRouter.open(PointCenterActivity.this, Uri.parse(action));
	                    }
	                }
				}
				// Returning true marks the click as handled.
				return true;
			}
		});
	}
	
	/**
	 * Only the add-sub-account task (F005) can be blocked: with 3 or more sub-accounts on the
	 * stored account it shows a limit toast and returns false. Every other task code returns true,
	 * as does F005 when there is no stored account or no list.
	 */
	private boolean isSubAccountAllowed(String behaviorId) {
	    if(PointTaskBehaviorType.add_subaccount_flow_behavior.mId.equals(behaviorId)) {
           AccountData account = AccountManager.readAccount();
           if(account != null) {
               List<AccountData> list = account.getSubAccountData();
               if(null != list && 0 != list.size() && list.size() >= 3) {
                   ToastUtil.show(this, "好友个数已达上限");
                   return false;
               }
           }
        }
	    return true;
	}

    /**
     * <p>积分任务列表选中</p>
     * <p>埋点编号：FT14004</p>
     * <p>参数：</p>
     * d_target	积分任务    任务编码
     * 
     * @param pointTaskInfo
     */
	private void reportTaskTarget(PointTaskInfo pointTaskInfo) {
	    if(! TextUtils.isEmpty(pointTaskInfo.getTaskCode())){
            // A click on the rating task (F003) also reports FT15001 with source creditsrecord, in
            // addition to FT14004.
            if(PointTaskBehaviorType.good_evluate_flow_behavior.mId.equals(pointTaskInfo.getTaskCode())){
                StatisticsReporter.report(this, "FT15001", "d_from",
                        DKeyValue.KEY_FT15001_D_EVALUATE_SHOW_FROM.creditsrecord.toString());
            }
            StatisticsReporter.report(this, "FT14004", "d_target", pointTaskInfo.getTaskCode());
        }
    }

    /**
     * Posts REFRESH_DATA in both branches so the cache is drawn at once. The two network requests
     * are made only when online, and their answers come back as PointQueryResult events.
     */
    private void loadPointData() {
		// 未连网
		if(false == NetworkUtil.getInstance(this).isConnected()) {
		    handler.sendEmptyMessage(REFRESH_DATA);
		} else {
			handler.sendEmptyMessage(REFRESH_DATA);
			PointExchangeManager.getInstance(this).requestQueryPointTask();
			PointExchangeManager.getInstance(this).requestExchangeUrl();
		}
	}
	
	/**
	 * Rebuilds groupTitles and childItems from the cached JSON. Each type-map entry adds its value
	 * as a group title and the tasks whose type equals its key. Example: entry "2" to "Daily" adds
	 * the group "Daily" holding every task with type 2. Group order follows the iteration order of
	 * the parsed set and maps.
	 */
	private void loadTaskData() {
	    groupTitles = new ArrayList<String>();
        childItems = new ArrayList<List<PointTaskInfo>>();
        String pointTaskJson = SettingsManager.getInstance().getString(point_task_json, "");
        if(pointTaskJson != null) {
            Logger.i("PointCenterActivity", "pointTaskJson: " + pointTaskJson);
            
            List<PointTaskInfo> lastPointTaskInfos = PointTaskListParser.parseTaskList(pointTaskJson);
            Set<Map> typeDetailSet = TaskTypeMapParser.parseTaskTypes(pointTaskJson);

            // If either parse returns null, both lists stay empty and the list shows no groups.
            if(lastPointTaskInfos != null && typeDetailSet != null) {
                for(Map<String, String> map : typeDetailSet) {
                    for(Map.Entry<String, String> entry : map.entrySet()) {
                        Logger.d("PointCenterActivity", "key: " + entry.getKey() + ", value: " + entry.getValue());
                        groupTitles.add(entry.getValue());
                        childItems.add(filterTasksByType(lastPointTaskInfos, entry.getKey()));
                    }
                }
                
				if(groupTitles != null && groupTitles.size() == 0 ){
                }
            }
        }
	}
	
	/**
	 * <p>初始化组件ImageLoader</p>
	 */
	public void initImageLoader() {
		// Disk cache folder under external storage, used by ImageLoader for task and share images.
		File cacheDir = new File(Environment.getExternalStorageDirectory(),
				"/mobiwallet/imagecache/");

		// 3 loader threads. A 2 MB LRU memory cache plus a 5 MB memory cache size setting. Disk
		// files named by MD5 of the URL and treated as expired after 7 * 24 * 60 * 60 = 604800
		// seconds, which is one week.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(3)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(5 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCache(new LimitedAgeDiskCache(cacheDir, 7L * 24 * 60 * 60))
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Returns a new list of tasks whose numeric type equals taskType. A null or empty input
	 * returns null rather than an empty list. taskType must be an integer string, because
	 * Integer.parseInt is applied for every task.
	 */
	private List<PointTaskInfo> filterTasksByType(
			List<PointTaskInfo> lastPointTaskInfos, String taskType) {
		List<PointTaskInfo> targetPointTaskInfos = new ArrayList<PointTaskInfo>();
		if (lastPointTaskInfos != null && 0 != lastPointTaskInfos.size()) {
			for (PointTaskInfo pointTaskInfo : lastPointTaskInfos) {
				if (pointTaskInfo.getTaskType() == Integer.parseInt(taskType)) {
					targetPointTaskInfos.add(pointTaskInfo);
				}
			}
		} else {
			targetPointTaskInfos = null;
		}
		return targetPointTaskInfos;
	}
	
	/**
	 * Keeps cached content on screen when some exists; the toast shows in both cases.
	 */
	private void showLoadError() {
	    if(false == hasCachedTaskData()) {
            showTaskLayout();
		    showNetworkErrorState();
	    }
		ToastUtil.show(this, "数据加载失败");
	}
	
	/**
	 * True when the stored task JSON is neither null nor empty; the JSON is not parsed.
	 */
	private boolean hasCachedTaskData() {
        String pointTaskJson = SettingsManager.getInstance().getString(point_task_json, "");
        if(false == TextUtils.isEmpty(pointTaskJson)){
            return true;
        } else {
            return false;
        }
    }
	
	/**
	 * Hides the task list and spinner and shows the retry icon; tapping the placeholder reloads
	 * through onClick.
	 */
	private void showNetworkErrorState() {
	    findViewById(R.id.point_center_page_task_layout).setVisibility(View.GONE);
	    findViewById(R.id.point_center_page_null_result_layout).setVisibility(View.VISIBLE);
	    findViewById(R.id.point_center_page_null_result_layout_loading_progressbar).setVisibility(View.GONE);
	    findViewById(R.id.point_center_page_null_result_layout_icon).setVisibility(View.VISIBLE);
	    // Connectivity is checked at call time to choose between the offline text and the generic
	    // page-error text.
	    if(false == NetworkUtil.getInstance(this).isConnected()) {
	        nullResultTitle.setText("网络不给力\n点击屏幕重试");
	    } else {
	        nullResultTitle.setText("页面飞走了\n点击屏幕重试");
	    }
	}
	
	/**
	 * The banner is shown only while exchange-URL JSON is cached; its content is not checked here.
	 */
	private void refreshBannerVisibility() {
	    String pointUrlExchargeInfo = SettingsManager.getInstance().getString(point_url_json, "");
	    if(TextUtils.isEmpty(pointUrlExchargeInfo)) {
	        findViewById(R.id.point_center_banner).setVisibility(View.GONE);
	    } else {
	        findViewById(R.id.point_center_banner).setVisibility(View.VISIBLE);
	    }
	}
	
	private void showLoadingState() {
	    findViewById(R.id.point_center_page_task_layout).setVisibility(View.GONE);
	    findViewById(R.id.point_center_page_null_result_layout).setVisibility(View.VISIBLE);
	    findViewById(R.id.point_center_page_null_result_layout_icon).setVisibility(View.GONE);
	    findViewById(R.id.point_center_page_null_result_layout_loading_progressbar).setVisibility(View.VISIBLE);
	    nullResultTitle.setText("努力加载中...\n");
	}
	
	/**
	 * Swaps the placeholder for the task list; the list content itself comes from updateListView.
	 */
	private void showTaskLayout() {
	    findViewById(R.id.point_center_page_task_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.point_center_page_null_result_layout).setVisibility(View.GONE);
	}

	/**
	 * Reads the cache again through loadTaskData, then reuses one adapter across refreshes,
	 * setting the new lists and attaching it again.
	 */
	private void updateListView() {
	    loadTaskData();
	    
        if(adapter == null){
            adapter = new PointTaskListAdapter(this, listView);
        }
        adapter.setGroupData(groupTitles);
        adapter.setChildData(childItems);
        listView.setAdapter(adapter);
        listView.setDividerHeight(-1);
        listView.setFocusable(false);
        adapter.notifyDataSetChanged();
	}

    @Override
    public void onClick(View v) {
        // Dispatches on the three views wired in bindListeners: banner, placeholder and return
        // button.
        if(v.getId() == R.id.point_center_banner) {
        	//FT14005	积分兑换banner的点击
        	StatisticsReporter.report(this, "FT14005");
            // The banner needs a connection because it opens a web page; offline, only a toast is
            // shown.
            if(true == NetworkUtil.getInstance(this).isConnected()) {
                // The URL comes from the cached type 1056 JSON. If parsing yields no URL, the
                // click only records FT14005.
                PointUrlExchangeInfo pointUrlExchargeInfo = PointUrlParser.parseUrl(SettingsManager.getInstance().getString(point_url_json, ""));
                if(pointUrlExchargeInfo != null && pointUrlExchargeInfo.getUrl() != null){
                    String url = pointUrlExchargeInfo.getUrl();
                    if(url != null) {
                        
                        // Enables the share button in the credit web page before it opens.
                        CreditWebHelper.setShowShareButton(true);
                        
                        Intent creditIntent = new Intent();
                        creditIntent.setClass(this, CreditActivity.class);
                        creditIntent.putExtra("navColor","#0acbc1");
                        creditIntent.putExtra("titleColor","#ffffff");
                        creditIntent.putExtra("url",url);
                        startActivity(creditIntent);
                        //积分兑换FT14008分享
                        CreditActivity.creditListener=new CreditActivity.CreditListener() {
                            @Override
                            public void onShareClick(WebView web, final String shareUrl, final String shareThumbnail , final String shareTitle, final String shareSubtitle )
                            {
                                StatisticsReporter.report(getApplicationContext(),"FT14008");
                                //后台保存分享图片后拉起分享
                                WorkTask launchShareTask = new WorkTask() {
                                    @Override
                                    protected void doWork() {
                                        Uri sharePicUri =null ;
                                        if(!TextUtils.isEmpty(shareThumbnail))
                                        { String flowBagCorver="duibaShareImageBitmap";
                                          Bitmap shareBitmap = ImageLoader.getInstance().loadImageSync(shareThumbnail);
                                          if(shareBitmap!=null){
                                              // The file name is the MD5 of a fixed key, so each
                                              // share overwrites the same cached file. The Uri is
                                              // built from that same path and name.
                                              BitmapSaver.saveBitmapToFile(shareBitmap, StoragePaths.cachePath, new Md5FileNameGenerator().generate(flowBagCorver), true);
                                              sharePicUri = Uri.parse(StoragePaths.cachePath + new Md5FileNameGenerator().generate(flowBagCorver));
                                          }
                                        }
                                        // If the thumbnail is empty or fails to load, sharePicUri
                                        // stays null and the share starts without a picture. The
                                        // text is the title and the URL separated by CRLF.
                                        ShareUtils.launchShareActivity(getApplicationContext(),shareTitle,shareUrl,sharePicUri,shareTitle+ "\r\n" + shareUrl ,shareUrl,sharePicUri,null,null);
                                    }
                                };
                                TaskExecutor.executor.execute(launchShareTask);
                            }

                            @Override
                            public void onLoginClick(WebView web, String shareUrl)
                                    {
                                        // Both buttons have no listener, so either one just closes
                                        // the dialog.
                                        new android.app.AlertDialog.Builder(web.getContext()).setTitle("跳转登录").setMessage("跳转到登录页面？").setPositiveButton("是", null).setNegativeButton("否", null).show();
                                    }
                        };
                    }
                }
            } else {
                ToastUtil.show(this, "呃，网络不给力，检查网络后重试");
            }
        } else if(v.getId() == R.id.point_center_page_null_result_layout){
            // Tapping the placeholder retries with the same sequence as onResume.
            showLoadingState();
            loadPointData();
        } else if(v.getId() == R.id.point_center_page_return_btn) {
             finish();
        }
    }
    
    class PointEventListener {
        private PointEventListener() {}

        /**
         * Any BehaviorEvent restarts loading, so the list shows the new task state after the
         * event.
         */
        public void onEventMainThread(BehaviorRecorder.BehaviorEvent behaviorEvent) {
            showLoadingState();
            loadPointData();
        }
    }
}
