// Stand-in for the game's IsoCell, with only what FreeFlyModule uses.
package zombie.iso;

/**
 * Holds one chunk map a player.
 */
public final class IsoCell {
    public final IsoChunkMap[] chunkMap = new IsoChunkMap[4];
}
