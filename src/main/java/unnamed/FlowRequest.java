package unnamed;

import com.iflytek.business.account.data.AccountData;

/**
 * 流量查询请求(业务 1002), 携带所查询的主卡或副卡账户
 */
public class FlowRequest extends BizRequest {

	public FlowRequest(OperationInfo operationInfo, BusinessInfo businessInfo, ResponseListener listener, String body, AccountData account) {
		super(operationInfo, businessInfo, listener, body, account);
	}
}
