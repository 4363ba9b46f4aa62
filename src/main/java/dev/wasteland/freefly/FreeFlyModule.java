/*
 * Wires the free-fly controller into the game through method hooks. Session enter and exit reset
 * it and recenter the camera, and a UI hook records whether the UI took the middle-button press.
 * The hook after each UI update runs press, drag and release handling, and the hook before the
 * camera centers keeps a pin in place as the player moves. Everything acts on player index 0 and
 * one shared controller. Each hook catches any Throwable and falls back to failClosed, which
 * cancels the gesture and tries to recenter the camera.
 */
package dev.wasteland.freefly;

import dev.wasteland.api.ModuleContext;
import dev.wasteland.api.ModuleLogger;
import dev.wasteland.api.annotation.AfterMethod;
import dev.wasteland.api.annotation.AtBoot;
import dev.wasteland.api.annotation.BeforeMethod;
import dev.wasteland.api.annotation.ModifyReturnValue;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import zombie.characters.IsoPlayer;
import zombie.core.Core;
import zombie.gameStates.IngameState;
import zombie.input.Mouse;
import zombie.iso.IsoCamera;
import zombie.iso.IsoChunkMap;
import zombie.iso.IsoWorld;
import zombie.iso.PlayerCamera;
import zombie.ui.AtomUI;

public final class FreeFlyModule {
    private static final String INGAME_OWNER = "zombie/gameStates/IngameState";
    private static final String PLAYER_CAMERA_OWNER = "zombie/iso/PlayerCamera";
    private static final String UI_MANAGER_OWNER = "zombie/ui/UIManager";
    private static final String ATOM_UI_OWNER = "zombie/ui/AtomUI";
    private static final String ATOM_BUTTON_DESCRIPTOR = "(IDD)Z";
    private static final int PLAYER_INDEX = 0;
    private static final int MIDDLE_BUTTON = 2;
    private static final FreeFlyController CONTROLLER = new FreeFlyController();
    /**
     * Hook names whose failure has already been logged, held in a concurrent set.
     */
    private static final Set<String> REPORTED_HOOK_FAILURES = ConcurrentHashMap.newKeySet();
    private static ModuleLogger logger;
    /**
     * Written by the UI consumption hook, then read and cleared by the UI update hook, so it marks
     * only a press seen since the last update.
     */
    private static boolean middlePressConsumedByUi;

    private FreeFlyModule() {
    }

    @AtBoot
    public static void boot(ModuleContext context) {
        logger = context.logger();
        logger.info("free-fly.boot",
                "playerIndex=%d side=client thresholdPhysicalPixels=%d",
                PLAYER_INDEX, FreeFlyController.DRAG_THRESHOLD_PHYSICAL_PIXELS);
    }

    @AfterMethod(owner = INGAME_OWNER,
            name = "enter",
            descriptor = "()V")
    public static void afterEnter(IngameState ignored) {
        try {
            CONTROLLER.enterSession();
            // Starts the session centered, discarding any offset left in the camera.
            recenterCamera();
            logInfo("free-fly.session-start",
                    "playerIndex=%d centered=true", PLAYER_INDEX);
        } catch (Throwable error) {
            failClosed("ingame-enter", error);
        }
    }

    @BeforeMethod(owner = INGAME_OWNER,
            name = "exit",
            descriptor = "()V")
    public static void beforeExit(IngameState ignored) {
        try {
            // exitSession's result only feeds the log; the camera is recentered in every case, and
            // the UI flag is cleared so it cannot leak into the next session.
            boolean recentered = CONTROLLER.exitSession();
            recenterCamera();
            middlePressConsumedByUi = false;
            logInfo("free-fly.session-stop",
                    "playerIndex=%d recentered=%s",
                    PLAYER_INDEX, recentered);
        } catch (Throwable error) {
            failClosed("ingame-exit", error);
        }
    }

    @ModifyReturnValue(owner = ATOM_UI_OWNER,
            name = "onConsumeMouseButtonDown",
            descriptor = ATOM_BUTTON_DESCRIPTOR)
    public static boolean retainAtomUiPressConsumption(AtomUI ignored,
            int button,
            double ignoredX,
            double ignoredY,
            boolean original) {
        // Observes the UI's answer without changing it; when the middle press was consumed, the
        // next gesture is marked UI-owned so it will not drag the camera.
        try {
            if (button == MIDDLE_BUTTON && original) {
                middlePressConsumedByUi = true;
            }
            return original;
        } catch (Throwable error) {
            // On failure the press is treated as UI-owned, so no drag starts from an uncertain
            // press.
            middlePressConsumedByUi = true;
            failClosed("atom-ui-consumption", error);
            return original;
        }
    }

    @AfterMethod(owner = UI_MANAGER_OWNER,
            name = "update",
            descriptor = "()V")
    public static void afterUiUpdate() {
        try {
            updateCameraGesture();
        } catch (Throwable error) {
            failClosed("ui-update", error);
        } finally {
            // Cleared even after a failure, so one consumed press cannot mark a later one.
            middlePressConsumedByUi = false;
        }
    }

    @BeforeMethod(owner = PLAYER_CAMERA_OWNER,
            name = "center",
            descriptor = "()V")
    public static void beforePlayerCameraCenter(PlayerCamera camera) {
        try {
            // Other cameras are left alone; only player index 0 is driven by the controller.
            if (camera != IsoCamera.cameras[PLAYER_INDEX]) {
                return;
            }
            IsoPlayer player = IsoPlayer.getPlayer(PLAYER_INDEX);
            CameraMath.CameraBounds bounds = currentBounds();
            if (player == null || bounds == null) {
                return;
            }
            // Before centering, the offset is rewritten from the pin so the view stays on the
            // pinned world point as the player moves.
            syncPinnedCamera(camera, player, bounds, "player-move");
        } catch (Throwable error) {
            failClosed("camera-center", error);
        }
    }

    private static void updateCameraGesture() {
        IsoPlayer player = IsoPlayer.getPlayer(PLAYER_INDEX);
        PlayerCamera camera = IsoCamera.cameras[PLAYER_INDEX];
        // Lifecycle runs first, so a vanished, swapped or dead player recenters the camera before
        // any input is read.
        FreeFlyController.LifecycleReset reset = CONTROLLER.enforceLifecycle(
                player, player != null && !player.isDead());
        if (reset != FreeFlyController.LifecycleReset.NONE) {
            recenterCamera();
            logLifecycleReset(reset);
        }
        if (!CONTROLLER.isSessionActive()) {
            return;
        }
        if (player == null || player.isDead()) {
            return;
        }
        CameraMath.CameraBounds bounds = currentBounds();
        if (bounds == null) {
            return;
        }
        // Resyncing here picks up bounds changes even when the player has not moved, tagged
        // bounds-change in the clamp log.
        syncPinnedCamera(camera, player, bounds, "bounds-change");

        // Press, drag and release are read in that order; if the button reports pressed and down
        // in the same update, the first dragTo sees zero movement from the press.
        if (Mouse.isMiddlePressed()) {
            CONTROLLER.beginPress(Mouse.getXA(), Mouse.getYA(),
                    camera.deferedX, camera.deferedY, middlePressConsumedByUi);
        }
        if (Mouse.isMiddleDown()) {
            // Tile scale is fixed at 2, giving a divisor of 128 in CameraMath.
            FreeFlyController.DragUpdate drag = CONTROLLER.dragTo(
                    Mouse.getXA(),
                    Mouse.getYA(),
                    Core.getInstance().getZoom(PLAYER_INDEX),
                    2,
                    player.getX(),
                    player.getY(),
                    bounds);
            // Unhandled results, such as a UI-owned press or movement still under the threshold,
            // leave the camera untouched.
            if (drag.handled()) {
                camera.deferedX = drag.deferredX();
                camera.deferedY = drag.deferredY();
                if (drag.started()) {
                    logInfo("free-fly.drag-start",
                            "playerIndex=%d x=%d y=%d",
                            PLAYER_INDEX, Mouse.getXA(), Mouse.getYA());
                }
                if (drag.clampEntered()) {
                    logBoundsClamp(camera, player, bounds, "drag");
                }
            }
        }
        if (Mouse.isMiddleReleased()) {
            FreeFlyController.ReleaseResult release = CONTROLLER.release();
            // UI_OWNED and NONE need no action here; only a click with a pin recenters.
            if (release == FreeFlyController.ReleaseResult.DRAG_ENDED) {
                logInfo("free-fly.drag-end",
                        "playerIndex=%d deferredX=%.4f deferredY=%.4f",
                        PLAYER_INDEX, camera.deferedX, camera.deferedY);
            } else if (release == FreeFlyController.ReleaseResult.RECENTER) {
                recenterCamera();
                logInfo("free-fly.recenter",
                        "playerIndex=%d reason=click", PLAYER_INDEX);
            }
        }
    }

    /**
     * Returns null when the world, cell or chunk map for player 0 is missing or its ignore flag is
     * set, and callers then skip the update. Inverted chunk-map bounds make the record constructor
     * throw, which ends in the hook's failClosed.
     */
    private static CameraMath.CameraBounds currentBounds() {
        IsoWorld world = IsoWorld.instance;
        if (world == null || world.currentCell == null) {
            return null;
        }
        IsoChunkMap chunkMap = world.currentCell.chunkMap[PLAYER_INDEX];
        if (chunkMap == null || chunkMap.ignore) {
            return null;
        }
        return new CameraMath.CameraBounds(
                chunkMap.getWorldXMinTiles(),
                chunkMap.getWorldYMinTiles(),
                chunkMap.getWorldXMaxTiles(),
                chunkMap.getWorldYMaxTiles());
    }

    private static void syncPinnedCamera(PlayerCamera camera,
            IsoPlayer player,
            CameraMath.CameraBounds bounds,
            String source) {
        // Writes the camera only while pinned, leaving the offset alone otherwise.
        FreeFlyController.PinUpdate update = CONTROLLER.syncPinned(player.getX(), player.getY(), bounds);
        if (!update.handled()) {
            return;
        }
        camera.deferedX = update.deferredX();
        camera.deferedY = update.deferredY();
        if (update.clampEntered()) {
            logBoundsClamp(camera, player, bounds, source);
        }
    }

    private static void logBoundsClamp(PlayerCamera camera,
            IsoPlayer player,
            CameraMath.CameraBounds bounds,
            String source) {
        // Called after the camera offset has been written, so the logged focus point is the
        // clamped one.
        logInfo("free-fly.bounds-clamp",
                "playerIndex=%d source=%s focusX=%.4f focusY=%.4f minX=%.1f minY=%.1f maxX=%.1f maxY=%.1f",
                PLAYER_INDEX,
                source,
                player.getX() + camera.deferedX,
                player.getY() + camera.deferedY,
                bounds.minX(),
                bounds.minY(),
                bounds.maxX(),
                bounds.maxY());
    }

    private static void logLifecycleReset(FreeFlyController.LifecycleReset reset) {
        // NONE throws because the only caller logs after checking that a reset happened.
        String reason = switch (reset) {
            case PLAYER_DIED -> "player-died";
            case PLAYER_REPLACED -> "player-replaced";
            case PLAYER_LEFT -> "player-left";
            case NONE -> throw new IllegalArgumentException("Unexpected reset " + reset);
        };
        logInfo("free-fly.lifecycle-reset",
                "playerIndex=%d reason=%s centered=true",
                PLAYER_INDEX, reason);
    }

    /**
     * Resets controller state together with the camera so the two cannot disagree about an offset.
     */
    private static void recenterCamera() {
        CONTROLLER.recenter();
        PlayerCamera camera = IsoCamera.cameras[PLAYER_INDEX];
        camera.deferedX = 0F;
        camera.deferedY = 0F;
    }

    private static void failClosed(String hook, Throwable error) {
        // The gesture is cancelled before recentering, so the drag stops even if recentering
        // itself throws.
        CONTROLLER.cancelGesture();
        try {
            recenterCamera();
        } catch (Throwable ignored) {
            // Recentering is best effort here; the original error is reported below.
        }
        ModuleLogger current = logger;
        // Logged once per hook name; with no logger yet, add is skipped and the name is not
        // recorded, so a failure after boot is still reported.
        if (current != null && REPORTED_HOOK_FAILURES.add(hook)) {
            current.error("free-fly.hook-failure", error,
                    "hook=%s action=cancel-and-recenter", hook);
        }
    }

    private static void logInfo(String event, String format, Object... arguments) {
        ModuleLogger current = logger;
        // Messages sent before boot, when no logger is set, are dropped.
        if (current != null) {
            current.info(event, format, arguments);
        }
    }
}
