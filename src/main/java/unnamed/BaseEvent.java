package unnamed;

/**
 * 事件基类: 事件id、错误码、描述及数据
 */
public class BaseEvent<T> extends BaseResult<T> {

	public BaseEvent(int eventId, int errorCode, String desc, T data) {
		super(eventId, errorCode, desc, data);
	}
}
