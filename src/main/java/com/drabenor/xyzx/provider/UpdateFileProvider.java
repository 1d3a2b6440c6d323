/*
 * Declares a FileProvider subclass with no added behaviour of its own.
 */
package com.drabenor.xyzx.provider;

import android.support.v4.content.FileProvider;

public class UpdateFileProvider extends FileProvider {

}
