/*
 * Bundles a float value with an int index it belongs to.
 */
package labyrinth.game;

public final class Pair {
	public float value;
	public int index;
}
