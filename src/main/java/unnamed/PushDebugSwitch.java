package unnamed;

/**
 * 推送调试开关（非正式环境打开）
 */
public class PushDebugSwitch
{
    private static boolean enabled = false;

    public static void setEnabled(boolean enable)
    {
        enabled = enable;
    }
}
