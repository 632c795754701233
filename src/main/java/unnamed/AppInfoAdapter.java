/*
 * Feeds a list of AppInfo3 entries to an AdapterView, one row per entry showing its label and
 * icon. setItems must run before the view asks for a count. Rows are reused through a ViewHolder
 * kept in each row's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.mobiflow.R;

import java.util.List;

public class AppInfoAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<AppInfo3> items;

    public AppInfoAdapter(Context appContext) {
        this.inflater = LayoutInflater.from(appContext);
    }

    public void setItems(List<AppInfo3> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Reads items directly, so an adapter whose list was never set throws here.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not follow its entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfo3 appinfo = items.get(position);

        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so layout attributes on the row's root element are not
            // applied.
            convertView = inflater.inflate(R.layout.setting_friend_share_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.setting_share_content_image_view);
            holder.label = (TextView) convertView.findViewById(R.id.setting_share_content_text_view);
            convertView.setTag(holder);
        } else {
            // A reused row already carries its ViewHolder, so findViewById is skipped on every
            // later bind.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(appinfo.getLabel());
        holder.icon.setImageDrawable(appinfo.getIcon());

        return convertView;
    }

    public class ViewHolder {
        ImageView icon;
        TextView label;

        protected ViewHolder() {
        }
    }

}
