package unnamed;

/**
 * 占位实现类
 */
public class PlaceholderImpl implements UpdateCallback {

}
