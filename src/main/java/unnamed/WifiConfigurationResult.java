/*
 * Result for WifiConfigurationResultData, built with zero codes and a null message and data.
 */
package unnamed;

import com.iflytek.mobiflow.safe.entities.WifiConfigurationResultData;

public class WifiConfigurationResult extends BaseResult<WifiConfigurationResultData> {
	protected WifiConfigurationResult() {
		super(0, 0, null, null);
	}
}
