/*
 * Result event for point queries; it passes its type, error code, description and telephony data
 * to BaseResult as given.
 */
package unnamed;

import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyJsonFormatData;

public class PointQueryResult extends BaseResult<TelephonyJsonFormatData> {
    public PointQueryResult(int type, int errorCode, String mDes, TelephonyJsonFormatData obj) {
        super(type, errorCode, mDes, obj);
    }
}
