package unnamed;

/**
 * 请求的操作信息: 操作类型(0 手动, 1 自动)、前后台类型、来源类型(0 主卡, 1 副卡)
 */
public class OperationInfo {

	private int operationType;
	private int foreBackType;
	private int sourceType;

	public OperationInfo(int operationType, int foreBackType, int sourceType) {
		this.operationType = operationType;
		this.foreBackType = foreBackType;
		this.sourceType = sourceType;
	}

	public int getOperationType() {
		return operationType;
	}

	public int getSourceType() {
		return sourceType;
	}
}
