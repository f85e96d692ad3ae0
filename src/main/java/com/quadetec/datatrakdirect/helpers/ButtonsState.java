/*
 * Lists three button display states: left, right, or gone.
 */
package com.quadetec.datatrakdirect.helpers;

enum ButtonsState {
    LEFT_VISIBLE,    RIGHT_VISIBLE,    GONE
}
