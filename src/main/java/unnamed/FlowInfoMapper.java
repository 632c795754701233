/*
 * Converts raw flow data into FlowInfo. For query data, each state flag is 1 only when the
 * matching amount is present, and 0 otherwise with the amount left at 0.
 */
package unnamed;

import com.iflytek.business.flow.data.QueryFlowData;

public class FlowInfoMapper {

	public static FlowInfo fromFlowData(ManualFlowData data) {
		// Manual data is always treated as present, so both state flags are fixed at 1.
		return new FlowInfo(1, data.getUsed(), 1, data.getTotal());
	}

	public static FlowInfo fromQueryFlowData(QueryFlowData pData) {
		int usedFlowState = 0;
		float usedFlow = 0;
		int totalFlowState = 0;
		float totalFlow = 0;
		if (pData.getmTotalFlow() == null) {
			totalFlowState = 0;
		} else {
			totalFlowState = 1;
			totalFlow = (float) (pData.getmTotalFlow().doubleValue());
		}
		if (pData.getmUsedFlow() == null) {
			usedFlowState = 0;
		} else {
			usedFlowState = 1;
			usedFlow = (float) (pData.getmUsedFlow().doubleValue());
		}
		// When used equals total and an out-of-plan amount exists, the extra is added to used. For
		// example, total 500, used 500 and out 20 give a used amount of 520 against a total of
		// 500.
		if (pData.getmTotalFlow() != null && pData.getmUsedFlow() != null) {
			if (FlowFormatter.isEqual(pData.getmTotalFlow().doubleValue(),
					pData.getmUsedFlow().doubleValue())
					&& pData.getmOutUsedFlow() != null) {
				totalFlow = (float) pData.getmTotalFlow().doubleValue();
				usedFlow = (float) (pData.getmUsedFlow() + pData
						.getmOutUsedFlow());
			}
		}
		return new FlowInfo(usedFlowState, usedFlow, totalFlowState, totalFlow);
	}
}
