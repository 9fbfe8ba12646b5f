package se.cyreno.labyrinth.levels;

import labyrinth.GameScreen;
import labyrinth.screen.level.LevelPackLoader;

public final class LevelScreen extends LevelPackLoader {
  @Override
  public final boolean isAvailable() {
    // Availability is unconditional: this loader never checks any state before reporting itself
    // usable.
    return true;
  }

  @Override
  public final GameScreen getScreen() {
    return null;
  }

  @Override
  public final void prepare() { }
}
