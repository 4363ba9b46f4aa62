// Stand-in for the game's IsoChunkMap, with only what FreeFlyModule and the example host use.
package zombie.iso;

/**
 * The tiles loaded around one player, as fixed bounds.
 */
public final class IsoChunkMap {
    public boolean ignore;
    private final int worldXMinTiles;
    private final int worldYMinTiles;
    private final int worldXMaxTiles;
    private final int worldYMaxTiles;

    public IsoChunkMap(int worldXMinTiles,
            int worldYMinTiles,
            int worldXMaxTiles,
            int worldYMaxTiles) {
        this.worldXMinTiles = worldXMinTiles;
        this.worldYMinTiles = worldYMinTiles;
        this.worldXMaxTiles = worldXMaxTiles;
        this.worldYMaxTiles = worldYMaxTiles;
    }

    public int getWorldXMinTiles() {
        return worldXMinTiles;
    }

    public int getWorldYMinTiles() {
        return worldYMinTiles;
    }

    public int getWorldXMaxTiles() {
        return worldXMaxTiles;
    }

    public int getWorldYMaxTiles() {
        return worldYMaxTiles;
    }
}
