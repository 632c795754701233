package unnamed;

/**
 * 热点分享流量上传/查询请求(业务1023)：type 1 为全部流量，flow 为本次分享的流量(MB)
 */
public class ShareRequest extends BaseRequest {

	private final int shareType;
	private final float shareFlow;

	public ShareRequest(OperationInfo operationInfo, BusinessInfo businessInfo, ResponseListener listener,
			String param, int shareType, float shareFlow) {
		super(operationInfo, businessInfo, listener, param);
		this.shareType = shareType;
		this.shareFlow = shareFlow;
	}

	public int getShareType() {
		return shareType;
	}

	public float getShareFlow() {
		return shareFlow;
	}
}
