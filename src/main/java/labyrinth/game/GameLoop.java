package labyrinth.game;

/**
 * What a game view asks of its game thread.
 */
interface GameLoop {
	void setReady(boolean flag);

	void setViewSize(int width, int height);

	void resumeThread();

	void resumeRendering();

	void suspendThread();

	void stopThread();
}
