/*
 * Puts a traffic view over the status bar through WindowManager and keeps one process-wide
 * instance of that window. The constructor runs once per instance and sets up the application
 * context, the window service, the status-bar height and the layout params, in that order. show
 * adds a FlowStatusBarFloatView, creating it on first use, and sets isShowing. updateProgress
 * pushes new values only while the view is shown. hide removes the view and drops it, so the next
 * show builds a new one. The static statusBarHeight and the single layoutParams object are shared
 * by every later show.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.iflytek.guardstationlib.view.floatview.StatusBarFloatView;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.statusbar.floatwindow.FlowStatusBarFloatView;

import java.lang.reflect.Field;

class FloatWindowManager2 {
    /**
     * 用于控制在屏幕前显示的View
     */
    private StatusBarFloatView floatView;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile FloatWindowManager2 instance;

    private Context context;
    private WindowManager windowManager;
    /**
     * 记录系统状态栏的高度
     */
    private static int statusBarHeight;

    /**
     * 初始化WindowManager、状态栏高度和浮窗布局参数。
     */
    private FloatWindowManager2(Context context) {
    	// context is null on a new instance, so this block runs once. context must be set before
    	// getStatusBarHeight reads resources, and statusBarHeight must be set before
    	// createLayoutParams copies it into the window height.
    	if(this.context == null) {
    		this.context = context.getApplicationContext();
            windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            statusBarHeight = getStatusBarHeight();
            createLayoutParams(this.context);
    	}
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static FloatWindowManager2 getInstance(Context context) {
        if(instance == null) {
        	synchronized (FloatWindowManager2.class) {
        		if(instance == null) {
        			instance = new FloatWindowManager2(context);
        		}
			}
		}
        return instance;
    }

    private boolean isShowing = false;

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * 用于在状态栏创建一个显示流量的View
     */
    public void show(double left, double total) {
        // The guard keeps the same view from being added to the window service a second time while
        // it is already shown.
        if(!isShowing) { // 已经显示则不再显示
            if(floatView == null) {
                floatView = new FlowStatusBarFloatView(context, windowManager, statusBarHeight, layoutParams);
            }
            floatView.setFlowInfo(left, total);
            windowManager.addView(floatView, layoutParams);
            isShowing = true;
        }
    }

    /**
     * 将状态栏的View从WindowsManager中移除
     */
    public void hide() {
        if(isShowing) {
            if (floatView != null) {
                windowManager.removeView(floatView);
            }
            isShowing = false;
            // Dropping the reference means the next show constructs a new view with the current
            // params.
            floatView = null;
        }
    }

    /**
     * 更新状态栏上的流量信息
     * @param left
     * @param total
     */
    public void updateProgress(double left, double total) {
        // Values sent before show or after hide are discarded, not queued.
        if(isShowing && floatView != null) {
            floatView.updateFlowInfo(left, total);
        }
    }

    /**
     * 用于获取状态栏的高度。
     *
     * @return 返回状态栏高度的像素值。
     */
    private int getStatusBarHeight() {
    	// The height is read once and cached in the static field. It comes from the platform's
    	// internal dimen table by reflection. On any failure the error is logged and 0 is
    	// returned, and 0 then becomes the window height.
    	if(statusBarHeight == 0) {
	        try {
	            Class<?> c = Class.forName("com.android.internal.R$dimen");
	            Object o = c.newInstance();
	            Field field = c.getField("status_bar_height");
	            int x = (Integer) field.get(o);
	            statusBarHeight = context.getResources().getDimensionPixelSize(x);
	        } catch (Exception e) {
	        	Logger.error("FloatWindowManager", e.toString());
	        }
    	}
        return statusBarHeight;
    }

    private WindowManager.LayoutParams layoutParams;

    /**
     * 用于获取屏幕可用的宽度。
     *
     * @return 屏幕可用的宽度。
     */
    @SuppressWarnings("deprecation")
	private static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private WindowManager.LayoutParams createLayoutParams(Context context) {
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.format = PixelFormat.RGBA_8888;
            // From API 26 on, app overlay windows must use TYPE_APPLICATION_OVERLAY; older
            // versions use the system-error window type.
            layoutParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            // The window never takes focus, touches outside it go to the windows below, and it may
            // lay out over the status-bar area.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN;

            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = statusBarHeight;
			Resources r = context.getResources();
			final int MIN_WIDTH =
					r.getDimensionPixelSize(R.dimen.status_min_width);
            // The window's left edge sits MIN_WIDTH left of screen centre, e.g. a 1080 px screen
            // with a 60 px minimum width gives x = 540 - 60 = 480.
            layoutParams.x = getScreenWidth(this.context) / 2 - MIN_WIDTH;
            layoutParams.y = 0;

            Logger.info("FloatWindowManager", "mStatusBarHeight:" + statusBarHeight);
            Logger.info("FloatWindowManager", "mViewParams.x:" + layoutParams.x +",mViewParams.y:" + layoutParams.y
            		+ ",mViewParams.width:" + layoutParams.width + ",mViewParams.height:" + layoutParams.height);
        }

        return layoutParams;
    }
}
