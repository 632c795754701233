/*
 * Lists SuggestItem entries as title-and-detail rows, reusing row views through a ViewHolder kept
 * in the view tag. The list given to the constructor is read directly on each call, so changes
 * made to it appear once the list view refreshes.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.mobiflow.R;

import java.util.ArrayList;

public class SuggestAdapter extends BaseAdapter {

    class ViewHolder {

        TextView titleView;

        TextView detailView;

        private ViewHolder() {}
    }

    private Context context;

    private ArrayList<SuggestItem> items;

    private LayoutInflater inflater;

    public SuggestAdapter(Context context, ArrayList<SuggestItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // The items list must be non-null; there is no guard here.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A reused view without a holder tag is inflated again, like a missing one.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.list_suggest_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.class_title);
            holder.detailView = (TextView) convertView.findViewById(R.id.class_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both texts are set on every call so a reused row never keeps the previous item's title
        // or detail.
        SuggestItem info = items.get(position);
        holder.titleView.setText(info.getTitle());
        holder.detailView.setText(info.getDetail());
        return convertView;
    }
}
