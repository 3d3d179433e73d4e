/*
 * Callbacks for pattern entry: start, finished pattern list, and clear.
 */
package com.obtatec.freya.gallery.plugin.cipher.ui;

import java.util.List;

public interface PatternListener {
 
  void onPatternStart();

  void onPatternDetected(List pattern);

  void onPatternCleared();
}
