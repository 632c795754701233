package unnamed;

/**
 * 业务请求结果：错误码（0 为成功）和业务结果数据
 */
public class BizResult {

	private final int errorCode;
	private final Object bizRstData;

	public BizResult(int errorCode, Object bizRstData) {
		this.errorCode = errorCode;
		this.bizRstData = bizRstData;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public Object getBizRstData() {
		return bizRstData;
	}

	@Override
	public String toString() {
		return "BizResult [errorCode=" + errorCode + ", bizRstData=" + bizRstData + "]";
	}
}
