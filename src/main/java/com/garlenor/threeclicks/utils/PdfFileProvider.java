/*
 * Subclass of the AndroidX FileProvider that adds no behaviour of its own.
 */
package com.garlenor.threeclicks.utils;

import androidx.core.content.FileProvider;

public class PdfFileProvider extends FileProvider {
}
