/*
 * Turns total, used and remaining flow amounts into a ring angle in degrees and a FlowFormatter
 * state constant.
 */
package unnamed;

public class FlowProgressUtil
{

    public FlowProgressUtil()
    {
    }
	public static int getProgressAngle(double mTotalFlow, double mLeftFlow)
    {
        int res = 0;
        if (!FlowFormatter.isEqual(mTotalFlow, -1D) && FlowFormatter.isEqual(mLeftFlow, -1D))
        {
        }
        if (FlowFormatter.isEqual(mTotalFlow, 0.0D))
        {
            // A total of zero gives a full 360-degree ring.
            res = 360;
        }else if (mLeftFlow / mTotalFlow < 0.0D)
        {
            res = 0;
        } else
        {
            // Truncated to int, e.g. left 125 of total 500 gives 360 * 0.25 = 90.
            res = (int)(360D * mLeftFlow / mTotalFlow);
        }
        return res;
    }

	public static int getFlowState(double pTotal, double pUsed, double pLeft) {
		int state = FlowFormatter.STATE_NO_DATA;
		if (!FlowFormatter.isEqual(pTotal, -1D) && FlowFormatter.isEqual(pUsed, -1D))
		{
		}
		if (FlowFormatter.isEqual(pTotal, 0.0D))
				{
            if(pUsed > 0.0)
			{
				state = FlowFormatter.STATE_USED_UP;
			}
			else
			{
				state = FlowFormatter.STATE_NO_DATA;
			}
		}
		else
		{
			// Left 30 of 100 gives 0.3, in the 0.2 to 1.0 band; 10 of 100 gives 0.1, the low band;
			// zero, negative or above 1 ends as used up.
			double temp = pLeft / pTotal;
			if(temp >= 0.2D && temp <= 1.0D)
			{
				 state = FlowFormatter.STATE_LEFT_80_20;
			}
			else if(temp > 0.0D && temp < 0.2D)
			{
				 state = FlowFormatter.STATE_LEFT_20_0;
			}
			else
			{
				 state = FlowFormatter.STATE_USED_UP;
			}
		}

		return state;
	}
	
}
