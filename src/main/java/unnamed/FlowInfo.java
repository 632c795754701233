/*
 * Immutable holder for used and total flow amounts, each paired with an integer state flag;
 * FlowInfoMapper builds it from raw query or manual data.
 */
package unnamed;

public class FlowInfo {
	private int usedState;
	private int totalState;
	private float usedFlow;
	private float totalFlow;

	/**
	 * The argument order is used state, used amount, total state, total amount, which differs from
	 * the field declaration order.
	 */
	FlowInfo(int usedState, float usedFlow, int totalState, float totalFlow) {
		this.usedState = usedState;
		this.usedFlow = usedFlow;
		this.totalState = totalState;
		this.totalFlow = totalFlow;
	}

	public int getUsedState() {
		return usedState;
	}

	public int getTotalState() {
		return totalState;
	}

	public float getUsedFlow() {
		return usedFlow;
	}

	public float getTotalFlow() {
		return totalFlow;
	}
}
