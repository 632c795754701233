/*
 * Mutable holder for a hotspot setting: a name, a password string and a float share amount, all
 * set by the one constructor. WifiApShareHandler changes the amount through setShareNum before
 * saving it.
 */
package unnamed;

public class ApShareInfo
{

  private String apName = "";
  private String apPsd = "";
  private float shareNum = 0.0F;

  public ApShareInfo(String mApName, String mApPsd, float mApShareNum)
  {
    this.apName = mApName;
    this.apPsd = mApPsd;
    this.shareNum = mApShareNum;
  }

  public String getApName()
  {
    return this.apName;
  }

  public void setApName(String mApName)
  {
    this.apName = mApName;
  }

  public String getApPsd()
  {
    return this.apPsd;
  }

  public void setApPsd(String mApPsd)
  {
    this.apPsd = mApPsd;
  }

  public float getShareNum()
  {
    return this.shareNum;
  }

  public void setShareNum(float mApShareNum)
  {
    this.shareNum = mApShareNum;
  }
}
