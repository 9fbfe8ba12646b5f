package labyrinth.game.audio;

import android.content.Context;
import android.media.SoundPool;

import app.core.puss.R;

/**
 * The game's sounds: a rolling loop whose volume and rate follow the ball, wall hits, falling
 * into a hole and reaching the goal.
 */
public final class SoundPlayer {
	private final SoundPool pool;
	private final int rollSound, hitSound, holeSound, goalSound;
	private int rollStream;
	private boolean enabled = true;

	public SoundPlayer(Context context) {
		pool = new SoundPool.Builder().setMaxStreams(4).build();
		rollSound = pool.load(context, R.raw.roll, 1);
		hitSound = pool.load(context, R.raw.hit, 1);
		holeSound = pool.load(context, R.raw.hole, 1);
		goalSound = pool.load(context, R.raw.goal, 1);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled)
			stopLoop();
	}

	/** Starts the rolling loop, silent until updateLoop gives it a volume. */
	public void startLoop() {
		if (enabled && rollStream == 0)
			rollStream = pool.play(rollSound, 0f, 0f, 0, -1, 1f);
	}

	public void updateLoop(float volume, float rate) {
		if (rollStream != 0) {
			pool.setVolume(rollStream, Math.min(volume, 1f), Math.min(volume, 1f));
			pool.setRate(rollStream, Math.min(rate, 2f));
		}
	}

	public void pauseLoop() {
		if (rollStream != 0)
			pool.pause(rollStream);
	}

	public void resumeLoop() {
		if (rollStream != 0)
			pool.resume(rollStream);
	}

	public void stopLoop() {
		if (rollStream != 0) {
			pool.stop(rollStream);
			rollStream = 0;
		}
	}

	public void release() {
		stopLoop();
		pool.release();
	}

	public void playHitSound(float force) {
		play(hitSound, Math.min(force, 1f));
	}

	/** The ball fell into a hole. */
	public void playHoleSound() {
		play(holeSound, 1f);
	}

	/** The ball reached the goal. */
	public void playGoalSound() {
		play(goalSound, 1f);
	}

	private void play(int sound, float volume) {
		if (enabled)
			pool.play(sound, volume, volume, 1, 0, 1f);
	}
}
