/*
 * Keeps one static LevelPack reference and exposes its fields as session values. setTracker must
 * run before the accessors that dereference tracker without a null check.
 */
package labyrinth.game;

import labyrinth.screen.level.LevelPack;

public final class GameSession {
   private static LevelPack tracker;

   public static int getCurrentLevel() {
      return tracker.getLevelCount();
   }

   public static void setBestScore(int currentScore) {
      // The score is stored only when strictly greater than the current best, so with a best of 30
      // a score of 30 leaves it unchanged.
      if (currentScore > getBestScore()) {
         tracker.setCurrentLevelChecked(currentScore);
      }
   }

   public static void setTracker(LevelPack levelPack) {
      tracker = levelPack;
   }

   public static String getLevelName() {
      return tracker.getFileName();
   }

   public static void setCurrentScore(int currentScore) {
      tracker.setCompleted(currentScore);
   }

   public static int getBestScore() {
      return tracker == null ? 0 : tracker.getCurrentLevel();
   }

   public static int getCurrentScore() {
      return tracker == null ? 0 : tracker.getCompleted();
   }

   public static int getScore() {
      return getCurrentScore();
   }

   public static String getLabel() {
      return tracker.getId();
   }
}
