/*
 * Runs FreeFlyModule end to end through ExampleHost. Each command line is one frame, and
 * everything the host prints goes into one shared buffer. Each frame ends with a "camera" line
 * giving player 0's offset, and any module log lines come before it. The tests compare those
 * lines, or count the ones that start with a given prefix, to check what the module did in each
 * frame.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import zombie.iso.IsoCamera;

/**
 * Drives FreeFlyModule through the example host's binding of its hooks to the stand-in game.
 * The module's state is static, so each test boots a new game and starts its own session.
 */
final class FreeFlyModuleTest {
    /**
     * The frame's closing line when player 0's offset is zero.
     */
    private static final String CENTERED = "camera 0.0000 0.0000";
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private ExampleHost host;

    /**
     * The host constructor clears the world, player 0 and the zoom of player 0. The boot log it
     * writes is then dropped, because run resets the buffer first.
     */
    private void boot(String... lines) throws ReflectiveOperationException {
        host = new ExampleHost(new PrintStream(output, true, StandardCharsets.UTF_8));
        run(lines);
    }

    /**
     * Resets the buffer first, so the returned list holds only this batch's lines. A command the
     * host rejects goes to System.err, adds no line and runs no frame.
     */
    private List<String> run(String... lines) throws ReflectiveOperationException {
        output.reset();
        for (String line : lines) {
            host.run(line);
        }
        return output.toString(StandardCharsets.UTF_8).lines().toList();
    }

    /** Boots with the world 0..100 loaded and player 0 at 50 50, then enters the game. */
    private void startSession() throws ReflectiveOperationException {
        boot("bounds 0 0 100 100", "player 50 50", "enter");
    }

    /** Starts a session and drags 64 px right, which pins the camera at 0.5 -0.5. */
    private void startSessionAndPin() throws ReflectiveOperationException {
        startSession();
        // The drag is 64 px right of the press at zoom 1, which pins the offset at 0.5 -0.5.
        run("press 100 100", "drag 164 100", "release");
    }

    private static long count(List<String> log, String start) {
        return log.stream().filter(line -> line.startsWith(start)).count();
    }

    @Test
    void bootLogsThePlayerIndexAndThreshold() throws ReflectiveOperationException {
        // No run follows the constructor here, so the boot line is the only output. Its threshold
        // of 5 matches the inclusive 3-4-5 px crossing in FreeFlyControllerTest.
        output.reset();
        host = new ExampleHost(new PrintStream(output, true, StandardCharsets.UTF_8));
        assertEquals("INFO free-fly.boot playerIndex=0 side=client thresholdPhysicalPixels=5",
                output.toString(StandardCharsets.UTF_8).trim());
    }

    @Test
    void enteringStartsASessionAndRecentersTheCamera() throws ReflectiveOperationException {
        boot("bounds 0 0 100 100", "player 50 50");
        // A nonzero offset set before entering makes the recenter on entry visible.
        IsoCamera.cameras[0].deferedX = 3F;
        assertEquals(List.of("INFO free-fly.session-start playerIndex=0 centered=true", CENTERED),
                run("enter"));
    }

    @Test
    void aDragPastTheThresholdMovesTheCameraByTheZoomedAmount()
            throws ReflectiveOperationException {
        startSession();
        // At zoom 2, a move of 2 1 px is about 2.2 px and stays under the threshold, so nothing
        // moves.
        assertEquals(List.of(CENTERED, CENTERED, CENTERED),
                run("zoom 2", "press 100 100", "drag 102 101"));
        // From the press at 100 100, 164 100 is a 64 px move. At zoom 2 that gives twice 0.5 -0.5.
        // The offset survives the release as a pin.
        assertEquals(List.of("INFO free-fly.drag-start playerIndex=0 x=164 y=100",
                "camera 1.0000 -1.0000",
                "INFO free-fly.drag-end playerIndex=0 deferredX=1.0000 deferredY=-1.0000",
                "camera 1.0000 -1.0000"),
                run("drag 164 100", "release"));
    }

    @Test
    void aDragStopsAtTheBoundsAndLogsTheClampOnce() throws ReflectiveOperationException {
        startSession();
        // -9000 px maps to about -70.3 70.3 tiles, which puts the focus at -20.3 120.3. That
        // clamps to 0 100, giving an offset of -50 50. The second drag stays clamped and logs
        // nothing new.
        List<String> log = run("press 0 0", "drag -9000 0", "drag -9100 0");
        assertEquals(1, count(log, "INFO free-fly.bounds-clamp playerIndex=0 source=drag "
                + "focusX=0.0000 focusY=100.0000"));
        assertEquals(1, count(log, "INFO free-fly.bounds-clamp"));
        assertEquals("camera -50.0000 50.0000", log.get(log.size() - 1));
        // On a 2000000-tile map, with the player far from every edge, a 13 px drag crosses the
        // threshold and must not log a clamp.
        boot("bounds 0 0 2000000 2000000", "player 1000000 1000000", "enter");
        assertEquals(0, count(run("press 100 100", "drag 113 100"), "INFO free-fly.bounds-clamp"));
    }

    @Test
    void thePinHoldsAsThePlayerWalksAndIsClampedWhenTheBoundsShrink()
            throws ReflectiveOperationException {
        startSessionAndPin();
        // The pinned focus 50.5 49.5 stays put as the player walks to 52 50, so the offset becomes
        // -1.5 -0.5.
        assertEquals(List.of("camera -1.5000 -0.5000"), run("player 52 50"));
        // Shrinking the bounds to 0..40 clamps the focus to 40 40. The new offset is 40-52 and
        // 40-50.
        List<String> log = run("bounds 0 0 40 40");
        assertEquals(1, count(log, "INFO free-fly.bounds-clamp playerIndex=0 "
                + "source=bounds-change focusX=40.0000 focusY=40.0000"));
        assertEquals("camera -12.0000 -10.0000", log.get(log.size() - 1));
    }

    @Test
    void aClickClearsThePinAndRecentersOnlyWhenPinned() throws ReflectiveOperationException {
        startSessionAndPin();
        // The press frame still shows the pin. The release without a drag logs the click recenter,
        // then prints zero.
        assertEquals(List.of("camera 0.5000 -0.5000",
                "INFO free-fly.recenter playerIndex=0 reason=click", CENTERED),
                run("press 10 10", "release"));
        // A second click with nothing pinned logs nothing.
        assertEquals(List.of(CENTERED, CENTERED), run("press 10 10", "release"));
    }

    @Test
    void aPressTheUiTakesMovesNothingAndKeepsTheUiAnswer() throws ReflectiveOperationException {
        startSession();
        assertEquals(List.of(CENTERED, CENTERED, CENTERED),
                run("press 100 100 ui", "drag 300 300", "release"));
        // Calls the consume-press method through the host's hook wrapping. The element's own
        // answer comes back whether it is true or false.
        assertEquals(true, host.call(host.atomUi, ExampleHost.CONSUME_PRESS, 2, 0D, 0D));
        host.atomUi.takesPress = false;
        assertEquals(false, host.call(host.atomUi, ExampleHost.CONSUME_PRESS, 2, 0D, 0D));
    }

    @Test
    void dyingBeingReplacedOrLeavingResetsOnlyAPinnedCamera() throws ReflectiveOperationException {
        String[][] changes = {
            {"die", "player-died"}, {"replace 60 60", "player-replaced"}, {"leave", "player-left"}};
        for (String[] change : changes) {
            startSessionAndPin();
            // The extra "zoom 1" frame changes nothing on its own. It gives the module a second
            // frame after the change.
            List<String> log = run(change[0], "zoom 1");
            assertEquals(1, count(log, "INFO free-fly.lifecycle-reset playerIndex=0 reason="
                    + change[1] + " centered=true"));
            assertEquals(CENTERED, log.get(log.size() - 1));
            // The same change without a pin logs no reset, and the camera stays at zero.
            startSession();
            assertEquals(List.of(CENTERED, CENTERED), run(change[0], "zoom 1"));
        }
    }

    @Test
    void aFailingHookCancelsTheDragRecentersAndLogsOncePerHook()
            throws ReflectiveOperationException {
        startSession();
        run("press 100 100", "drag 164 100");
        // Bounds 10 10 0 0 have a maximum below the minimum, and building CameraBounds from them
        // throws IllegalArgumentException. The drag to 200 runs while the bounds are still bad,
        // and 228 is 64 px further on once they are restored.
        List<String> log = run("bounds 10 10 0 0", "drag 200 100",
                "bounds 0 0 100 100", "drag 228 100");
        assertEquals(1, count(log, "ERROR free-fly.hook-failure hook=ui-update "
                + "action=cancel-and-recenter java.lang.IllegalArgumentException"));
        assertEquals(1, count(log, "ERROR free-fly.hook-failure hook=camera-center"));
        // With four camera lines and two error lines, both errors come first. After that, no frame
        // moves the camera, not even the later drag.
        assertEquals(List.of(CENTERED, CENTERED, CENTERED, CENTERED), log.subList(2, log.size()));
    }

    @Test
    void exitingEndsTheSessionAndRecentersOnlyPlayerZero() throws ReflectiveOperationException {
        // The host constructor does not touch the cameras, so this offset on player 1's camera
        // lasts through the session.
        IsoCamera.cameras[1].deferedX = 7F;
        startSession();
        run("press 100 100", "drag 164 100");
        assertEquals(List.of("INFO free-fly.session-stop playerIndex=0 recentered=true", CENTERED),
                run("exit"));
        // After exit, a press and a drag far past the threshold move nothing.
        assertEquals(List.of(CENTERED, CENTERED), run("press 100 100", "drag 300 300"));
        startSession();
        // A second session that never pinned still prints a camera line, but reports
        // recentered=false.
        assertEquals(List.of("INFO free-fly.session-stop playerIndex=0 recentered=false", CENTERED),
                run("exit"));
        assertEquals(7F, IsoCamera.cameras[1].deferedX);
    }
}
