/*
 * Callback interface through which a listener receives used and total flow figures, each with a
 * state flag.
 */
package unnamed;

public interface FlowCallback {
	/**
	 * 流量更新
	 */
	void onFlowUpdated(int usedState, int usedFlow, int totalState,
			int totalFlow);
}
