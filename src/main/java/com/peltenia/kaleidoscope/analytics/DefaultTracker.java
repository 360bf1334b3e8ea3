/*
 * Final subclass of ProChecker that declares no members of its own.
 */
package com.peltenia.kaleidoscope.analytics;

import com.peltenia.kaleidoscope.lib.classes.ProChecker;

public final class DefaultTracker extends ProChecker {
}
