/*
 * Callback interface with one no-argument onSuccess method, passing no result data.
 */
package com.quadetec.datatrakdirect.listeners;

public interface OnSuccess {
    void onSuccess();
}
