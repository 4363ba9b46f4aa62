// Stand-in for the game's Mouse, with only what FreeFlyModule and the example host use.
package zombie.input;

/**
 * The middle button's state this frame and the pointer in physical pixels, set by the host.
 */
public final class Mouse {
    public static boolean middlePressed;
    public static boolean middleDown;
    public static boolean middleReleased;
    public static int x;
    public static int y;

    private Mouse() {
    }

    /**
     * True only in the frame in which the middle button went down.
     */
    public static boolean isMiddlePressed() {
        return middlePressed;
    }

    public static boolean isMiddleDown() {
        return middleDown;
    }

    /**
     * True only in the frame in which the middle button went up.
     */
    public static boolean isMiddleReleased() {
        return middleReleased;
    }

    public static int getXA() {
        return x;
    }

    public static int getYA() {
        return y;
    }
}
