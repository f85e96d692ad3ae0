/*
 * Empty FileProvider subclass; all of its behaviour comes from FileProvider.
 */
package com.quadetec.datatrakdirect.helpers;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
