package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * Compatibility notification builder. One NotificationImpl, picked by API level in the static
 * block, turns a Builder into a Notification.
 */
public class NotifyCompat {

	public static class Builder {
		Context context;
		Notification notification;
		ArrayList<Action> actions = new ArrayList<Action>();

		CharSequence contentTitle;
		CharSequence contentText;
		CharSequence contentInfo;
		PendingIntent contentIntent;
		int number;
		RemoteViews contentView;
		Bitmap largeIcon;
		int priority;
		PendingIntent fullScreenIntent;
		CharSequence subText;
		int progress;
		int progressMax;
		boolean progressIndeterminate;
		Style style;
		boolean useChronometer;

		public Builder(Context context) {
			this.context = context;
			notification = new Notification();
			notification.when = System.currentTimeMillis();
			// -1 is the default audio stream. With priority 0, FLAG_HIGH_PRIORITY is not set below
			// API 16; only a positive priority sets it.
			notification.audioStreamType = -1;
			this.priority = 0;
		}

		public Builder setSmallIcon(int icon) {
			notification.icon = icon;
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			contentTitle = title;
			return this;
		}

		public Builder setContentText(CharSequence text) {
			contentText = text;
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			contentIntent = intent;
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			notification.tickerText = tickerText;
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			largeIcon = icon;
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
			return this;
		}

		/**
		 * Sets or clears only the bits in mask, leaving the other flags as they were.
		 */
		private void setFlag(int mask, boolean value) {
			if (value) {
				notification.flags |= mask;
			} else {
				notification.flags &= ~mask;
			}
		}

		/**
		 * setStyle and Style.setBuilder call each other. The inequality checks end the recursion
		 * once the two point at each other.
		 */
		public Builder setStyle(Style style) {
			if (this.style != style) {
				this.style = style;
				if (this.style != null) {
					this.style.setBuilder(this);
				}
			}
			return this;
		}

		public Notification build() {
			// BaseImpl and GingerbreadImpl fill in and return the same Notification held by this
			// builder, so repeated builds share one object.
			return impl.build(this);
		}
	}

	public static abstract class Style {
		CharSequence contentTitle;
		CharSequence contentText;
		boolean summaryProvided = false;
		Builder builder;

		public void setBuilder(Builder b) {
			if (builder != b) {
				this.builder = b;
				if (builder != null) {
					builder.setStyle(this);
				}
			}
		}
	}

	public static class BigTextStyle extends Style {
		CharSequence bigText;

		public BigTextStyle setBigContentTitle(CharSequence title) {
			contentTitle = title;
			return this;
		}

		public BigTextStyle setBigText(CharSequence cs) {
			bigText = cs;
			return this;
		}
	}

	public static class BigPictureStyle extends Style {
		Bitmap bigPicture;
		Bitmap bigLargeIcon;
		boolean bigLargeIconSet;
	}

	public static class InboxStyle extends Style {
		ArrayList<CharSequence> lines = new ArrayList<CharSequence>();
	}

	interface NotificationImpl {
		public Notification build(Builder b);
	}

	static class BaseImpl implements NotificationImpl {
		@SuppressWarnings("deprecation")
		@Override
		public Notification build(Builder b) {
			// Below API 11, only the title, text, intent, icon, ticker, flags and when take
			// effect.
			Notification result = b.notification;
			result.setLatestEventInfo(b.context, b.contentTitle, b.contentText, b.contentIntent);
			if (b.priority > 0) {
				result.flags |= Notification.FLAG_HIGH_PRIORITY;
			}
			return result;
		}
	}

	static class GingerbreadImpl extends BaseImpl {
		@Override
		public Notification build(Builder b) {
			Notification result = b.notification;
			result.setLatestEventInfo(b.context, b.contentTitle, b.contentText, b.contentIntent);
			// Only this path and the newer ones pass fullScreenIntent; BaseImpl drops it.
			result = GingerbreadNotificationBuilder.build(result, b.context, b.contentTitle, b.contentText, b.contentIntent, b.fullScreenIntent);
			if (b.priority > 0) {
				result.flags |= Notification.FLAG_HIGH_PRIORITY;
			}
			return result;
		}
	}

	static class HoneycombImpl implements NotificationImpl {
		@Override
		public Notification build(Builder b) {
			return HoneycombNotificationBuilder.build(b.context, b.notification, b.contentTitle, b.contentText, b.contentInfo, b.contentView, b.number, b.contentIntent, b.fullScreenIntent,
					b.largeIcon);
		}
	}

	static class IceCreamSandwichImpl implements NotificationImpl {
		@Override
		public Notification build(Builder b) {
			return IceCreamSandwichBuilder.build(b.context, b.notification, b.contentTitle, b.contentText, b.contentInfo, b.contentView, b.number, b.contentIntent, b.fullScreenIntent,
					b.largeIcon, b.progressMax, b.progress, b.progressIndeterminate);
		}
	}

	static class JellyBeanImpl implements NotificationImpl {
		@Override
		public Notification build(Builder b) {
			JellyBeanBuilder builder = new JellyBeanBuilder(b.context, b.notification, b.contentTitle, b.contentText,
					b.contentInfo, b.contentView, b.number, b.contentIntent, b.fullScreenIntent, b.largeIcon,
					b.progressMax, b.progress, b.progressIndeterminate, b.useChronometer, b.priority, b.subText);
			// Actions and styles are applied only from API 16; the older implementations ignore
			// them.
			for (Action ac : b.actions) {
				builder.addAction(ac.icon, ac.title, ac.actionIntent);
			}
			// Style subclasses other than these three are ignored.
			if (b.style != null) {
				if (b.style instanceof BigTextStyle) {
					BigTextStyle style = (BigTextStyle) b.style;
					builder.applyBigTextStyle(style.contentTitle, style.summaryProvided, style.contentText, style.bigText);
				} else if (b.style instanceof InboxStyle) {
					InboxStyle style = (InboxStyle) b.style;
					builder.applyInboxStyle(style.contentTitle, style.summaryProvided, style.contentText, style.lines);
				} else if (b.style instanceof BigPictureStyle) {
					BigPictureStyle style = (BigPictureStyle) b.style;
					builder.applyBigPictureStyle(style.contentTitle, style.summaryProvided, style.contentText, style.bigPicture, style.bigLargeIcon, style.bigLargeIconSet);
				}
			}
			return builder.build();
		}
	}

	private static NotificationImpl impl;

	static {
		// Checked from the highest level down, so each device gets the newest implementation it
		// supports.
		if (Build.VERSION.SDK_INT >= 16) {
			impl = new JellyBeanImpl();
		} else if (Build.VERSION.SDK_INT >= 14) {
			impl = new IceCreamSandwichImpl();
		} else if (Build.VERSION.SDK_INT >= 11) {
			impl = new HoneycombImpl();
		} else if (Build.VERSION.SDK_INT >= 9) {
			impl = new GingerbreadImpl();
		} else {
			impl = new BaseImpl();
		}
	}

	public static class Action {
		public int icon;
		public CharSequence title;
		public PendingIntent actionIntent;
	}

}
