// Stand-in for the game's PlayerCamera: its rendering work is not rebuilt.
package zombie.iso;

/**
 * The camera's offset from its player in world tiles, in the game's spelling.
 */
public final class PlayerCamera {
    public float deferedX;
    public float deferedY;

    /**
     * In the game this places the view on the player plus the offset; here nothing is drawn.
     */
    public void center() {
    }
}
