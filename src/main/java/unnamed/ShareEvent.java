/*
 * EventBus message whose int type tells subscribers which share change happened.
 */
package unnamed;

public class ShareEvent {
	private int type;
	
	public ShareEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
