package labyrinth.game;

/**
 * Game view driven by RenderThread3D. Render mode 1 would draw through OpenGL, but the game has
 * no GL renderer, so the view keeps mode 0 and the thread draws on a canvas.
 */
final class GameView3D extends GameView {
	int renderMode;
	// Set when the surface size changes; the thread then rebuilds its surface.
	boolean sizeChanged;

	GameView3D(GameActivity activity, GameRenderer renderer) {
		super(activity);
		start(new RenderThread3D(this, renderer));
	}
}
