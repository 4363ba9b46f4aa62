// Stand-in for the game's UIManager: the game's UI work is not rebuilt.
package zombie.ui;

/**
 * The game updates its UI once a frame; the module hooks that update.
 */
public final class UIManager {
    private UIManager() {
    }

    public static void update() {
    }
}
