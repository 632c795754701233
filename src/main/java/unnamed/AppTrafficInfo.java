/*
 * Plain holder for one app's display name, icon and byte count, read by AppTrafficAdapter when it
 * binds a row.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * 单个应用流量详细信息

 */
public class AppTrafficInfo {
	public String appName;
	public Drawable appIcon;
	public long traffic;
	public int flag=0;
	

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appicon) {
		this.appIcon = appicon;
	}

	public long getTraffic() {
		return traffic;
	}

	public void setTraffic(long traffic) {
		this.traffic = traffic;
	}

	
}
