/*
 * Builds each frame's matrix in applyTransformation, using a Camera made in initialize. It rotates
 * round the Y axis by an angle taken from the interpolated time, then moves the pivot to
 * (mCenterX, mCenterY). On each frame the listener gets the same time before the matrix is set.
 */
package com.telrevio.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view half a turn round its vertical axis through (centerX, centerY), one way or the
 * other, and tells a listener how far it has got. Past half way the view is turned back by half a
 * turn, so its front stays in sight.
 */
public class RotateAnimation extends Animation {

	/** Gets the animation's interpolated time, 0 to 1, at each frame. */
	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	private static final long DURATION = 800;
	private final float mCenterX;
	private final float mCenterY;
	private final boolean mIncrease;
	private Camera mCamera;
	private InterpolatedTimeListener mListener;

	public RotateAnimation(float centerX, float centerY, boolean increase) {
		mCenterX = centerX;
		mCenterY = centerY;
		mIncrease = increase;
		// 800 ms per run, unless the caller changes it with setDuration afterwards.
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		mListener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// applyTransformation runs only after initialize, so mCamera is always set when it is used
		// there.
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (mListener != null) {
			mListener.interpolatedTime(interpolatedTime);
		}
		float degree = 180f * interpolatedTime;
		if (interpolatedTime > 0.5f) {
			// Example: time 0.5 gives 90°, edge-on, and time 0.75 gives 135 − 180 = −45°. The
			// second half therefore runs from −90° back to 0°.
			degree -= 180f;
		}
		if (!mIncrease) {
			degree = -degree;
		}
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(degree);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// preTranslate moves the centre to the origin before the rotation, and postTranslate moves
		// it back, so the turn happens round the centre instead of the view's top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
