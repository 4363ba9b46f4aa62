// Stand-in for the game's IsoWorld, with only what FreeFlyModule uses.
package zombie.iso;

/**
 * The loaded world; null until the host loads one.
 */
public final class IsoWorld {
    public static IsoWorld instance;
    public IsoCell currentCell;
}
