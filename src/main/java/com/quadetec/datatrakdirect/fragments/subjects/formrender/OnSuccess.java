/*
 * Callback that reports an outcome with a flag and a message.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

public interface OnSuccess
{
	void onSuccess(boolean isShow, String message);
}
