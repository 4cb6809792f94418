// Stand-in for the ElmeLia video ad SDK (not served): turns a view about its Y axis, moving it away by
// depthZ, for the flip between two banners.
package com.elmelia.client.android;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class Rotate3dAnimation extends Animation {

    private final float fromDegrees, toDegrees, centerX, centerY, depthZ;

    private final boolean reverse;

    private Camera camera;

    Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
            boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float time, Transformation t) {
        float degrees = fromDegrees + (toDegrees - fromDegrees) * time;
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.translate(0.0f, 0.0f, depthZ * (reverse ? time : 1.0f - time));
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
