/*
 * An empty FileProvider subclass, so crash reporting can be declared as a separate provider class.
 */
package com.torsaza.ra.health.helper;

import androidx.core.content.FileProvider;

public class BuglyFileProvider extends FileProvider {
}
