package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class ViewPagerAdapter extends am {

    private ArrayList<View> views;

    public ViewPagerAdapter(ArrayList<View> viewPagers) {
        // The list is kept, not copied, so later changes to it change the page count.
        views = viewPagers;
    }

    @Override
    public int b() {
        return views.size();
    }

    // 判断是否由对象生成界面
    @Override
    public boolean a(View pView2, Object pObj) {
        // Each page is its own key, because a(View, int) returns the view it added.
        return (pView2 == pObj);
    }

    // 销毁position位置的界面
    @Override
    public void a(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    // 初始化position位置的界面
    @Override
    public Object a(View container, int position) {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }
}
