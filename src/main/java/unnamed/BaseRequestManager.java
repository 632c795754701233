package unnamed;

import android.content.Context;

/**
 * 业务请求管理基类：派发请求并接收结果
 */
public abstract class BaseRequestManager implements ResponseListener {

	protected Context mContext;

	protected abstract int dispatchRequest(BaseRequest reqData);
}
