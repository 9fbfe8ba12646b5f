/*
 * Keeps one static LevelPack reference and exposes its fields as session values. setLevelPack must
 * run before the accessors that dereference levelPack without a null check.
 */
package labyrinth.game;

import labyrinth.screen.level.LevelPack;

public final class GameSession {
   private static LevelPack levelPack;

   public static int getLevelCount() {
      return levelPack.getLevelCount();
   }

   public static void setCurrentLevel(int level) {
      // The level is stored only when strictly greater than the current one, so with a current
      // level of 30 a level of 30 leaves it unchanged.
      if (level > getCurrentLevel()) {
         levelPack.setCurrentLevel(level);
      }
   }

   public static void setLevelPack(LevelPack pack) {
      levelPack = pack;
   }

   public static String getFileName() {
      return levelPack.getFileName();
   }

   public static void setCompleted(int completed) {
      levelPack.setCompleted(completed);
   }

   public static int getCurrentLevel() {
      return levelPack == null ? 0 : levelPack.getCurrentLevel();
   }

   public static int getCompleted() {
      return levelPack == null ? 0 : levelPack.getCompleted();
   }

   public static int getScore() {
      return getCompleted();
   }

   public static String getPackId() {
      return levelPack.getId();
   }
}
