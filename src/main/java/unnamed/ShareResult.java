/*
 * Data passed to the stop callbacks: a return code plus two float usage amounts, selfUsedFlow and
 * otherUsedFlow. WifiApShareHandler processes a successful stop only for return codes 1 and 2.
 */
package unnamed;

public class ShareResult
{

  private float selfUsedFlow;
  private float otherUsedFlow;
  private int retCode;
  private int shareType;

  public ShareResult()
  {
  }

  public ShareResult(int retCode)
  {
    this.retCode = retCode;
  }

  public int getRetCode()
  {
    return this.retCode;
  }

  public void setRetCode(int retCode)
  {
    this.retCode = retCode;
  }

  public float getSelfUsedFlow()
  {
    return this.selfUsedFlow;
  }

  public void setSelfUsedFlow(float selfUsedFlow)
  {
    this.selfUsedFlow = selfUsedFlow;
  }

  public float getOtherUsedFlow()
  {
    return this.otherUsedFlow;
  }

  public void setOtherUsedFlow(float otherUsedFlow)
  {
    this.otherUsedFlow = otherUsedFlow;
  }

  public int getShareType()
  {
    return this.shareType;
  }
}
