/*
 * Supplies a fixed list of prebuilt views to a ViewPager. Each page is added to the pager when
 * instantiated and removed when destroyed, and the view itself serves as the page key.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;

    /**
     * The given list is kept as passed rather than copied, and it must not be null because
     * getCount reads its size.
     */
    public ViewPagerAdapter(ArrayList<View> viewPagers) {
        views = viewPagers;
    }

    @Override
    public int getCount() {
        // The page count follows the list size, so the pager needs notifyDataSetChanged after the
        // list changes.
        return views.size();
    }

    // 判断是否由对象生成界面
    @Override
    public boolean isViewFromObject(View pView2, Object pObj) {
        // Each page is its own key, because instantiateItem returns the view it added.
        return (pView2 == pObj);
    }

    // 销毁position位置的界面
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    // 初始化position位置的界面
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }
}
