package org.renbenex.medtracker.tips;

import java.util.List;

/**
 * Receives tips and the circumstance they were asked for. Both are null when there are none.
 */
public interface MTTipsListener {
	public void onTipsReceived(List<MTTip> tips, String circumstance);
}
