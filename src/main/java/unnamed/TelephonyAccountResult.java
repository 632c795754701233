/*
 * Result whose payload is a TelephonyAccountInfo; the constructor hands all four values to
 * BaseResult.
 */
package unnamed;

import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyAccountInfo;

public class TelephonyAccountResult extends BaseResult<TelephonyAccountInfo>{
	public TelephonyAccountResult(int type,int errorCode,String message,TelephonyAccountInfo data){
		super(type,errorCode,message,data);
	}
}
