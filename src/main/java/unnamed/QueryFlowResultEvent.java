/*
 * Event carrying QueryFlowData plus an event id, error code and description, all handed unchanged
 * to BaseEvent.
 */
package unnamed;

import com.iflytek.business.flow.data.QueryFlowData;

/**
 * 查询的流量事件结果内容。
 * 
 */

public class QueryFlowResultEvent extends BaseEvent<QueryFlowData> {

	public QueryFlowResultEvent(int mEventId, int errorCode, String mDes, QueryFlowData obj) {
		super(mEventId, errorCode, mDes, obj);
	}
}
