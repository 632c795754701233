package unnamed;

/**
 * 业务辅助类基类
 */
public class BaseHelper
{
}
