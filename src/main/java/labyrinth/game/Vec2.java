/*
 * Mutable 2D float pair; holders change its fields in place.
 */
package labyrinth.game;

public final class Vec2 {
	float x, y;
}
