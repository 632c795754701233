package unnamed;

/**
 * 用户积分查询结果回调
 */
public interface PointQueryListener {

	void onQueryResult(PointQueryResult result);
}
