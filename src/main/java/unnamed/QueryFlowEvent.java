/*
 * Event carrying QueryFlowData plus an event id, error code and description, all handed unchanged
 * to BaseEvent.
 */
package unnamed;

import com.iflytek.business.flow.data.QueryFlowData;

/**
 * 查询流量事件.
 *
 */

public class QueryFlowEvent extends BaseEvent<QueryFlowData> {

    public QueryFlowEvent(int mEventId, int mErrorCode, String mDes, QueryFlowData obj) {
        super(mEventId, mErrorCode, mDes, obj);

    }

}
