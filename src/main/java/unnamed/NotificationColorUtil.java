/*
 * Helpers for matching notification colors: isSimilarColor compares two RGB colors by distance,
 * and getNotificationTextColor builds a throwaway default notification and inflates it to read the
 * title text color the system uses, falling back to white.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 
 * 通知栏颜色业务类
 * 
 */
public class NotificationColorUtil
{

    /**
     * 判断两个颜色是否相近 color1, color2 只需要前6位
     * 
     * @param color1
     *            base color
     * @param color2
     *            target color
     * @return true or false
     */
    public static boolean isSimilarColor(int color1, int color2)
    {
        // 这里只用比较前六位, 最后两位因为是透明度; 使用或运算强制alpha值是255, 否则有可能两个颜色只是alpha值不同
        int standard = 0xff000000 | color1;
        int temp = 0xff000000 | color2;
        // 根据两个颜色的r, g, b坐标, 求它们的距离, 这个距离后面定为是否接近的临界值
        int delta = Color.red(standard) - Color.red(temp);
        delta *= delta;
        int delta1 = Color.green(standard) - Color.green(temp);
        delta1 *= delta1;
        delta += delta1;
        delta1 = Color.blue(standard) - Color.blue(temp);
        delta1 *= delta1;
        delta += delta1;
        // Euclidean RGB distance below 180 counts as similar: white against 0xC0C0C0 differs by 63
        // per channel, 3 × 3969 = 11907, sqrt ≈ 109, so similar; pure red against black gives 255,
        // so not.
        return Math.sqrt(delta) < 180;
    }

    /**
     * 构建一个默认通知，读取系统通知标题的文字颜色
     */
    public static int getNotificationTextColor(Context context)
    {
        NotifyCompat.Builder builder = new NotifyCompat.Builder(context);
        builder.setContentIntent((PendingIntent) null).setContentTitle("title").setContentText("content");
        Notification n = builder.build();

        // 设置个父布局
        LinearLayout parent = new LinearLayout(context);
        // Applying the contentView to a LinearLayout parent inflates the platform layout so the
        // title view can be looked up by id.
        ViewGroup layout = (ViewGroup) n.contentView.apply(context, parent);
        return findTitleColor(layout);
    }

    private static int findTitleColor(ViewGroup layout)
    {
        View view = layout.findViewById(android.R.id.title);
        // White is returned when the inflated layout has no TextView with android.R.id.title.
        int color = Color.WHITE;
        if (view instanceof TextView)
        {
            color = ((TextView) view).getTextColors().getDefaultColor();
        }
        return color;
    }
}
