/*
 * A GLSurfaceView fixed to OpenGL ES 2 that takes one renderer.
 */
package com.belvifen.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The OpenGL ES 2 surface that AvatarView draws the avatar on.
 */
public class RenderSurface extends GLSurfaceView {

    public RenderSurface(Context context) {
        super(context);
        // GLSurfaceView needs the client version before setRenderer.
        setEGLContextClientVersion(2);
    }

    public void attachRenderer(Renderer renderer) {
        // GLSurfaceView allows setRenderer only once per view and throws on a second call.
        setRenderer(renderer);
    }
}
