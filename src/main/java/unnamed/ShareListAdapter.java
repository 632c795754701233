package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 热点分享中已连接设备名称列表，每行一个名称
 */
public class ShareListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> deviceNames = new ArrayList<String>();

	public ShareListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<String> data) {
		deviceNames = data != null ? data : new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return deviceNames.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) view.findViewById(android.R.id.text1)).setText(deviceNames.get(position));
		return view;
	}
}
