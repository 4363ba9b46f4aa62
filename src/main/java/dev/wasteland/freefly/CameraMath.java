/*
 * Turns pixel drag distances into isometric world offsets and clamps a camera offset so its focus
 * point stays inside a rectangle; the members are stateless and the records only carry values.
 */
package dev.wasteland.freefly;

final class CameraMath {
    private static final float SCREEN_TILE_WIDTH = 64F;

    private CameraMath() {
    }

    /**
     * Scales the pixel delta by zoom, then maps it onto the two isometric world axes over a
     * 64-pixel tile times tileScale: with tileScale 2, zoom 1 and delta (64, 32), the divisor is
     * 128 and the result is (1, 0).
     */
    static WorldDelta screenDeltaToWorld(float deltaX,
            float deltaY,
            float zoom,
            int tileScale) {
        float adjustedX = deltaX * zoom;
        float adjustedY = deltaY * zoom;
        float divisor = SCREEN_TILE_WIDTH * tileScale;
        return new WorldDelta(
                (adjustedX + 2F * adjustedY) / divisor,
                (2F * adjustedY - adjustedX) / divisor);
    }

    /**
     * Clamps the focus point (player plus offset), then converts it back to an offset: player x
     * 100, offset 30 and maxX 120 give offset 20.
     */
    static CameraOffset clampDeferred(float deferredX,
            float deferredY,
            float playerX,
            float playerY,
            CameraBounds bounds) {
        float clampedX = clamp(playerX + deferredX, bounds.minX(), bounds.maxX());
        float clampedY = clamp(playerY + deferredY, bounds.minY(), bounds.maxY());
        return new CameraOffset(clampedX - playerX, clampedY - playerY);
    }

    private static float clamp(float value, float minimum, float maximum) {
        return Math.min(Math.max(value, minimum), maximum);
    }

    record WorldDelta(float x, float y) {
    }

    record CameraOffset(float x, float y) {
    }

    record CameraBounds(float minX, float minY, float maxX, float maxY) {
        CameraBounds {
            if (maxX < minX || maxY < minY) {
                throw new IllegalArgumentException("Camera bounds must not be inverted");
            }
        }
    }
}
