/*
 * Describes one connected device; equals and hashCode use only mac, so entries with the same MAC
 * are equal whatever their address or names.
 */
package unnamed;

public class DeviceInfo
{
  public static final String TAG = DeviceInfo.class.getName();
  private String address;
  private String mac;
  private String hostName;
  private String phoneName;
  
  public DeviceInfo(String mAddress, String mMac, String mHostName)
  {
    this.address = mAddress;
    this.mac = mMac;
    this.hostName = mHostName;
    // Needs a MAC of at least 17 characters, else substring throws; for aa:bb:cc:dd:ee:ff it
    // appends dd:ee:ff to the fixed prefix.
    this.phoneName = ("未知设备" + mMac.substring(9, 17));
  }
  
  public String getMac()
  {
    return this.mac;
  }
  
  public String getPhoneName()
  {
    return this.phoneName;
  }
  
  public void setPhoneName(String mPhoneName)
  {
    this.phoneName = mPhoneName;
  }
  
  @Override
  public int hashCode()
  {
    return this.mac != null ? this.mac.hashCode() : 0;
  }
  
  @Override
  public boolean equals(Object o)
  {
    if ((o instanceof DeviceInfo)) {
      if (this.mac != null) {
        return this.mac.equals(((DeviceInfo)o).getMac());
      }
      return false;
    }
    return false;
  }
}
