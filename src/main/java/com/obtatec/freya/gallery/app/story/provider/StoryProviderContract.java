/*
 * Declares no members, so it holds no constants or behaviour.
 */
package com.obtatec.freya.gallery.app.story.provider;

public final class StoryProviderContract {
}
