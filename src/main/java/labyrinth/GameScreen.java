package labyrinth;

/**
 * A screen that a level pack loader offers.
 */
public interface GameScreen {
}
