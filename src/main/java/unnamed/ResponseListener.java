package unnamed;

/**
 * 业务请求结果回调
 */
public interface ResponseListener {

	void onRequestFinished(BaseRequest reqData, BizResult rstData);

	void onRequestError(BaseRequest reqData, BizResult rstData);
}
