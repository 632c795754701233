/*
 * Callbacks WifiApShareHandler implements for hotspot start, stop and device changes; the stop
 * calls carry a ShareResult.
 */
package unnamed;

public abstract interface ShareCallback
{
	public abstract void onStartSuccess();
	public abstract void onStartFailed();
	public abstract void onStopSuccess(ShareResult result);
	public abstract void onStopFailed(ShareResult result);
  public abstract void onDevicesChanged();
  public abstract void onDevicesRefreshed();
  
}
