package unnamed;

/**
 * 预约次月流量包(上月结转)数据项, 数值为服务端返回的文本
 */
public class PreMonthFlowItem {

	private String totalFlow;
	private String usedFlow;
	private String leftFlow;
	private String resourceName;
	private String type;

	public PreMonthFlowItem(String totalFlow, String usedFlow, String leftFlow, String resourceName, String type) {
		this.totalFlow = totalFlow;
		this.usedFlow = usedFlow;
		this.leftFlow = leftFlow;
		this.resourceName = resourceName;
		this.type = type;
	}

	public String getTotalFlow() {
		return totalFlow;
	}

	public String getUsedFlow() {
		return usedFlow;
	}

	public String getLeftFlow() {
		return leftFlow;
	}
}
