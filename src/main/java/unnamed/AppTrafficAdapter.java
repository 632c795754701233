/*
 * Feeds a list of per-app traffic records into a list view, one row per record showing icon, name,
 * formatted byte count and a bar. getView reuses a recycled row when it carries a holder tag,
 * otherwise inflates a new row and tags it. It then fills the holder's cached views from the
 * record at that position. Bars are scaled against the first record's traffic, and sizes are shown
 * through formatSize.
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

import java.text.DecimalFormat;
import java.util.List;

/**
 * 应用流量统计适配器
 *
 */
public class AppTrafficAdapter extends BaseAdapter{
	/**
	 * The caller's list is stored by reference, so later changes to it appear once the view is
	 * refreshed.
	 */
	private List<AppTrafficInfo> apps=null;
	LayoutInflater inflater=null;
	public AppTrafficAdapter(Context context,List<AppTrafficInfo> apps)
	{
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.apps=apps;
	}
	public int getCount() {
		System.out.println("size"+apps.size());
		return apps.size();
	}

	/*
	 *(non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return apps.get(position);
	}
	/* 
	 *  (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return 0;
	}
	/* 创建view
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertview, ViewGroup parent) {
		/*
		转换view 为convertview 添加convertview的tag 内容保存在viewholder类
		*/
		View view;
		AppViewHolder holder;
		// Only rows built here carry an AppViewHolder tag, so a recycled row without one is
		// replaced by a freshly inflated row.
		if(convertview!=null&&convertview.getTag()!=null){
			view=convertview;
			holder=(AppViewHolder)convertview.getTag();
		}
		else{
			view=inflater.inflate(R.layout.trafficitem, null);
			holder=new AppViewHolder(view);
			view.setTag(holder);
		}
		AppTrafficInfo app=(AppTrafficInfo)getItem(position);
		holder.icon.setImageDrawable(app.getAppIcon());
		holder.name.setText(app.getAppName());
		holder.traffic.setText(formatSize(app.getTraffic()));
		// The bar shows this record's traffic as a percentage of the first record's, e.g. 300
		// against 1200 gives 300*100/1200 = 25. When the first record is 0 the division is skipped
		// and a reused row keeps its previous progress.
		if(apps.get(0).getTraffic()!=0)
			holder.progress.setProgress((int)(app.getTraffic()*100/apps.get(0).getTraffic()));
		return view;
	}
	/**
	 * 流量的格式化
	 * @param size
	 * @return
	 */
	public static String formatSize(double size){
		DecimalFormat df = new DecimalFormat("0.00"); 
		String mysize;
		// Only sizes strictly above 1048576 bytes use megabytes, e.g. 1572864 gives "1.50M".
		// Anything else uses kilobytes, so exactly 1048576 gives "1024.00K" and 512 gives "0.50K".
		if( size>1024*1024)
			mysize=df.format(size/1024/1024)+"M";
		else mysize=df.format(size/1024)+"K";
		return mysize;
		
	}
	/**
	 * Caches the four child views of an inflated row so findViewById runs once per row rather than
	 * on every bind.
	 */
	class AppViewHolder {
		ImageView icon;
		TextView name;
		TextView traffic;
		ProgressBar progress;
		public AppViewHolder(View view) {
			
			this.icon=(ImageView)view.findViewById(R.id.ItemImage);
			this.name=(TextView)view.findViewById(R.id.Lable);
			this.traffic=(TextView)view.findViewById(R.id.gprs);
			this.progress=(ProgressBar)view.findViewById(R.id.progressBar_normal);
		}

	}
}
