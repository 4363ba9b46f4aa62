// Stand-in for the game's IngameState: the game's own work on entering and leaving is not rebuilt.
package zombie.gameStates;

/**
 * The state the game is in while a world is played; the module hooks its enter and exit.
 */
public final class IngameState {
    public void enter() {
    }

    public void exit() {
    }
}
