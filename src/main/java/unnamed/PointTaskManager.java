package unnamed;

import java.lang.ref.WeakReference;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.iflytek.mobiflow.business.pointexchange.view.PointAreaLayout;

/**
 * 个人中心的积分入口：显示用户积分（业务 1054），点击进入我的积分
 */
public class PointTaskManager implements PointQueryListener {

	private static WeakReference<PointTaskManager> current;
	private static boolean listening;

	private final Context context;
	private final PointAreaLayout view;
	private boolean loaded;

	public PointTaskManager(Context context) {
		this.context = context;
		this.view = new PointAreaLayout(context);
		current = new WeakReference<PointTaskManager>(this);
		if (!listening) {
			listening = true;
			PointExchangeManager.getInstance(context.getApplicationContext()).addListener(new PointQueryListener() {
				@Override
				public void onQueryResult(PointQueryResult result) {
					PointTaskManager manager = current != null ? current.get() : null;
					if (manager != null) {
						manager.onQueryResult(result);
					}
				}
			});
		}
	}

	public View getView() {
		return view;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void refresh() {
		PointExchangeManager.getInstance(context.getApplicationContext()).requestUserPoint();
	}

	@Override
	public void onQueryResult(final PointQueryResult result) {
		if (result == null || result.errorCode != 0 || result.data == null) {
			return;
		}
		final PointInfo pointInfo = PointInfoParser.parsePointInfo(result.data.getJsonStr());
		if (pointInfo == null) {
			return;
		}
		view.post(new Runnable() {
			@Override
			public void run() {
				TextView pointText = (TextView) view.findViewWithTag("point_count");
				if (pointText != null) {
					pointText.setText(pointInfo.getLeftPoint() + "积分");
				}
				loaded = true;
			}
		});
	}
}
