/*
 * Result whose payload is a TelephonyJsonFormatData; the constructor hands all four values to
 * BaseResult.
 */
package unnamed;

import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyJsonFormatData;

public class TelephonyJsonResult extends BaseResult<TelephonyJsonFormatData> {
	
	public TelephonyJsonResult(int type, int errorCode, String message, TelephonyJsonFormatData data) {
		super(type, errorCode, message, data);
	}

}
