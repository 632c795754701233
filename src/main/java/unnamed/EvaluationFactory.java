/*
 * Returns a new MarketLauncher for GOOD_EVALUATION or a new FeedbackEvaluation for
 * FEEDBACK_EVALUATION. Any other type returns the instance from the previous call, or null if
 * there has been none.
 */
package unnamed;

import android.content.Context;

public class EvaluationFactory {
    private static MarketLaunchable evaluation;
    public static MarketLaunchable create(Context context, String evaluationType) {
        if (evaluationType.equals("GOOD_EVALUATION")) {
            evaluation = new MarketLauncher(context);
        } else if (evaluationType.equals("FEEDBACK_EVALUATION")) {
            evaluation = new FeedbackEvaluation(context);
        }
        return evaluation;
    }
}
