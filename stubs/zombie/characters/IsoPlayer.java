// Stand-in for the game's IsoPlayer, with only what FreeFlyModule and the example host use.
package zombie.characters;

/**
 * A local player: where it stands and whether it is dead. The host fills the slots.
 */
public final class IsoPlayer {
    public static final IsoPlayer[] players = new IsoPlayer[4];
    public float x;
    public float y;
    public boolean dead;

    public static IsoPlayer getPlayer(int index) {
        return players[index];
    }

    public boolean isDead() {
        return dead;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
