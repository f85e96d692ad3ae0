/*
 * Two-method callback interface; implementers supply pTap and nTap handlers, neither taking
 * arguments.
 */
package com.quadetec.datatrakdirect.listeners;

public interface OnTapAlert
{
	void pTap();
	void nTap();
}
