// Stand-in for the game's IsoCamera, with only what FreeFlyModule uses.
package zombie.iso;

/**
 * One camera a player.
 */
public final class IsoCamera {
    public static final PlayerCamera[] cameras = {
        new PlayerCamera(), new PlayerCamera(), new PlayerCamera(), new PlayerCamera()};

    private IsoCamera() {
    }
}
