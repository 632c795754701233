package unnamed;

/**
 * BLC通知开关
 */
public class NoticeConfig
{
    public static boolean enabled = true;
}
