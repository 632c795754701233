package unnamed;

/**
 * 评价方式：去应用市场评价或加入QQ群反馈
 */
public interface MarketLaunchable {
    void evaluate();
}
