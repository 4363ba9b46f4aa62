// Stand-in for the game's Core, with only what FreeFlyModule and the example host use.
package zombie.core;

/**
 * Holds each player's zoom; 1 until the host sets another.
 */
public final class Core {
    private static final Core INSTANCE = new Core();
    public final float[] zoom = {1F, 1F, 1F, 1F};

    public static Core getInstance() {
        return INSTANCE;
    }

    public float getZoom(int playerIndex) {
        return zoom[playerIndex];
    }
}
