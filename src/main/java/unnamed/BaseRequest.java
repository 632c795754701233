package unnamed;

import com.iflytek.business.account.data.AccountData;

/**
 * 业务请求：操作信息、业务信息、请求参数和结果回调；应答到达后 header 带上应答码
 */
public class BaseRequest {

	private final OperationInfo operationInfo;
	private final BusinessInfo businessInfo;
	private ResponseListener listener;
	private final Object param;
	private final Header header = new Header();

	public BaseRequest(OperationInfo operationInfo, BusinessInfo businessInfo, ResponseListener listener, Object param) {
		this.operationInfo = operationInfo;
		this.businessInfo = businessInfo;
		this.listener = listener;
		this.param = param;
	}

	public OperationInfo getOperationInfo() {
		return operationInfo;
	}

	public BusinessInfo getBusinessInfo() {
		return businessInfo;
	}

	public ResponseListener getListener() {
		return listener;
	}

	public void setListener(ResponseListener listener) {
		this.listener = listener;
	}

	public Object getParam() {
		return param;
	}

	public Header getHeader() {
		return header;
	}

	/** 请求所属账号，普通请求没有账号 */
	public AccountData getAccount() {
		return null;
	}

	@Override
	public String toString() {
		return "BaseRequest [businessInfo=" + businessInfo + ", param=" + param + "]";
	}

	/**
	 * 应答头：应答码 0 为服务端正常应答
	 */
	public static class Header {

		private int code = -1;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}
	}
}
