package unnamed;

/**
 * Feature checks that depend on the operator: the flow broadcast (播报) is offered to China
 * Mobile users.
 */
public class AppStateUtils {

    public static boolean isMobileOperator(String operatorName) {
        return "中国移动".equals(operatorName);
    }
}
