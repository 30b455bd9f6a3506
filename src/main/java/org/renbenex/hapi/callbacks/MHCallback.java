package org.renbenex.hapi.callbacks;

/**
 * Called once when an operation has finished.
 */
public interface MHCallback {
	void done();
}
