package unnamed;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Flow amounts: bytes to MB, MB shown as number and unit (M, or G from 1024 MB on), comparing
 * amounts, and the main card's flow state.
 */
public class FlowFormatter {
    public static final int STATE_NO_DATA = 1;
    public static final int STATE_LEFT_80_20 = 2;
    public static final int STATE_LEFT_20_0 = 3;
    public static final int STATE_USED_UP = 4;

    private static final double EPSILON = 0.001;

    public static float toMegabytes(long bytes) {
        return bytes / (1024f * 1024f);
    }

    /** Rounds to two decimals. */
    public static float roundFlow(float flow) {
        return new BigDecimal(flow).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static boolean isEqual(double a, double b) {
        return Math.abs(a - b) < EPSILON;
    }

    /** The amount in MB as {unit, number}: M below 1024 MB, G from there on. */
    public static String[] formatFlow(double flow) {
        if (Math.abs(flow) >= 1024) {
            return new String[] { "G", String.format(Locale.US, "%.2f", flow / 1024) };
        }
        return new String[] { "M", String.format(Locale.US, "%.2f", flow) };
    }

    /** The amount in MB as a plain number, for input fields. */
    public static String formatNumber(double flow) {
        return new DecimalFormat("0.##").format(flow);
    }

    /**
     * The main card's state: STATE_NO_DATA when total or used is unknown, else by what is left of
     * the total after the stored usage and the locally counted traffic.
     */
    public static int getFlowState() {
        FlowInfo data = FlowDisplayDataStore.getInstance().loadMainDisplayData();
        if (data == null || data.getUsedState() == 0 || data.getTotalState() == 0) {
            return STATE_NO_DATA;
        }
        float totalFlow = data.getTotalFlow();
        float usedFlow = data.getUsedFlow() + toMegabytes(StatisticsDataManager.getInstance().getTotalSum());
        if (isEqual(totalFlow, 0)) {
            return usedFlow > 0 ? STATE_USED_UP : STATE_NO_DATA;
        }
        float leftFlow = totalFlow - usedFlow;
        if (leftFlow < 0) {
            return STATE_USED_UP;
        }
        return leftFlow / totalFlow < 0.2 ? STATE_LEFT_20_0 : STATE_LEFT_80_20;
    }
}
