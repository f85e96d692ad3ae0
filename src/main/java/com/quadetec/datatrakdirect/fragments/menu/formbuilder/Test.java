/*
 * Declares an empty public class with no fields or methods.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder;

public class Test {
}
