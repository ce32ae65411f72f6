/*
 * Declares static native hooks that set up a display and render it.
 */
package com.zendetro;

public class OpenGLESDisplay {

	public static native void init(int width, int height, int agent_type);
    public static native void render(int orientation);
}
