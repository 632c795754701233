/*
 * Feeds a ListView with recommended-app rows built from the AppInfo list passed to setAppList.
 * getView inflates or reuses a row and keeps its widgets in a ViewHolder stored as the view tag.
 * It sets the install button from the app's installed flag or from an active entry in the shared
 * TaskCache, then starts an icon load through ImageLoader2 whose callback draws into that same
 * holder. A tap on the button is handed to the InstallClickListener given at construction,
 * together with the row's AppInfo.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.mobiflow.R;

import java.util.List;

public class AppRecommendAdapter extends BaseAdapter{

	/**
	 * Caches one row's widgets; boundPkgName and boundInfo record which app the row shows right
	 * now, so icon callbacks that arrive late can be checked against it.
	 */
	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView summary;
		Button installButton;
		String boundPkgName;
		AppInfo boundInfo;
		ImageLoader2.ImageCallback imageCallback;

		private ViewHolder() {}
	}
	
	private Context context;
	private List<AppInfo> appList;
	private LayoutInflater inflater;
	private ImageLoader2 imageLoader;

	private InstallClickListener listener;
	
	private boolean active = false;
	
	public interface InstallClickListener {
		void onInstallClick(Button installButton, AppInfo info);
	}

	/**
	 * When false, each newly inflated row has its padding set to zero.
	 */
	private boolean padding = true;
	
	public AppRecommendAdapter(Context context, InstallClickListener listener, View mRetry, boolean padding) {
		this.context = context;
		this.listener = listener;
		this.padding = padding;
		this.inflater = LayoutInflater.from(context);
		// One loader serves every row of this adapter, with a default image and caching turned on.
		this.imageLoader = new ImageLoader2(context);
		this.imageLoader.setDefaultImage(DeviceInfoUtil.DEFAULT_IMAGE);
		this.imageLoader.setCacheEnabled(true);
	}
	
	public void setAppList(List<AppInfo> appRecommendInfoList) {
		this.appList = appRecommendInfoList;
	}
	
	
	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, so the adapter can be attached to a list
		// before setAppList is called.
		if (appList == null || appList.isEmpty()) {
			return 0;
		}
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		if (appList == null || appList.isEmpty()) {
			return null;
		}
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		final AppInfo info = appList.get(position);
		
		// A reused view that has no holder tag is handled like a missing view and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.app_recommend_list_item, null);

			if (!padding) {
				convertView.setPadding(0, 0, 0, 0);
			}

			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.setting_app_recommend_list_item_pre_image);
			holder.title = (TextView) convertView.findViewById(R.id.setting_app_recommend_list_item_content_title);
			holder.summary = (TextView) convertView.findViewById(R.id.setting_app_recommend_list_item_content_summary);
			holder.installButton = (Button) convertView.findViewById(R.id.setting_app_recommend_list_item_button);
			
			// 图片加载需要的URL和控件绑定
			holder.imageCallback = new ImageLoader2.ImageCallback() {

				@Override
				public void onImageLoaded(Bitmap bitmap, String key) {

					// Icons are requested under the package name followed by "1", so the callback
					// only draws a bitmap for the app the row is bound to now: with boundPkgName
					// "a.b" only the key "a.b1" (case ignored) is shown, and a late result for an
					// app the row used to show is dropped.
					if ((key != null && key.equalsIgnoreCase(holder.boundPkgName+"1")) || (key == null && holder.boundPkgName == null) ) {
						ImageView imageViewByTag = holder.icon;
						if (null != imageViewByTag && null != bitmap) {
							imageViewByTag.setImageBitmap(bitmap);
							// Marks the bound AppInfo once its icon is actually on screen.
							holder.boundInfo.setImageLoaded(true);
						}
					}
				}

				@Override
				public void onImageFailed(int errorcode, String key) {
					
				}

				@Override
				public Bitmap getPlaceholder(String key) {
					return null;
				}

			};
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null item leaves the row exactly as it was inflated or reused. Otherwise each of the
		// three branches below sets text, enabled state and color together, because a reused row
		// keeps whatever the previous app left on its button.
		if (info != null) {

			// 幂等性判断安装按钮的文字和颜色等
			if (info.isInstalled()) {
				// 安装完成
				holder.installButton.setText(context.getResources().getString(R.string.app_list_installed_btn_text));
				holder.installButton.setEnabled(false);
				holder.installButton.setTextColor(context.getResources().getColor(R.color.download_app_installed_text_color));
			} else if (TaskCache.getInstance().containsActive(info.getDownloadUrl())) {
				// 正在下载
				holder.installButton.setText("下载中");
				// A download URL still in TaskCache's active map means a download started through
				// DownloadAppHelper has neither finished nor failed, so the button stays disabled.
				holder.installButton.setEnabled(false);
				holder.installButton.setTextColor(context.getResources().getColor(R.color.download_app_installed_text_color));
			} else {
				// 未安装
				holder.installButton.setText(context.getResources().getString(R.string.app_list_install_btn_text));
				holder.installButton.setEnabled(true);
				holder.installButton.setTextColor(context.getResources().getColor(R.color.download_app_install_text_color));
			}
			
			// 类型为 4 的条目不绑定数据和点击事件
			if (info.getType() != 4){
				holder.boundPkgName=info.getPkgName();
				holder.boundInfo = info;
				String title = info.getTitle();
				String summary = info.getSummary();
				String imageUrl=info.getIconUrl();
				// The default logo goes in first so a reused row never shows the previous app's
				// icon while the new one loads.
				holder.icon.setImageResource(R.drawable.loginpage_flow_default_logo);
				
				// 设置下载图标URL
				if(imageUrl!=null){
					// With a null icon URL no load is started and the default logo stays.
					imageLoader.loadImage(info.getPkgName()+1, imageUrl, holder.imageCallback);
				}
				if (title != null) {
					holder.title.setText(title);
				}
				if (summary != null) {
					holder.summary.setText(summary);
				}
				
				// 事件透传
				holder.installButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Passes the AppInfo captured for this position, not whatever the holder
						// is bound to later.
						listener.onInstallClick(holder.installButton, info);
					}
				});
				
			} else {
				// Clearing boundPkgName stops a pending icon for the previous app from matching
				// this row, and removing the click listener stops taps from reaching the old app.
				holder.boundPkgName = null;
				holder.icon.setImageResource(R.drawable.loginpage_flow_default_logo);
				holder.title.setText(null);
				holder.summary.setText(null);
				holder.installButton.setOnClickListener(null);
			}
		}

		return convertView;
		
	}
}
