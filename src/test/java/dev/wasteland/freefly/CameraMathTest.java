/*
 * Checks CameraMath's two pure conversions: a screen-pixel drag becomes a change in world-tile
 * offset, and a camera offset is clamped so that the player position plus the offset stays inside
 * CameraBounds. CameraBounds refuses a maximum below its minimum.
 */
package dev.wasteland.freefly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.wasteland.freefly.CameraMath.CameraBounds;
import dev.wasteland.freefly.CameraMath.CameraOffset;
import dev.wasteland.freefly.CameraMath.WorldDelta;
import org.junit.jupiter.api.Test;

final class CameraMathTest {
    @Test
    void screenMovesConvertAsDocumentedAndScaleWithZoom() {
        // A 64 px move across gives 0.5 tiles on each axis with opposite signs. A 32 px move down
        // gives 0.5 on both with the same sign. Doubling the third argument, as at zoom 2, doubles
        // the result.
        assertEquals(new WorldDelta(0.5F, -0.5F), CameraMath.screenDeltaToWorld(64, 0, 1, 2));
        assertEquals(new WorldDelta(0.5F, 0.5F), CameraMath.screenDeltaToWorld(0, 32, 1, 2));
        assertEquals(new WorldDelta(1F, -1F), CameraMath.screenDeltaToWorld(64, 0, 2, 2));
    }

    @Test
    void clampKeepsTheFocusInsideBoundsThatMayPinButNotInvert() {
        CameraBounds bounds = new CameraBounds(0, 0, 100, 100);
        // With the player at 50 50, an offset of -80 puts the focus at -30. That clamps to 0, so
        // the offset becomes -50.
        assertEquals(new CameraOffset(-50F, 3F), CameraMath.clampDeferred(-80, 3, 50, 50, bounds));
        assertEquals(new CameraOffset(5F, 50F), CameraMath.clampDeferred(5, 70, 50, 50, bounds));
        CameraBounds point = new CameraBounds(20, 30, 20, 30);
        // Bounds that shrink to one point pin the focus at 20 30, so the offset becomes 20-50 and
        // 30-50.
        assertEquals(new CameraOffset(-30F, -20F), CameraMath.clampDeferred(9, -9, 50, 50, point));
        assertThrows(IllegalArgumentException.class, () -> new CameraBounds(0, 10, 100, 9));
    }
}
