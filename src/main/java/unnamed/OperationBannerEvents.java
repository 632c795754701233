package unnamed;

/**
 * 运营位横幅相关事件
 */
public class OperationBannerEvents {

	public static class BannerVisibilityEvent {
		public boolean visible;

		public BannerVisibilityEvent(boolean visible) {
			this.visible = visible;
		}
	}
}
