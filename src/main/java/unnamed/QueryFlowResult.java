/*
 * Result whose payload is a QueryFlowData, passing all four values to BaseResult.
 */
package unnamed;

import com.iflytek.business.flow.data.QueryFlowData;

public class QueryFlowResult  extends BaseResult<QueryFlowData>{
	public QueryFlowResult(int type, int errorCode, String message,
			QueryFlowData data) {
		super(type, errorCode, message, data);
	}
}
