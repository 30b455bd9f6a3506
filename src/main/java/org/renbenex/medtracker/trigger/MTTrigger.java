package org.renbenex.medtracker.trigger;

/**
 * An action registered with MTTriggerManager under an id. It runs once: at the first screen view
 * after it is registered, unless a trigger with the same id has run before.
 */
public class MTTrigger {

	public interface MTTriggerRunnable {
		public void run(MTTriggerManager.MTTriggerManagerAppState state);
	}

	public final String mTriggerID;
	private final MTTriggerRunnable mRunnable;

	private MTTrigger(String triggerID, MTTriggerRunnable runnable) {
		mTriggerID = triggerID;
		mRunnable = runnable;
	}

	public MTTriggerRunnable getRunnable() {
		return mRunnable;
	}

	@Override
	public String toString() {
		return "Trigger ID: " + mTriggerID;
	}

	public static class Builder {
		private String mTriggerID;
		private MTTriggerRunnable mRunnable;

		public Builder setTriggerID(String triggerID) {
			mTriggerID = triggerID;
			return this;
		}

		public Builder setTriggerRunnable(MTTriggerRunnable runnable) {
			mRunnable = runnable;
			return this;
		}

		public MTTrigger build() {
			return new MTTrigger(mTriggerID, mRunnable);
		}
	}
}
