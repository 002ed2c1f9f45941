/*
 * Tracks the scale and normalized X/Y translation of a flat image as the user scrolls, pinches and
 * double-taps, and eases them back within limits when a gesture ends. The caller must set the
 * graphic size and motion offset first: the scroll, zoom and release handlers return early without
 * them, and the release handler also needs the scale range. A pinch is a pair of calls: the
 * zoom-start handler snapshots the state and pinch center, and each zoom call scales from that
 * snapshot. Double-tap and release start a ValueAnimator whose listener writes the current fields
 * that the getters expose, and only one such animation is kept at a time.
 */
package com.melsatra.arvbmg.util;

import android.animation.ValueAnimator;
import android.view.MotionEvent;

/**
 * 对平面图像中的手势进行处理的类
 */
public class PlaneImageGestureProcessor {

    /**
     * Current view state, read through the getters and written by gestures and animator listeners;
     * 1 - 1/scale is the translation bound used when clamping, e.g. 0.5 at scale 2.
     */
    private float mCurScale = 1.0f;
    private float mCurTranslateX = 0.0f;
    private float mCurTranslateY = 0.0f;

    /**
     * Snapshot taken at pinch start; each zoom step scales from it rather than from the previous
     * step, so ratios do not compound.
     */
    private float mZoomStartScale;
    private float mZoomStartTranslateX;
    private float mZoomStartTranslateY;
    /**
     * Pinch midpoint in normalized coordinates, also reused on release to pull an over-zoomed
     * scale back to the maximum around the same point.
     */
    private float[] mZoomStartCenterXY;

    private int[] mGraphicSize;
    /**
     * Offset added to the raw pinch points before they are normalized.
     */
    private float[] mMotionTranslateXY;
    /**
     * Index 0 is the minimum scale and index 1 the maximum.
     */
    private float[] mScaleRange;

    private ValueAnimatorInner mRollbackAnimation;

    public void setGraphicSize(int width, int height) {
        mGraphicSize = new int[]{width, height};
    }

    public void setMotionTranslate(float translateX, float translateY) {
        mMotionTranslateXY = new float[]{translateX, translateY};
    }

    public void setScaleRange(float[] scaleRange) {
        mScaleRange = scaleRange;
    }

    public float getCurScale() {
        return mCurScale;
    }

    public float getCurTranslateX() {
        return mCurTranslateX;
    }

    public float getCurTranslateY() {
        return mCurTranslateY;
    }

    public void reset() {
        mCurScale = 1.0f;
        mCurTranslateX = 0.0f;
        mCurTranslateY = 0.0f;
        // Pauses the running animation so its listener stops overwriting the values just reset.
        if (mRollbackAnimation != null) {
            mRollbackAnimation.pause();
            mRollbackAnimation = null;
        }
    }

    public void onGestureDown() {
        // Only double-tap animations can be interrupted; a release rollback keeps running under a
        // new touch.
        if (mRollbackAnimation != null && mRollbackAnimation.canPause) {
            mRollbackAnimation.pause();
            mRollbackAnimation = null;
        }
    }

    public void onGestureScroll(MotionEvent motionEvent, float distanceX, float distanceY) {
        if (mGraphicSize == null || mGraphicSize[0] == 0 || mGraphicSize[1] == 0 || mMotionTranslateXY == null) {
            return;
        }
        // Divides pixel distance by size and scale so the same finger movement pans less when
        // zoomed in; Y is subtracted because the translation axis points up.
        mCurTranslateX += distanceX / mGraphicSize[0] / mCurScale;
        mCurTranslateY -= distanceY / mGraphicSize[1] / mCurScale;
        // Only X is clamped here, to plus or minus 1 - 1/scale: 0 at scale 1 and 0.75 at scale 4.
        float zoomInPanoMaxTranslateRatio = 1.0f - 1.0f / mCurScale;
        if (Math.abs(mCurTranslateX) > zoomInPanoMaxTranslateRatio) {
            mCurTranslateX = mCurTranslateX > 0 ? zoomInPanoMaxTranslateRatio : -zoomInPanoMaxTranslateRatio;
        }
    }

    public void onDoubleClick(float x, float y) {
        if (mGraphicSize == null) {
            return;
        }
        // Zooms in only from the untouched identity state; any other state, even zoomed out or
        // merely panned, toggles back to identity.
        boolean smallToLarge = floatEquals(mCurScale, 1.0f) && floatEquals(mCurTranslateX, 0.0f) && floatEquals(mCurTranslateY, 0.0f);
        float targetScale = smallToLarge ? 2.0f : 1.0f;
        float targetTranslateX = 0.0f;
        float targetTranslateY = 0.0f;
        if (smallToLarge) {
            // Maps the tap to the range -1 to 1 with Y flipped; a tap at three quarters of the
            // width and a quarter of the height gives (0.5, 0.5), exactly the clamp limit at scale
            // 2.
            targetTranslateX = x / mGraphicSize[0] * 2.0f - 1.0f;
            targetTranslateY = -y / mGraphicSize[1] * 2.0f + 1.0f;
        }
        // For the return to scale 1 the limit is 0, so both targets become 0.
        float zoomInPanoMaxTranslateRatio = 1.0f - 1.0f / targetScale;
        if (Math.abs(targetTranslateX) > zoomInPanoMaxTranslateRatio) {
            targetTranslateX = targetTranslateX > 0 ? zoomInPanoMaxTranslateRatio : -zoomInPanoMaxTranslateRatio;
        }
        if (Math.abs(targetTranslateY) > zoomInPanoMaxTranslateRatio) {
            targetTranslateY = targetTranslateY > 0 ? zoomInPanoMaxTranslateRatio : -zoomInPanoMaxTranslateRatio;
        }
        ValueAnimatorInner animator = animationFrom(
                new float[]{mCurScale, targetScale},
                new float[]{mCurTranslateX, targetTranslateX},
                new float[]{mCurTranslateY, targetTranslateY},
                true);
        setRollbackAnimation(animator);
    }

    public void onGestureZoomStart(float[] point1, float[] point2) {
        if (mGraphicSize == null || mGraphicSize[0] == 0 || mGraphicSize[1] == 0 || mMotionTranslateXY == null) {
            return;
        }
        // Clones so the offset and Y flip leave the caller's arrays unchanged.
        point1 = point1.clone();
        point1[0] += mMotionTranslateXY[0];
        point1[1] += mMotionTranslateXY[1];
        point1[1] = -point1[1];
        point2 = point2.clone();
        point2[0] += mMotionTranslateXY[0];
        point2[1] += mMotionTranslateXY[1];
        point2[1] = -point2[1];

        mZoomStartScale = mCurScale;
        mZoomStartTranslateX = mCurTranslateX;
        mZoomStartTranslateY = mCurTranslateY;
        // Center X spans -0.5 to 0.5 and center Y is 0.5 plus the flipped height fraction; a
        // midpoint at the middle of the graphic gives (0, 0).
        mZoomStartCenterXY = new float[]{
                (point1[0] + point2[0]) / 2.0f / mGraphicSize[0] - 0.5f,
                (point1[1] + point2[1]) / 2.0f / mGraphicSize[1] + 0.5f};
    }

    public void onGestureZoom(float prevDx , float prevDy, float curDx, float curDy) {
        if (mGraphicSize == null || mGraphicSize[0] == 0 || mGraphicSize[1] == 0 || mMotionTranslateXY == null) {
            return;
        }
        // Ratio of the current finger spread length to the previous one, applied to the start
        // scale.
        float zoomRatio = (float) Math.sqrt((curDx * curDx + curDy * curDy) / (prevDx * prevDx + prevDy * prevDy));
        float scale = mZoomStartScale * zoomRatio;
        // Only the minimum is enforced while pinching; going above the maximum is allowed and
        // undone on release.
        if (mScaleRange != null && scale < mScaleRange[0]) {
            scale = mScaleRange[0];
        }
        // With start scale 1, translation 0, center X 0.25 and ratio 2, the scale becomes 2 and X
        // translation 0 + 2*0.25 - 1*0.25 = 0.25.
        float[] translateXY = calculateTranslateXYAfterScale(mZoomStartScale, mZoomStartTranslateX, mZoomStartTranslateY, scale, mZoomStartCenterXY);
        mCurScale = scale;
        mCurTranslateX = translateXY[0];
        mCurTranslateY = translateXY[1];
    }

    public void onGestureActionUp() {
        if (mGraphicSize == null || mGraphicSize[0] == 0 || mGraphicSize[1] == 0 || mMotionTranslateXY == null || mScaleRange == null) {
            return;
        }
        boolean animate = false;
        float[] scaleAnimationParam = null;
        float[] translateXAnimationParam = null;
        float[] translateYAnimationParam = null;
        // At or below the minimum the whole view animates back to identity.
        if (mCurScale <= mScaleRange[0]) {
            animate = true;
            scaleAnimationParam = new float[]{mCurScale, 1.0f};
            translateXAnimationParam = new float[]{mCurTranslateX, 0.0f};
            translateYAnimationParam = new float[]{mCurTranslateY, 0.0f};
        } else if (mCurScale > mScaleRange[1]) {
            animate = true;
            float targetTranslateX = mCurTranslateX;
            float targetTranslateY = mCurTranslateY;
            // Shrinks to the maximum around the last pinch center, then clamps each axis to that
            // maximum's limit while keeping its sign.
            float[] translateXY = calculateTranslateXYAfterScale(mCurScale, mCurTranslateX, mCurTranslateY, mScaleRange[1], mZoomStartCenterXY);
            float zoomInPanoMaxTranslateRatio = 1.0f - 1.0f / mScaleRange[1];
            if (Math.abs(translateXY[0]) > zoomInPanoMaxTranslateRatio) {
                translateXY[0] = translateXY[0] / Math.abs(translateXY[0]) * zoomInPanoMaxTranslateRatio;
            }
            if (Math.abs(translateXY[1]) > zoomInPanoMaxTranslateRatio) {
                translateXY[1] = translateXY[1] / Math.abs(translateXY[1]) * zoomInPanoMaxTranslateRatio;
            }
            targetTranslateX = translateXY[0];
            targetTranslateY = translateXY[1];
            scaleAnimationParam = new float[]{mCurScale, mScaleRange[1]};
            translateXAnimationParam = new float[]{mCurTranslateX, targetTranslateX};
            translateYAnimationParam = new float[]{mCurTranslateY, targetTranslateY};
        } else if (mCurScale < 1.0f) {
            // the rollback only runs when some translation is non-zero
            if (mCurTranslateX != 0.0f) {
                animate = true;
                translateXAnimationParam = new float[]{mCurTranslateX, 0.0f};
            }
            if (mCurTranslateY != 0.0f) {
                animate = true;
                translateYAnimationParam = new float[]{mCurTranslateY, 0.0f};
            }
            scaleAnimationParam = new float[]{mCurScale, 1.0f};
        } else {
            // Scale is in range and at least 1, so only translations past the bound are eased back
            // to the signed limit.
            float zoomInPanoMaxTranslateRatio = 1.0f - 1.0f / mCurScale;
            if (Math.abs(mCurTranslateX) > zoomInPanoMaxTranslateRatio) {
                animate = true;
                translateXAnimationParam = new float[]{mCurTranslateX, mCurTranslateX / Math.abs(mCurTranslateX) * zoomInPanoMaxTranslateRatio};
            }
            if (Math.abs(mCurTranslateY) > zoomInPanoMaxTranslateRatio) {
                animate = true;
                translateYAnimationParam = new float[]{mCurTranslateY, mCurTranslateY / Math.abs(mCurTranslateY) * zoomInPanoMaxTranslateRatio};
            }
        }

        if (animate) {
            // canPause is false here, so a new touch-down does not cancel this rollback.
            ValueAnimatorInner animator = animationFrom(scaleAnimationParam, translateXAnimationParam, translateYAnimationParam, false);
            setRollbackAnimation(animator);
        }
    }

    /**
     * Animates t from 0 to 1 and writes start + t*(end - start) into each field whose pair is
     * non-null; a null pair leaves that field as it is.
     */
    private ValueAnimatorInner animationFrom(float[] scaleAnimationParam, float[] translateXAnimationParam, float[] translateYAnimationParam, boolean canPause) {
        ValueAnimatorInner ret = new ValueAnimatorInner();
        ret.setFloatValues(0, 1);
        ret.canPause = canPause;
        ret.addUpdateListener(animation -> {
            float t = (float) animation.getAnimatedValue();
            if (scaleAnimationParam != null) {
                mCurScale = scaleAnimationParam[0] + t * (scaleAnimationParam[1] - scaleAnimationParam[0]);
            }
            if (translateXAnimationParam != null) {
                mCurTranslateX = translateXAnimationParam[0] + t * (translateXAnimationParam[1] - translateXAnimationParam[0]);
            }
            if (translateYAnimationParam != null) {
                mCurTranslateY = translateYAnimationParam[0] + t * (translateYAnimationParam[1] - translateYAnimationParam[0]);
            }
        });
        return ret;
    }

    /**
     * Pauses the previous animator so two listeners never write the fields at the same time.
     */
    private void setRollbackAnimation(ValueAnimatorInner animator) {
        if (mRollbackAnimation != null) {
            mRollbackAnimation.pause();
        }
        mRollbackAnimation = animator;
        mRollbackAnimation.start();
    }

    /**
     * Adds 2*c/originScale - 2*c/nextScale on each axis, the shift this class uses to zoom about
     * the given center c.
     */
    private float[] calculateTranslateXYAfterScale(float originScale, float originTranslateX, float originTranslateY, float nextScale, float[] centerXY) {
        float translateX = originTranslateX + 2 / originScale * centerXY[0] - 2 / nextScale * centerXY[0];
        float translateY = originTranslateY + 2 / originScale * centerXY[1] - 2 / nextScale * centerXY[1];
        return new float[] {translateX,translateY};
    }

    private boolean floatEquals(float f1, float f2) {
        // Uses an absolute tolerance of 1e-6.
        return Math.abs(f1 - f2) < 1e-06;
    }

    private class ValueAnimatorInner extends ValueAnimator {
        /**
         * Read by onGestureDown: true for double-tap zooms and false for release rollbacks.
         */
        public boolean canPause = true;
    }

}
