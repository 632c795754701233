package unnamed;

/**
 * 版本更新相关数据的标记接口
 */
public interface UpdateCallback {
}
