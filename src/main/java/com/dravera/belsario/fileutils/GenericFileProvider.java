/*
 * Registers a FileProvider under a project-specific class name without changing its behavior.
 */
package com.dravera.belsario.fileutils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
