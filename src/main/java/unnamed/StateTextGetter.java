/*
 * Maps a flow state number to display text from the app's string resources.
 */
package unnamed;

import android.content.Context;

import com.iflytek.mobiflow.R;

public class StateTextGetter
{
	/**
	 * 获取状态图片对应的文字
	 */
	public static String getStateText(Context pContext, int pState) {
		String s = null;
		double i = Math.random();
		Logger.debug("ResourceGetter", "i:" + i);
		// States 1 to 4 each pick one string resource; any other value leaves s null, so callers
		// must handle a null result.
		switch(pState)
		{
			default:
				break;
			case 1: // '\001'
				s = pContext.getResources().getString(R.string.image_empty_text);
				break;
	
			case 2: // '\002'
				s = pContext.getResources().getString(R.string.image_normal_text);
				break;
	
			case 3: // '\003'
				s = pContext.getResources().getString(R.string.image_warning_text);
				break;
	
			case 4: // '\004'
				s = pContext.getResources().getString(R.string.image_exceed_text);
				break;
		}
		return s;
	}
}
