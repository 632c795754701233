/*
 * Shows common Wi-Fi networks in a list view, one row per network with its name, formatted
 * mobile-data usage and a bar. The constructor copies the given list and records the largest usage
 * seen. getView reuses tagged rows or inflates new ones, then scales each bar against that largest
 * value. formatSize picks the G, M, K or B unit.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.safe.commwifiNotifySdk.entities.CommonWifi;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 *  单个wifi信息流量使用情况
 */

public class WifiListAdapter extends BaseAdapter {
	private List<CommonWifi> wifiList = null;
	/**
	 * The largest usage starts at 1, so the bar divisor is at least 1 even when every network
	 * reports zero.
	 */
	private long maxUsedData = 1;
	private LayoutInflater inflater = null;
	private ImageView placeholderIcon = null;

	public WifiListAdapter(Context context, List<CommonWifi> wifiInfo) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.wifiList = filterWifis(wifiInfo);
	}

	/**
	 * Every entry is kept in order. The loop only raises maxUsedData to the largest
	 * mUsedMobileData it sees.
	 */
	private List<CommonWifi> filterWifis(List<CommonWifi> wifiInfo) {
		List<CommonWifi> resultCommonWifis = new ArrayList<CommonWifi>();
		long   tmpUsedData = 0;
		for (int i = 0; i < wifiInfo.size(); i++) {
			tmpUsedData = wifiInfo.get(i).mUsedMobileData;

			resultCommonWifis.add(wifiInfo.get(i));
			if(tmpUsedData > maxUsedData) {
				maxUsedData = tmpUsedData;
			}
		}

		return resultCommonWifis;
	}
	@Override
	public int getCount() {
		System.out.println("size"+wifiList.size());
		return wifiList.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int arg0) {
		return wifiList.get(arg0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int arg0) {
		return 0;
	}

	/*
	 * 创建view
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View convertview, ViewGroup arg2) {
		/*
		 * 转换view 为convertview 添加convertview的tag 内容保存在viewholder类
		 */
		View view;
		WifiViewHolder holder;
		// Only rows built here carry a WifiViewHolder tag; any other row is replaced by a new
		// inflation.
		if (convertview != null && convertview.getTag() != null) {
			view = convertview;
			holder = (WifiViewHolder) convertview.getTag();
		} else {
			view = inflater.inflate(R.layout.trafficitem_wifi, null);
			holder = new WifiViewHolder(view);
			view.setTag(holder);
		}
		CommonWifi app = (CommonWifi) getItem(position);
		holder.name.setText(app.mWifiName);
		holder.usage.setText(formatSize(app.mUsedMobileData));
		if (maxUsedData != 0) {
			// The bar uses a 0 to 200 scale where the largest network maps to 200, e.g. 50 bytes
			// against a maximum of 200 gives 50*200/200 = 50.
			final int progress2 = (int) (app.mUsedMobileData * 200 / maxUsedData);

			holder.progressBar.setProgress(
					(progress2 <= 1 && progress2 > 0) ? 1:progress2);
		}

		return view;
	}

	/**
	 * 流量的格式化
	 * 
	 * @param size
	 * @return 带单位（G、M、K、B）的流量字符串
	 */
	public static String formatSize(double size) {
		DecimalFormat df = new DecimalFormat("0.00");
		String mysize;
		// Each threshold is strict, e.g. 1536 gives "1.50K", exactly 1024 gives "1024.00B" and
		// 1073741824 gives "1024.00M".
		if (size > 1024 * 1024 * 1024)
			mysize = df.format(size / 1024 / 1024 / 1024) + "G";
		else if (size > 1024 * 1024)
			mysize = df.format(size / 1024 / 1024) + "M";
		else
			if (size > 1024)
				mysize = df.format(size / 1024) + "K";
			else
				mysize = df.format(size) + "B";
		return mysize;

	}

	/**
	 * Caches the row's name, usage and bar views so findViewById runs once per inflated row.
	 */
	class WifiViewHolder {
		TextView name;
		TextView usage;
		ProgressBar progressBar;

		public WifiViewHolder(View view) {
			this.name = (TextView) view.findViewById(R.id.Lable);
			this.usage = (TextView) view.findViewById(R.id.gprs);
			this.progressBar = (ProgressBar) view
					.findViewById(R.id.progressBar_normal);
		}

	}
}
