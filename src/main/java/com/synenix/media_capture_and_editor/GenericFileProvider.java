/*
 * Subclasses FileProvider without changes, giving the library its own provider class.
 */
package com.synenix.media_capture_and_editor;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
