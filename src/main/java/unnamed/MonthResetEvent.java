package unnamed;

/**
 * 月初流量重置事件
 */
public class MonthResetEvent {
}
