/*
 * Holds one query-session state code posted on EventBus; senders also use 3.
 */
package unnamed;

public class QueryStateEvent {

	public static interface STATE {
		public static int SESSION_START = 1;
		public static int SESSION_END = 4;
	}

	public int state;

	public QueryStateEvent(int pState) {
		state = pState;
	}
}
