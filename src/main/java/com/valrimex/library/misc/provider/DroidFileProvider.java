/*
 * Registers a FileProvider subclass under this library's own class name.
 */
package com.valrimex.library.misc.provider;

import androidx.core.content.FileProvider;

public class DroidFileProvider extends FileProvider {
}
