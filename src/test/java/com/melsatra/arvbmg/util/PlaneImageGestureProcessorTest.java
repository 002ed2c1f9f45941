/*
 * Drives PlaneImageGestureProcessor through its gesture entry points on a 1000×500 graphic with
 * scale range 0.5–3, then checks scale and translation after each step. Translations are fractions
 * of the graphic, not pixels. Animated changes, such as a double click or the release after a
 * gesture, only land once animate() has run the main looper.
 */
package com.melsatra.arvbmg.util;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaneImageGestureProcessorTest {
    private static final float E = 1e-4f;
    private PlaneImageGestureProcessor gestures;

    @Before
    public void image1000x500() {
        gestures = new PlaneImageGestureProcessor();
        gestures.setGraphicSize(1000, 500);
        gestures.setMotionTranslate(0, 0);
        gestures.setScaleRange(new float[]{0.5f, 3f});
    }

    private static void animate() {
        // Double-click zoom and the release rollback run from the main looper, and two seconds of
        // looper time lets them finish before the state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A pinch of the two points at x, y pixels apart in x, from prev to cur. */
    private void pinch(float x, float y, float prev, float cur) {
        // The fingers start prev pixels apart, centred on (x, y), and end cur apart, so the
        // expected scale is cur/prev: 200→400 gives 2.
        gestures.onGestureZoomStart(new float[]{x - prev / 2, y}, new float[]{x + prev / 2, y});
        gestures.onGestureZoom(prev, 0, cur, 0);
    }

    private void assertState(float scale, float x, float y) {
        assertEquals(scale, gestures.getCurScale(), E);
        assertEquals(x, gestures.getCurTranslateX(), E);
        assertEquals(y, gestures.getCurTranslateY(), E);
    }

    @Test
    public void scrollDividesBySizeAndScaleAndClampsX() {
        gestures.onGestureScroll(null, 100, 50);
        // At scale 1 there is no room to pan in x, so x stays 0, while y becomes -50/500 = -0.1
        // without being clamped.
        assertState(1, 0, -0.1f);

        gestures.reset();
        pinch(500, 250, 200, 400);
        assertState(2, 0, 0);
        gestures.onGestureScroll(null, 100, 50);
        // At scale 2 the distances are also divided by the scale: 100/1000/2 = 0.05 and -50/500/2
        // = -0.05.
        assertState(2, 0.05f, -0.05f);
        gestures.onGestureScroll(null, 5000, 0);
        // A 5000 px scroll would give 2.5, but x stops at 0.5 at scale 2.
        assertState(2, 0.5f, -0.05f);
    }

    @Test
    public void doubleClickZoomsToTheTapThenBack() {
        gestures.onDoubleClick(750, 125);
        animate();
        // The tap is 250 px right of and 125 px above centre; 250/1000 and 125/500, each times
        // scale 2, both give 0.5.
        assertState(2, 0.5f, 0.5f);
        gestures.onDoubleClick(0, 0);
        animate();
        assertState(1, 0, 0);

        gestures.onDoubleClick(1000, 500);
        animate();
        // By the same rule the corner would give 1 and -1, and both are clamped to the 0.5 bound.
        assertState(2, 0.5f, -0.5f);
    }

    @Test
    public void pinchKeepsItsCentreAndTheLowerBound() {
        pinch(750, 125, 100, 200);
        // A pinch keeps its centre under the fingers, and the expected values fit 2·(250/1000)·(1
        // − 1/scale): 0.25 at scale 2.
        assertState(2, 0.25f, 0.25f);
        gestures.reset();
        pinch(500, 250, 200, 50);
        // 200→50 asks for 0.25, which is below the range, so the scale stops at 0.5.
        assertState(0.5f, 0, 0);
    }

    @Test
    public void actionUpRollsBack() {
        pinch(500, 250, 200, 50);
        gestures.onGestureActionUp();
        animate();
        // Releasing below scale 1 rolls back to 1, not to the 0.5 lower bound.
        assertState(1, 0, 0);

        pinch(750, 125, 100, 400);
        assertState(4, 0.375f, 0.375f);
        gestures.onGestureActionUp();
        animate();
        // Above the range the release rolls back to 3; the same expression gives 0.375 at scale 4
        // and 1/3 at scale 3.
        assertState(3, 1 / 3f, 1 / 3f);

        gestures.reset();
        pinch(500, 250, 200, 400);
        gestures.onGestureScroll(null, 0, -1000);
        // Scroll does not clamp y: -1000 px over 500 px at scale 2 reaches 1, and the release then
        // brings it back to the 0.5 bound.
        assertState(2, 0, 1);
        gestures.onGestureActionUp();
        animate();
        assertState(2, 0, 0.5f);
    }

    @Test
    public void resetStopsAnyAnimation() {
        gestures.onDoubleClick(750, 125);
        // Resetting right after the double click must cancel its pending animation, or idling
        // would still move the state to scale 2.
        gestures.reset();
        animate();
        assertState(1, 0, 0);
    }
}
