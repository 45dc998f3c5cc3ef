/*
 * Builds each frame's matrix with a Camera. The angle moves linearly from fromDegrees to
 * toDegrees, the Z push is scaled from depthZ, and the rotation turns about (centerX, centerY).
 * The Camera exists only after initialize has run.
 */
package com.renlelin.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕中心点的 3D 翻转动画：默认绕 X 轴，setRotateY() 后绕 Y 轴。
 * reverse 为 true 时视图在转动中退向远处（深度 depthZ），为 false 时从远处回来。
 */
public class Rotate3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depthZ;
	private final boolean reverse;
	private boolean rotateY;
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	public void setRotateY() {
		rotateY = true;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		camera.save();
		// With depthZ 300, both directions give 150 at half time; reverse runs from 0 to 300 and
		// the other direction from 300 to 0.
		camera.translate(0, 0, depthZ * (reverse ? interpolatedTime : 1 - interpolatedTime));
		if (rotateY) {
			camera.rotateY(degrees);
		} else {
			camera.rotateX(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the pivot to the origin before rotating and back afterwards makes the turn happen
		// about the given center rather than the top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
