/*
 * Callback interface that hands its implementer one boolean help flag.
 */
package com.quadetec.datatrakdirect.listeners;

public interface OnHelpPressed {
    void helpPressed(boolean helpFlag);
}
