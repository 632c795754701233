package unnamed;

/**
 * 业务请求错误码对应的提示
 */
public class ErrorMessages {

	public static String getMessage(int errorCode) {
		switch (errorCode) {
		case -2:
			return "网络未连接";
		case -8:
			return "账户未登录";
		case -10:
			return "请求过于频繁，请稍后再试";
		default:
			return "请求失败，请稍后再试";
		}
	}
}
