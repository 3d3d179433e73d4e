/*
 * Abstract TimedAnimation with no added members; subclasses still implement applyProgress.
 */
package com.obtatec.freya.gallery.core.anim;

public abstract class AbstractAnimation extends TimedAnimation {

}
