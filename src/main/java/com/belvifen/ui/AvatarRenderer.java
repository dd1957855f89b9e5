package com.belvifen.ui;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.belvifen.App;
import com.belvifen.utils.SpeechSynthesizer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Interface between the OpenGL renderer and JNI bridge.
 */

class AvatarRenderer implements GLSurfaceView.Renderer {
	/**
	 * Default of 8 units at 19 frames each. Buffers are allocated from this in onSurfaceChanged,
	 * and again when a recording starts after an increase.
	 */
	static int frameLimit = 152;

	long lastFrameTime = 0;

	ByteBuffer frameBuffers[];

	int frameIndex = 0;

	boolean recording = false;
	boolean encoding = false;
	boolean stopRequested = false;
	File outputFile;
	int viewWidth = 0;
	int viewHeight = 0;
	int recordWidth = 0;
	int recordHeight = 0;

	SpeechSynthesizer encoder;

	public static void setFrameCount(int frameCount) {
		// 19 frames per unit
		frameLimit = frameCount * 19;
		Log.e("NUM_FRAME_RECORD", "" + frameLimit);
	}

	// Native method for initializing the singleton renderer object.
	private static native int nativeInit();

	// Native method for rendering one frame of animation.
	private static native void nativeRender();

	// Native method for resizing the renderer.
	private static native void nativeResize(int width, int height);

	// Native method for passing a touch event to the renderer.
	private static native void nativeTouch(float x, float y, int eventId);

	public void startRecording(SpeechSynthesizer encoder, File outputFile) {
		// New starts are ignored while a recording runs or the previous encode is still in
		// progress.
		if (recording || encoding) {
			return;
		}

		Log.d("AvatarRenderer", "recording start");
		this.encoder = encoder;
		this.outputFile = outputFile;
		this.frameIndex = 0;
		this.recording = true;
		this.stopRequested = false;
	}

	public void stopRecording() {
		this.stopRequested = true;
	}

	public void touch(float x, float y, int event) {
		nativeTouch(x, y, event);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// sync when recording
		if (recording) {
			// A frame count raised since the surface was sized needs more buffers.
			if (frameBuffers.length < frameLimit) onSurfaceChanged(gl, viewWidth, viewHeight);
			// Recording renders at the fixed 320x320 size so glReadPixels matches the buffer size.
			nativeResize(recordWidth, recordHeight);
		} else {
			nativeResize(viewWidth, viewHeight);
		}

		// call OpenGL
		nativeRender();

		// save frame
		if (recording) {
			gl.glReadPixels(0, 0, recordWidth, recordHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, frameBuffers[frameIndex]);

			// On a stop request the increment is skipped, so the frame just read is not counted.
			// frameIndex then becomes the frame count passed to the encoder.
			if (stopRequested || ++frameIndex >= frameLimit) {
				Log.d("AvatarRenderer", "recording finish");
				Log.d("AvatarRenderer", "encoding start");

				recording = false;
				encoding = true;
				stopRequested = false;

				// Encoding runs off the GL thread so rendering continues. The encoding flag blocks
				// new recordings until it clears.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							encoder.encode(recordWidth, recordHeight, frameIndex, 19, frameBuffers, outputFile, App.getAudioFile());
						} catch (Exception e) {
							e.printStackTrace();
							encoder.getListener().onError(e.getMessage());
							encoding = false;
							Log.d("AvatarRenderer", "encoding finish eeee" + e.getMessage());
							return;
						}
						encoding = false;
						Log.d("AvatarRenderer", "encoding finish");
					}
				}).start();
			}
		}

		// introduce a delay to maintain fluid framerate
		try {
			long elapsed = (System.currentTimeMillis() - lastFrameTime);
			// A 52 ms frame target gives about 19 fps, matching the recording rate.
			long wait = (52 - elapsed);
			if (wait > 0) {
				Thread.sleep(wait);
			}
		} catch (Exception e) {
		}

		lastFrameTime = System.currentTimeMillis();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// sync viewport
		nativeResize(width, height);
		viewWidth = width;
		viewHeight = height;
		// Recording size is fixed, whatever the view size.
		recordWidth = 320;
		recordHeight = 320;

		try {
			// sync frame buffer
			frameBuffers = new ByteBuffer[frameLimit];
			for (int i = 0; i < frameLimit; i++) {
				try {
					// Each RGBA frame takes 320*320*4 = 409,600 bytes; 152 frames hold about 62
					// MB.
					frameBuffers[i] = ByteBuffer.allocate(recordWidth * recordHeight * 4);
				} catch (Exception e) {
					try {
						frameBuffers[i] = MappedByteBuffer.allocate(recordWidth * recordHeight * 4);
					} catch (Exception e2) {
					}
				}

			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// init avatar
		nativeInit();
	}
}
