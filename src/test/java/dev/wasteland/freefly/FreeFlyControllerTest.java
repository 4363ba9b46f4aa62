/*
 * Drives FreeFlyController's gesture state directly, with no game behind it: press, drag and
 * release, entering and leaving a session, and the per-frame lifecycle check. The tests read the
 * records and enums it returns. JUnit builds a new test instance for each test method, so every
 * test starts with a fresh controller.
 */
package dev.wasteland.freefly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.wasteland.freefly.FreeFlyController.LifecycleReset;
import dev.wasteland.freefly.FreeFlyController.ReleaseResult;
import org.junit.jupiter.api.Test;

final class FreeFlyControllerTest {
    private static final CameraMath.CameraBounds BOUNDS =
            new CameraMath.CameraBounds(0, 0, 100, 100);
    private final FreeFlyController controller = new FreeFlyController();

    /**
     * Always drags at zoom 1 with the player at 50 50 in bounds 0..100. A 64 px move right
     * therefore gives an offset of 0.5 -0.5.
     */
    private FreeFlyController.DragUpdate dragTo(int x, int y) {
        return controller.dragTo(x, y, 1, 2, 50, 50, BOUNDS);
    }

    /** Presses at the origin and drags far enough to pin the camera. */
    private void pin() {
        controller.beginPress(0, 0, 0, 0, false);
        dragTo(64, 0);
    }

    @Test
    void theThresholdIsInclusiveAndTheMoveBelowItCountsOnceCrossed() {
        controller.enterSession();
        controller.beginPress(0, 0, 0, 0, false);
        // 2 2 is about 2.8 px from the press and stays below the 5 px threshold. 3 4 is exactly 5
        // px, so reaching the threshold counts as crossing it.
        assertFalse(dragTo(2, 2).handled());
        FreeFlyController.DragUpdate drag = dragTo(3, 4);
        assertTrue(drag.handled() && drag.started());
        CameraMath.WorldDelta whole = CameraMath.screenDeltaToWorld(3, 4, 1, 2);
        // The first handled drag carries the whole 3 4 move from the press, not only the part past
        // the threshold.
        assertEquals(whole.x(), drag.deferredX());
        assertEquals(whole.y(), drag.deferredY());
        assertFalse(dragTo(3, 5).started());
    }

    @Test
    void clampEntryIsReportedOncePerEntry() {
        controller.enterSession();
        controller.beginPress(0, 0, 0, 0, false);
        // -9000 enters the clamp and -9100 stays inside it. Returning to 0 leaves the clamp, so
        // the next -9000 is reported as a new entry.
        assertTrue(dragTo(-9000, 0).clampEntered());
        assertFalse(dragTo(-9100, 0).clampEntered());
        assertFalse(dragTo(0, 0).clampEntered());
        assertTrue(dragTo(-9000, 0).clampEntered());
        // This press starts with an offset of -50, which puts the focus already on the left edge.
        // The clamping drag that follows is expected to report no entry.
        controller.beginPress(0, 0, -50, 0, false);
        assertFalse(dragTo(-100, 0).clampEntered());
    }

    @Test
    void releaseResultsAreCheckedInOrder() {
        controller.enterSession();
        controller.beginPress(0, 0, 0, 0, true);
        // A press the UI owns ignores a drag far past the threshold.
        assertFalse(dragTo(64, 0).handled());
        assertEquals(ReleaseResult.UI_OWNED, controller.release());
        controller.beginPress(0, 0, 0, 0, false);
        assertEquals(ReleaseResult.NONE, controller.release());
        pin();
        assertEquals(ReleaseResult.DRAG_ENDED, controller.release());
        controller.beginPress(0, 0, 0, 0, false);
        // A press with no drag while the camera is pinned asks for a recenter and clears the pin.
        // The same click once more then yields NONE.
        assertEquals(ReleaseResult.RECENTER, controller.release());
        assertFalse(controller.isPinned());
        assertEquals(ReleaseResult.NONE, controller.release());
    }

    @Test
    void lifecycleAdoptsTheFirstPlayerChecksLeavingFirstAndResetsOnlyAPin() {
        Object first = new Object();
        // The second argument acts as "alive". Before enterSession, even a dead player yields
        // NONE.
        assertEquals(LifecycleReset.NONE, controller.enforceLifecycle(first, false));
        controller.enterSession();
        assertEquals(LifecycleReset.NONE, controller.enforceLifecycle(first, true));
        assertEquals(LifecycleReset.NONE, controller.enforceLifecycle(first, false));
        pin();
        assertEquals(LifecycleReset.PLAYER_DIED, controller.enforceLifecycle(first, false));
        pin();
        // A null player is reported as leaving even though the alive flag is true.
        assertEquals(LifecycleReset.PLAYER_LEFT, controller.enforceLifecycle(null, true));
        assertEquals(LifecycleReset.NONE, controller.enforceLifecycle(first, true));
        controller.beginPress(0, 0, 0, 0, false);
        // Only a press is open here, not a pin. A different player object is still reported as a
        // replacement, and the press is dropped.
        assertEquals(LifecycleReset.PLAYER_REPLACED,
                controller.enforceLifecycle(new Object(), true));
        assertFalse(controller.hasGesture());
    }

    @Test
    void exitSessionReportsWhetherThereWasAnythingToRecenter() {
        controller.enterSession();
        // With nothing pinned, exitSession reports false. With a pin, it reports true and the
        // session ends.
        assertFalse(controller.exitSession());
        controller.enterSession();
        pin();
        assertTrue(controller.exitSession());
        assertFalse(controller.isSessionActive());
    }
}
