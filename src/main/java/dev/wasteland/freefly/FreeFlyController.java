/*
 * Tracks one middle-button drag at a time and turns it into a camera offset from the player,
 * remembering the resulting world focus point (the pin) so later player movement does not move the
 * view. Play is bracketed by enterSession and exitSession, and each update calls enforceLifecycle,
 * syncPinned, then beginPress, dragTo and release as the button changes. beginPress ignores calls
 * outside a session, and dragTo and release do nothing without a gesture. The pin fields and the
 * current gesture are the shared state these methods read and reset.
 */
package dev.wasteland.freefly;

final class FreeFlyController {
    static final int DRAG_THRESHOLD_PHYSICAL_PIXELS = 5;
    private static final int DRAG_THRESHOLD_SQUARED =
            DRAG_THRESHOLD_PHYSICAL_PIXELS * DRAG_THRESHOLD_PHYSICAL_PIXELS;
    private boolean sessionActive;
    /**
     * Compared by identity, so a different player object with equal state still counts as a
     * replacement.
     */
    private Object trackedPlayer;
    private Gesture gesture;
    /**
     * While pinned, the pinned world point decides the camera offset; pinnedAtBounds remembers
     * whether that point was last clamped, so bounds-clamp events are reported only on entry.
     */
    private boolean pinned;
    private float pinnedWorldX;
    private float pinnedWorldY;
    private boolean pinnedAtBounds;

    void enterSession() {
        sessionActive = true;
        trackedPlayer = null;
        gesture = null;
        clearPin();
    }

    /**
     * Reports whether the view was off-center, meaning a pin or a drag not owned by the UI, so the
     * caller can log it; the state is cleared either way.
     */
    boolean exitSession() {
        boolean recenter = pinned || hasActiveFreeFlyGesture();
        sessionActive = false;
        trackedPlayer = null;
        gesture = null;
        clearPin();
        return recenter;
    }

    /**
     * A vanished or swapped player is handled before adoption, so the first non-null player is
     * adopted silently and only later changes reset. Death is checked on every call while dead,
     * but after the first reset resetIfNecessary finds nothing to clear and returns NONE.
     */
    LifecycleReset enforceLifecycle(Object player, boolean alive) {
        if (!sessionActive) {
            return LifecycleReset.NONE;
        }
        if (trackedPlayer != null && player == null) {
            trackedPlayer = null;
            return resetIfNecessary(LifecycleReset.PLAYER_LEFT);
        }
        if (trackedPlayer != null && trackedPlayer != player) {
            trackedPlayer = player;
            return resetIfNecessary(LifecycleReset.PLAYER_REPLACED);
        }
        if (trackedPlayer == null && player != null) {
            trackedPlayer = player;
        }
        if (player == null) {
            return LifecycleReset.NONE;
        }
        if (!alive) {
            return resetIfNecessary(LifecycleReset.PLAYER_DIED);
        }
        return LifecycleReset.NONE;
    }

    void beginPress(int physicalX,
            int physicalY,
            float startingDeferredX,
            float startingDeferredY,
            boolean consumedByUi) {
        if (!sessionActive) {
            return;
        }
        // Press and last position start equal so the first dragTo measures movement from the
        // press. clamped inherits pinnedAtBounds, so a drag that starts already at the edge does
        // not report a fresh clamp. A new press replaces any unfinished gesture.
        gesture = new Gesture(physicalX, physicalY, physicalX, physicalY,
                startingDeferredX, startingDeferredY, consumedByUi, pinnedAtBounds);
    }

    DragUpdate dragTo(int physicalX,
            int physicalY,
            float zoom,
            int tileScale,
            float playerX,
            float playerY,
            CameraMath.CameraBounds bounds) {
        Gesture current = gesture;
        if (current == null || current.consumedByUi) {
            return DragUpdate.NONE;
        }

        // Each move is converted with the current zoom and summed in world units, so a zoom change
        // mid-drag affects only later movement.
        CameraMath.WorldDelta incremental = CameraMath.screenDeltaToWorld(
                physicalX - current.lastPhysicalX,
                physicalY - current.lastPhysicalY,
                zoom,
                tileScale);
        current.accumulatedWorldX += incremental.x();
        current.accumulatedWorldY += incremental.y();
        current.lastPhysicalX = physicalX;
        current.lastPhysicalY = physicalY;

        boolean started = false;
        // Movement keeps accumulating below the threshold, so once it is crossed the offset jumps
        // to include the early movement instead of losing it.
        if (!current.dragged && crossedThreshold(current, physicalX, physicalY)) {
            current.dragged = true;
            started = true;
        }
        if (!current.dragged) {
            return DragUpdate.NONE;
        }

        float desiredX = current.startingDeferredX + current.accumulatedWorldX;
        float desiredY = current.startingDeferredY + current.accumulatedWorldY;
        CameraMath.CameraOffset clamped = CameraMath.clampDeferred(
                desiredX, desiredY, playerX, playerY, bounds);
        // Clamped only when the focus point lies outside the bounds: far from the origin, adding
        // and then subtracting the player's position rounds the offset without any clamp.
        float focusX = playerX + desiredX;
        float focusY = playerY + desiredY;
        boolean clampedNow = focusX < bounds.minX() || focusX > bounds.maxX()
                || focusY < bounds.minY() || focusY > bounds.maxY();
        boolean clampEntered = clampedNow && !current.clamped;
        current.clamped = clampedNow;
        // The pin stores the clamped focus point in world coordinates; syncPinned later derives
        // the offset from it as the player moves.
        pinned = true;
        pinnedWorldX = playerX + clamped.x();
        pinnedWorldY = playerY + clamped.y();
        pinnedAtBounds = clampedNow;
        return new DragUpdate(true, started, clampEntered, clamped.x(), clamped.y());
    }

    /**
     * Recomputes the offset that keeps the pinned point in view: pin x 150 with the player now at
     * 140 gives desired offset 10, which is then clamped. The stored pin becomes the clamped
     * point, so a pin moved inward by the bounds stays there even if the bounds widen later.
     */
    PinUpdate syncPinned(float playerX, float playerY, CameraMath.CameraBounds bounds) {
        if (!pinned) {
            return PinUpdate.NONE;
        }
        float desiredX = pinnedWorldX - playerX;
        float desiredY = pinnedWorldY - playerY;
        CameraMath.CameraOffset clamped = CameraMath.clampDeferred(
                desiredX, desiredY, playerX, playerY, bounds);
        // Exact comparison: any change made by clamping counts, unlike dragTo, which tests the
        // focus point against the bounds directly.
        boolean clampedNow = Float.compare(desiredX, clamped.x()) != 0
                || Float.compare(desiredY, clamped.y()) != 0;
        boolean clampEntered = clampedNow && !pinnedAtBounds;
        pinnedWorldX = playerX + clamped.x();
        pinnedWorldY = playerY + clamped.y();
        pinnedAtBounds = clampedNow;
        return new PinUpdate(true, clampEntered, clamped.x(), clamped.y());
    }

    /**
     * UI-owned presses and real drags leave the pin alone, while a click that never crossed the
     * threshold recenters if a pin exists and otherwise means nothing.
     */
    ReleaseResult release() {
        Gesture current = gesture;
        gesture = null;
        if (current == null) {
            return ReleaseResult.NONE;
        }
        if (current.consumedByUi) {
            return ReleaseResult.UI_OWNED;
        }
        if (current.dragged) {
            return ReleaseResult.DRAG_ENDED;
        }
        if (!pinned) {
            return ReleaseResult.NONE;
        }
        clearPin();
        return ReleaseResult.RECENTER;
    }

    void cancelGesture() {
        gesture = null;
    }

    void recenter() {
        gesture = null;
        clearPin();
    }

    boolean isSessionActive() {
        return sessionActive;
    }

    boolean hasGesture() {
        return gesture != null;
    }

    boolean isPinned() {
        return pinned;
    }

    /**
     * A gesture owned by the UI is not free-fly state; in that case it survives and NONE is
     * returned, so the caller neither recenters nor logs.
     */
    private LifecycleReset resetIfNecessary(LifecycleReset reason) {
        if (!pinned && !hasActiveFreeFlyGesture()) {
            return LifecycleReset.NONE;
        }
        gesture = null;
        clearPin();
        return reason;
    }

    private void clearPin() {
        pinned = false;
        pinnedWorldX = 0F;
        pinnedWorldY = 0F;
        pinnedAtBounds = false;
    }

    private boolean hasActiveFreeFlyGesture() {
        return gesture != null && !gesture.consumedByUi;
    }

    /**
     * Measured from the press point rather than the last point, and widened to long so squaring
     * large coordinates cannot overflow int; a move of exactly 5 pixels, such as (3, 4), counts as
     * a drag.
     */
    private static boolean crossedThreshold(Gesture gesture, int physicalX, int physicalY) {
        long dx = (long) physicalX - gesture.pressPhysicalX;
        long dy = (long) physicalY - gesture.pressPhysicalY;
        return dx * dx + dy * dy >= DRAG_THRESHOLD_SQUARED;
    }

    enum LifecycleReset {
        NONE,
        PLAYER_DIED,
        PLAYER_REPLACED,
        PLAYER_LEFT
    }

    enum ReleaseResult {
        NONE,
        UI_OWNED,
        DRAG_ENDED,
        RECENTER
    }

    record DragUpdate(boolean handled,
            boolean started,
            boolean clampEntered,
            float deferredX,
            float deferredY) {
        private static final DragUpdate NONE =
                new DragUpdate(false, false, false, 0F, 0F);
    }

    record PinUpdate(boolean handled,
            boolean clampEntered,
            float deferredX,
            float deferredY) {
        private static final PinUpdate NONE =
                new PinUpdate(false, false, 0F, 0F);
    }

    private static final class Gesture {
        private final int pressPhysicalX;
        private final int pressPhysicalY;
        private int lastPhysicalX;
        private int lastPhysicalY;
        private final float startingDeferredX;
        private final float startingDeferredY;
        private final boolean consumedByUi;
        private float accumulatedWorldX;
        private float accumulatedWorldY;
        private boolean dragged;
        /**
         * Whether the last handled drag step was clamped, used to report only the transition into
         * clamping.
         */
        private boolean clamped;

        private Gesture(int pressPhysicalX,
                int pressPhysicalY,
                int lastPhysicalX,
                int lastPhysicalY,
                float startingDeferredX,
                float startingDeferredY,
                boolean consumedByUi,
                boolean clamped) {
            this.pressPhysicalX = pressPhysicalX;
            this.pressPhysicalY = pressPhysicalY;
            this.lastPhysicalX = lastPhysicalX;
            this.lastPhysicalY = lastPhysicalY;
            this.startingDeferredX = startingDeferredX;
            this.startingDeferredY = startingDeferredY;
            this.consumedByUi = consumedByUi;
            this.clamped = clamped;
        }
    }
}
