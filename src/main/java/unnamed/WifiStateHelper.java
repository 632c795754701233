/*
 * Gives short access to the device's current network and wifi connection. The system services are
 * looked up on first use and reused after that.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiStateHelper
{
	private Context context = null;
	private WifiManager wifiManager = null;
	private ConnectivityManager connectivityManager = null;
	
	public WifiStateHelper(Context context)
	{
		this.context = context;
	}
	
	private WifiManager getWifiManager()
	{
		if(wifiManager == null)
			wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager;
	}
	
	public int getNetworkType()
	{
		if(connectivityManager == null)
			connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns -1 when the service or the network type is unknown, 0 with no active network, 1
		// for wifi and 2 for mobile.
		if (connectivityManager == null)
		{ 
			return -1; 
		} 
		else
		{ 
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); 
			if(networkInfo == null)
			{ 
				return 0; //no net
			} 
			else
			{ 
				if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				{ 
					return 2; //mobile
				} 
				else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				{ 
					return 1; //wifi
				} 
				else
				{
					return -1;
				}
			} 
		} 
	}
	
	private WifiInfo getWifiInfo()
	{
		// Each getter asks for new connection info, so BSSID, SSID and signal level read in turn
		// may come from different moments.
		return getWifiManager().getConnectionInfo();
	}
	
	public String getBssid()
	{
		return getWifiInfo().getBSSID();
	}
	
	public String getSsid()
	{
		return getWifiInfo().getSSID();
	}
	
	//return values is 0~4
	public int getSignalLevel()
	{
		// The RSSI is mapped into 5 buckets, giving a level from 0 to 4.
		return WifiManager.calculateSignalLevel(getWifiInfo().getRssi(), 5);
	}
}
