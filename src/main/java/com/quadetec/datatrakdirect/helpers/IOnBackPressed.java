/*
 * Single-method contract for a component that handles a back press and reports it as a boolean.
 */
package com.quadetec.datatrakdirect.helpers;

public interface IOnBackPressed {
    boolean onBackPressed();
}
