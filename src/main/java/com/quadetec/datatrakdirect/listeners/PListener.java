/*
 * Callback interface with a single no-argument onClick, separate in type from NListener.
 */
package com.quadetec.datatrakdirect.listeners;

public interface PListener
{
	void onClick();
}
