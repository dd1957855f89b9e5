/*
 * A square view that hosts the OpenGL surface for the talking avatar and forwards recording
 * control to its AvatarRenderer.
 */
package com.belvifen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belvifen.utils.SpeechSynthesizer;

import java.io.File;

/**
 * Avatar talking view. Wraps RenderSurface back-end and handles video recording.
 */
public class AvatarView extends LinearLayout {
	RenderSurface surface;
	AvatarRenderer renderer;

	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// init OpenGL
		renderer = new AvatarRenderer();
		surface = new RenderSurface(context);
		surface.attachRenderer(renderer);
		addView(surface);
	}

	/**
	 * Static, so the new count applies to every renderer; AvatarRenderer multiplies it by 19 to
	 * get the frame limit.
	 */
	public static void setNumFrameRecord(int frameCount) {
		AvatarRenderer.setFrameCount(frameCount);
	}

	public void startRecording(SpeechSynthesizer encoder, File outputFile) {
		renderer.startRecording(encoder, outputFile);
	}

	public void stopRecording() {
		renderer.stopRecording();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// slim to height
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// The smaller offered size becomes both sides, so 1080 by 600 yields 600 by 600, whatever
		// the spec modes are.
		int d = w > h ? h : w;

		// force a 1:1 ratio, on the surface too
		int squareMeasureSpec = MeasureSpec.makeMeasureSpec(d, MeasureSpec.EXACTLY);
		super.onMeasure(squareMeasureSpec, squareMeasureSpec);
		setMeasuredDimension(d, d);
	}
}
