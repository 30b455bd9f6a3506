package org.renbenex.medtracker.GCM;

/**
 * One push notification type read from raw gcm_notification: its type key, the reminder-list
 * section it is shown in, its title, whether it is on by default and whether it needs a
 * signed-in user.
 */
public class MTGCMItem {
	private final String type;
	private final String section;
	private final String title;
	private final boolean defaultOn;
	private final boolean needLogin;

	private MTGCMItem(Builder builder) {
		type = builder.type;
		section = builder.section;
		title = builder.title;
		defaultOn = builder.defaultOn;
		needLogin = builder.needLogin;
	}

	public String getType() {
		return type;
	}

	public String getSection() {
		return section;
	}

	public String getTitle() {
		return title;
	}

	public boolean isDefaultOn() {
		return defaultOn;
	}

	public boolean isNeedLogin() {
		return needLogin;
	}

	public static class Builder {
		private final String type;
		private final String section;
		private String title = "";
		private boolean defaultOn = false;
		private boolean needLogin = true;

		public Builder(String type, String section) {
			this.type = type;
			this.section = section;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setDefaultOn(boolean defaultOn) {
			this.defaultOn = defaultOn;
			return this;
		}

		public Builder setNeedLogin(boolean needLogin) {
			this.needLogin = needLogin;
			return this;
		}

		public MTGCMItem build() {
			return new MTGCMItem(this);
		}
	}
}
