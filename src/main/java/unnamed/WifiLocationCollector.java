/*
 * Gathers location samples for one access point and keeps only those taken at the strongest signal
 * seen so far. After each sample from that access point it averages the kept samples and hands the
 * result to CommonWifiStore as a CommonWifi with a connect count of 1. SSID and signal level are
 * read lazily through a WifiStateHelper.
 */
package unnamed;

import android.content.Context;

import com.iflytek.mobiflow.safe.commwifiNotifySdk.entities.CommonWifi;
import com.iflytek.mobiflow.safe.commwifiNotifySdk.entities.WifiLocation;

import java.util.ArrayList;
import java.util.List;

public class WifiLocationCollector 
{
	private List<WifiLocation> locations;
	private List<Integer> strengths;
	private String bssid;
	private Context context;
	private WifiStateHelper wifiHelper;
	
	
	public WifiLocationCollector(Context context, String bssid)
	{	
		locations=new ArrayList<WifiLocation>();
		strengths = new ArrayList<Integer>();
		this.bssid = bssid;
		this.context = context;
	}
	
	public void addLocation(WifiLocation location, int strength, String currentBssid)
	{
		
		// The currentBssid argument is compared with the bssid given to the constructor. Any other value
		// drops this sample but keeps the earlier ones.
		if(currentBssid != null && currentBssid.equals(bssid))
		{
			//first time add location
			if(locations.size()==0 && strengths.size()==0)
			{			
				locations.add(location);
				strengths.add(strength);
			}
			else
			{
				//the strength is greater, it is a new data set
				if(strength>strengths.get(0))
				{
					locations.clear();
					strengths.clear();
					locations.add(location);
					strengths.add(strength);
				}
				else if(strength==strengths.get(0))
				{
					locations.add(location);
					strengths.add(strength);
				}
			}
			saveCommonWifi();
		}
		else
		{
			LogUtil.writeLog("ssid发生变化,废弃原来的定位数据");
		}
		
	}
	
	//return null if there is no data
	private WifiLocation computeAverageLocation()
	{	
		WifiLocation location = null;
		
		if(locations==null || locations.size()==0)
		{
			return location;
		}

		double sumLongitude = 0; //经度
		double sumLatitude = 0;  //纬度
		
		int listNum = locations.size();
		for (int i = 0; i<listNum; i++) 	
		{
			sumLongitude += locations.get(i).getLongitude();
			sumLatitude += locations.get(i).getLatitude();
		}
		// Example: longitudes 116.1 and 116.2 average to 116.15; each mean is then rounded to six
		// decimals.
		location = new WifiLocation(roundCoordinate(sumLongitude / listNum),roundCoordinate(sumLatitude / listNum));	
		
		return location;
	}
	
	/**
	 * 经纬度保留小数点后6位
	 */
	private double roundCoordinate(double num)
	{
		// Example: 116.1234567 × 1,000,000 rounds to 116123457, which divided back gives
		// 116.123457.
		return (double)Math.round(num*1000000)/1000000;
	}
	
	public void saveCommonWifi()
	{	
		WifiLocation location = computeAverageLocation();
		if(location != null)
		{
			LogUtil.writeLog("计算返回的最终location = ("+location.getLongitude()+","+location.getLatitude()+") , strength = "+getWifiHelper().getSignalLevel()+"\n");						
			CommonWifi wifiTemp=new CommonWifi();
			wifiTemp.mWifiBssid = bssid;
			// A null or empty bssid stops the save, but only after the average has been computed.
			if(wifiTemp.mWifiBssid == null || wifiTemp.mWifiBssid.equals(""))
				return;
			// getSSID can return the name wrapped in double quotes; they are removed here.
			wifiTemp.mWifiName = getWifiHelper().getSsid().replaceAll("\"", "");
			wifiTemp.mWifiLocation = location;
			// Each save builds a new record with count 1 and no mobile data used, which replaces
			// any stored entry under the same bssid. If the commonwifi.wifi_connect_count setting
			// is 1 (its default), it also sets the geofence again.
			wifiTemp.mConnectCount=1;
			wifiTemp.mLastConnetTime=System.currentTimeMillis();
			wifiTemp.mUsedMobileData=0L;
			// The bssid's String.hashCode is the id that GeoFenceManager uses as the PendingIntent
			// request code and that findByWifiId searches for.
			wifiTemp.mWifiId = wifiTemp.mWifiBssid.hashCode();
			
			CommonWifiStore.getInstance(context).addCommonWifi(wifiTemp);	
		}
	}
	
	private WifiStateHelper getWifiHelper()
	{
		if(wifiHelper == null)
			wifiHelper = new WifiStateHelper(context);
		return wifiHelper;
	}
}
