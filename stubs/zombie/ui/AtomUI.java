// Stand-in for the game's AtomUI, with only what FreeFlyModule and the example host use.
package zombie.ui;

/**
 * A UI element that either takes mouse presses or lets them through to the world.
 */
public final class AtomUI {
    public boolean takesPress;

    /**
     * True when this element takes the press, so the world does not see it.
     */
    public boolean onConsumeMouseButtonDown(int button, double x, double y) {
        return takesPress;
    }
}
