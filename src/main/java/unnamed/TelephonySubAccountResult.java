/*
 * Result whose payload is a TelephonySubAccount; the constructor hands all four values to
 * BaseResult.
 */
package unnamed;

import com.iflytek.guardstationlib.boss.cmcc.data.TelephonySubAccount;

public class TelephonySubAccountResult extends BaseResult<TelephonySubAccount> {

    public TelephonySubAccountResult(int type, int errorCode, String message, TelephonySubAccount data) {
        super(type, errorCode, message, data);
    }

}
