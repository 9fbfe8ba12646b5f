package labyrinth.game;

/**
 * Game view drawn on a canvas by RenderThread2D.
 */
final class GameView2D extends GameView {

	GameView2D(GameActivity activity, GameRenderer renderer) {
		super(activity);
		start(new RenderThread2D(this, renderer));
	}
}
