/*
 * Callback interface with a single no-argument onClick hook for implementers.
 */
package com.quadetec.datatrakdirect.listeners;

public interface NListener {
	void onClick();
}
