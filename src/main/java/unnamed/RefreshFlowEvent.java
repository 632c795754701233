package unnamed;

/**
 * 流量数据刷新完成事件
 */
public class RefreshFlowEvent {
}
