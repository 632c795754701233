/*
 * Shows the apps that hold one permission type and opens a per-app setup screen when a row is
 * tapped. `start` puts the type into the launch intent. `onCreate` reads it back through
 * `loadPermissions` and builds the screen in code only when there is something to choose from. The
 * `permissions` field is filled once and then shared by `onItemClick` and the inner adapter, so
 * list rows and click positions index the same list. Each row shows an app name and an arrow, and
 * tapping a row passes that entry to `PermissonSetupActivity`.
 */
package com.iflytek.permission.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.mobi.ui.activity.BaseActivity;
import com.iflytek.mobiflow.R;
import com.iflytek.permission.data.Permission;

import java.util.List;

import unnamed.DensityUtil;
import unnamed.Logger;
import unnamed.PermissionManagerHolder;

public class PermissonSoftListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Tag for the warning logged by `onItemClick` when a list entry is null.
     */
    private final static String TAG = PermissonSoftListActivity.class.getSimpleName();

    /**
     * The same key is written by `start` and read by `loadPermissions`, so the two stay in step
     * through this one constant.
     */
    private static final String INTENT_EXTRA_PERMISSION_TYPE = "INTENT_EXTRA_PERMISSION_TYPE";

    /**
     * Callers pass the permission type string that `loadPermissions` later uses to fetch the
     * matching entries.
     */
    public static void start(final Context context, final String type) {
        Intent intent = new Intent(context, PermissonSoftListActivity.class);
        intent.putExtra(INTENT_EXTRA_PERMISSION_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * Written once by `loadPermissions` and read by `onItemClick` and the adapter. When it is null
     * or too short, `onCreate` finishes before any view reads it.
     */
    private List<Permission> permissions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLogoffEnabled(false);
        // `requestWindowFeature` must run before any content is added, so it comes ahead of
        // `initViews` and its `addContentView` call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // With zero or one matching entry there is nothing to choose between, so the activity
        // closes without building views. For example, a list of size 1 makes `loadPermissions`
        // return false and `finish` runs.
        if (loadPermissions()) {
            initViews();
        } else {
            finish();
        }
    }

    // The list is only shown when more than one app holds the permission type
    private boolean loadPermissions() {
        // The holder is initialised here, before `getInstance` is used on the next lines.
        PermissionManagerHolder.init(this);
        final String type = getIntent().getStringExtra(INTENT_EXTRA_PERMISSION_TYPE);
        permissions = PermissionManagerHolder.getInstance().getPermissionsByType(this, type);
        // The result is true only for two or more entries; a null list or a size of 0 or 1 gives
        // false.
        return !(permissions == null || permissions.size() <= 1);
    }

    /**
     * Builds a vertical root holding a 48dp title bar, the app list and a grey tip text, top to
     * bottom in that order. All sizes go through `DensityUtil.dip2px`, so they keep their physical
     * size across screen densities.
     */
    private void initViews() {
        LinearLayout rootLayout = new LinearLayout(this);
        ViewGroup.LayoutParams rootLayoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(rootLayout, rootLayoutParam);
        rootLayout.setOrientation(LinearLayout.VERTICAL);


        RelativeLayout titleLayout = new RelativeLayout(this);
        ViewGroup.LayoutParams titleLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 48));
        titleLayout.setPadding(DensityUtil.dip2px(this, 15), 0, DensityUtil.dip2px(this, 15), 0);
        titleLayout.setVerticalGravity(Gravity.CENTER);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.setting_page_title_color));
        rootLayout.addView(titleLayout, titleLayoutParams);

        ImageButton titleBack = new ImageButton(this);
        titleBack.setBackgroundResource(R.drawable.statistics_return_btn_status);
        RelativeLayout.LayoutParams titleBackLP = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 32),
                DensityUtil.dip2px(this, 32));
        titleBackLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleBackLP.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayout.addView(titleBack, titleBackLP);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button reuses `onBackPressed`, so it behaves like the hardware back
                // key.
                onBackPressed();
            }
        });


        TextView titleTextView = new TextView(this);
        titleTextView.setText(R.string.permission_setup_activity_title);
        titleTextView.setTextColor(getResources().getColor(R.color.notification_text_color));
        titleTextView.setTextSize(20);
        RelativeLayout.LayoutParams titleTextViewLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTextViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBackLP.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayout.addView(titleTextView, titleTextViewLP);

        ListView listView = new ListView(this);
        // A transparent cache hint and a transparent 20dp divider turn the divider into plain
        // vertical spacing between the row backgrounds.
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        listView.setDivider(new ColorDrawable(Color.parseColor("#00000000")));
        listView.setDividerHeight(DensityUtil.dip2px(this, 20.0));
        listView.setSelector(android.R.color.transparent);
        // The adapter reads the activity's `permissions` field directly instead of taking a copy,
        // so it shows exactly the list loaded in `loadPermissions`.
        PermissionAppAdapter adapter = new PermissionAppAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(0,DensityUtil.dip2px(this, 20),0,DensityUtil.dip2px(this, 20));
        rootLayout.addView(listView, contentParams);

        TextView tipText = new TextView(this);
        tipText.setText(R.string.permission_other_tip);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipText.setTextColor(Color.parseColor("#777777"));
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.setMargins(DensityUtil.dip2px(this, 24),DensityUtil.dip2px(this, 15),DensityUtil.dip2px(this, 24),DensityUtil.dip2px(this, 15));
        rootLayout.addView(tipText, tipParams);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the end of the list are ignored. The position indexes the same list
        // the adapter draws from.
        if (position < permissions.size()) {
            Permission permission = permissions.get(position);
            // A null entry is logged and skipped rather than launching the setup screen with no
            // permission.
            if (permission == null) {
                Logger.warn(TAG, "onItemClick position = " + position + ", Permission is null");
            } else {
                PermissonSetupActivity.start(this, permission);
            }
        }
    }


    /**
     * This is an inner, non-static adapter, so it can read the activity's `permissions` field and
     * use the activity as the `Context` for the row views it builds.
     */
    class PermissionAppAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Returns zero rows when the list is null, so an unloaded list draws nothing.
            return permissions != null ? permissions.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return permissions != null && position < permissions.size() ? permissions.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; `onItemClick` works from the position, not the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is built only when the list has no recycled view to offer. The `ViewHolder`
            // stored in the tag lets recycled rows reach their title without rebuilding.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                RelativeLayout rootView = new RelativeLayout(PermissonSoftListActivity.this);
                rootView.setBackgroundResource(R.drawable.set_background);
                // Rows are direct children of the `ListView`, so their size must be given as
                // `AbsListView.LayoutParams`: full width and 56dp high.
                AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(PermissonSoftListActivity.this, 56.0));
                rootView.setLayoutParams(itemParams);
                rootView.setPadding(DensityUtil.dip2px(PermissonSoftListActivity.this, 24.0), 0, DensityUtil.dip2px(PermissonSoftListActivity.this, 24.0), 0);

                TextView titleView = new TextView(PermissonSoftListActivity.this);
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
                titleView.setLayoutParams(titleParams);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleView.setTextColor(Color.parseColor("#515151"));
                rootView.addView(titleView);

                ImageView arrowView = new ImageView(PermissonSoftListActivity.this);
                RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
                arrowView.setLayoutParams(arrowParams);
                arrowView.setImageResource(R.drawable.ic_subpage_arrow_right);
                rootView.addView(arrowView);

                viewHolder.title = titleView;
                convertView = rootView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // There is no bounds check here; this relies on `getCount` having reported
            // `permissions.size()`.
            Permission permission = permissions.get(position);
            if (permission != null && permission.getPermissionApp() != null) {
                String softName = permission.getPermissionApp().getAppName();
                viewHolder.title.setText(softName);
            } else {
                // A recycled row would otherwise keep the previous app's name, so the title is
                // cleared explicitly.
                viewHolder.title.setText("");
            }

            return convertView;
        }


        /**
         * Only the title needs to be held, because the arrow image never changes after the row is
         * built.
         */
        class ViewHolder {
            TextView title;
        }
    }
}
