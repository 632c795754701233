package unnamed;

import com.iflytek.business.account.data.AccountData;

/**
 * 带账号的业务请求
 */
public class BizRequest extends BaseRequest {

	private final AccountData account;

	public BizRequest(OperationInfo operationInfo, BusinessInfo businessInfo, ResponseListener listener, Object param,
			AccountData account) {
		super(operationInfo, businessInfo, listener, param);
		this.account = account;
	}

	@Override
	public AccountData getAccount() {
		return account;
	}
}
