/*
 * Feeds an ExpandableListView with group titles and, for each group, a list of PointTaskInfo rows
 * showing task name, detail, logo, a points figure and an optional arrow. setGroupData and
 * setChildData must be called before the list asks for counts, because both lists start null and
 * are read directly. childList is indexed by the same positions as groupList. The constructor
 * configures the shared ImageLoader, and each child row passes its logo URL to that loader. Group
 * views expand their own group each time they are built, so children always show.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.mobiflow.R;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

/**
 * 赚流量任务列表适配器
 */
public class PointTaskListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ExpandableListView expandableListView;
	private List<String> groupList;
	private List<List<PointTaskInfo>> childList;
	// 图片缓存目录
	private File imageCacheDir = new File(Environment.getExternalStorageDirectory(), "/mobiwallet/imagecache/");
	// 图片展示配置
	private DisplayImageOptions imageOptions;
	
	// 分组和子项共用的视图
	class ViewHolder {
		TextView groupTextView;
		ImageView logoView;
		TextView taskNameView;
		TextView taskDescView;
		TextView pointLimitTypeView;
		TextView pointView;
		
		public ViewHolder (View view) {
			groupTextView = (TextView)view.findViewById(R.id.group_textView);
			logoView = (ImageView)view.findViewById(R.id.point_task_item_logo);
			taskNameView = (TextView)view.findViewById(R.id.point_task_item_task_name);
			taskDescView = (TextView)view.findViewById(R.id.point_task_item_task_des);
			pointLimitTypeView = (TextView)view.findViewById(R.id.point_task_item_point_limit_type);
			pointView = (TextView)view.findViewById(R.id.point_task_item_point);
		}
	}
	
	/**
	 * The list view is kept so getGroupView can expand groups. Each construction configures the
	 * process-wide ImageLoader again.
	 */
	public PointTaskListAdapter(Context context, ExpandableListView expandableListView ) {
		this.context = context;
		this.expandableListView = expandableListView;
		initImageLoader(context);
	}

	@Override
	public int getGroupCount() {
		// Throws NullPointerException until setGroupData has supplied a list.
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Needs one child list per group position. Fewer child lists than groups gives
		// IndexOutOfBoundsException.
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		
		// A recycled view is reused only if it carries a holder tag. Otherwise the layout is
		// inflated and the new holder is stored as its tag.
		if (convertView != null && convertView.getTag() != null) {
			view = convertView;
			holder = (ViewHolder)view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.point_task_group_item, null);
		    holder = new ViewHolder(view);
		    view.setTag(holder);
		}
		
		holder.groupTextView.setText(groupList.get(groupPosition));
		// Runs every time the group view is built, so a collapsed group is opened again on the
		// next redraw.
		expandableListView.expandGroup(groupPosition);
		
		return view;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		
		// 检查是否有可重用的视图
		if (convertView != null && convertView.getTag() != null) {
			view = convertView;
			holder = (ViewHolder)view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.point_task_child_item, null);
		    holder = new ViewHolder(view);
		    view.setTag(holder);
		}
		
		PointTaskInfo pointTaskInfo = childList.get(groupPosition).get(childPosition);
		Logger.debug("PointTaskListAdapter", pointTaskInfo.toString());
		// 如果 是没有赚取过积分，即GetPoints=0, 则显示绿色
		if (0 == pointTaskInfo.getGetPoints()) {
			// When nothing has been earned yet, limit type 1 shows "每日" with points times
			// limitTime, so points 5 and limitTime 3 shows 15. Limit type 2 shows "每次" with the
			// plain points value.
			if (1 == pointTaskInfo.getLimitType()) {
				holder.pointLimitTypeView.setText("每日");
				holder.pointView.setText(String.valueOf(pointTaskInfo.getPoints()*pointTaskInfo.getLimitTime()));
				holder.pointView.setTextColor(Color.parseColor("#00cc99"));
			} else if (2 == pointTaskInfo.getLimitType()) {
				holder.pointLimitTypeView.setText("每次");
				holder.pointView.setText(String.valueOf(pointTaskInfo.getPoints()));
				holder.pointView.setTextColor(Color.parseColor("#00cc99"));
			} 
		} else {            // 如果 是赚取过积分，即GetPoints>0, 则显示红色
			// Any non-zero GetPoints, negative included, takes this branch and shows the earned
			// amount in red.
			holder.pointLimitTypeView.setText("已获取");
			holder.pointView.setText(String.valueOf(pointTaskInfo.getGetPoints()));
			holder.pointView.setTextColor(Color.parseColor("#ff4055"));
		}
		
		holder.taskNameView.setText(pointTaskInfo.getTaskName());
		holder.taskDescView.setText(pointTaskInfo.getTaskDetail());
		
		// 展示logo（如果本地存在，就不用下载，否者，加载网络的logo）
		String taskLogoUrl = pointTaskInfo.getLogoUrl();
		
		// A new listener is created on each bind. The URL is passed on as is, even when it is
		// empty or null.
		ImageLoader.getInstance().displayImage(taskLogoUrl, holder.logoView,
				imageOptions, new ImageLoadListener());
		
		// 如果action字段为空，即不能跳到详情信息，就去掉右空文字后面的三角形箭头标志
		if(TextUtils.isEmpty(pointTaskInfo.getAction())) {
			// Visibility is set in both branches because a recycled row may still show the arrow
			// state of an earlier task.
			view.findViewById(R.id.point_task_item_arrow).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.point_task_item_arrow).setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * 初始化UIL
	 * @param context
	 */
	private void initImageLoader(Context context) {
		// Uses 3 loader threads at NORM_PRIORITY - 2 = 3 and an LRU memory cache of 2 * 1024 *
		// 1024 = 2,097,152 bytes. Disk files are named by MD5 and expire after 7 * 24 * 60 * 60 =
		// 604,800 seconds, which is seven days.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(5 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCache(new LimitedAgeDiskCache(imageCacheDir, 7 * 24 * 60 * 60))
				.build();
		// ImageLoader.getInstance() is a process-wide singleton, so this configuration applies to
		// every caller of it.
		ImageLoader.getInstance().init(config);
		
		// 初始化展示配置
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
	
	/**
	 * Stores the caller's list by reference. Neither setter notifies the list view of a change.
	 */
	public void setGroupData(List<String> groupData) {
		groupList = groupData;
	}
	
	public void setChildData(List<List<PointTaskInfo>> childData) {
		childList = childData;
	}
	
	/**
	 * Only logs each loading stage with its URI. The view and bitmap arguments are not used, and
	 * the displayed image is left to the loader.
	 */
	class ImageLoadListener implements ImageLoadingListener {
		private ImageLoadListener() {
		}
		
		@Override
		public void onLoadingStarted(String s, View view) {
			Logger.error("PointTaskListAdapter", "method onLoadingStarted s=" + s);
		}
		
		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {
			// The cause message is appended only when both the reason and its cause are present.
			// Otherwise only the URI is logged.
			if (failReason != null) {
				if (failReason.getCause() != null) {
					Logger.error("PointTaskListAdapter", "method onLoadingFailed s="
							+ s + "|failReason=" +
							failReason.getCause().getMessage());
				} else {
					Logger.error("PointTaskListAdapter", "method onLoadingFailed s=" + s);
				}
			} else {
				Logger.error("PointTaskListAdapter", "method onLoadingFailed s=" + s);
			}
		}
		
		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			Logger.error("PointTaskListAdapter", "method onLoadingComplete s=" + s);
		}
		
		@Override
		public void onLoadingCancelled(String s, View view) {
			Logger.error("PointTaskListAdapter", "method onLoadingCancelled s=" + s);
		}
	}
		
}
