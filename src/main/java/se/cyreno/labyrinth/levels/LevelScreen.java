/*
 * Loads the level packs kept in the app's private files directory into the activity's level
 * adapter. Each file is loaded with one shared preferences store and editor, and that editor is
 * committed once after all files.
 */
package se.cyreno.labyrinth.levels;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import labyrinth.GameScreen;
import labyrinth.screen.level.LevelPack;
import labyrinth.screen.level.LevelPackLoader;

public final class LevelScreen extends LevelPackLoader {
  @Override
  public final boolean isAvailable() {
    return true;
  }

  @Override
  public final GameScreen getScreen() {
    return null;
  }

  /** Copies the shipped packs out of the assets, then lists every pack in the app's files. */
  @Override
  public final void prepare() {
    copyAllAssets();
    SharedPreferences prefs = activity.getSharedPreferences("LabyrinthLevelpacks", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    File[] files = activity.getFilesDir().listFiles();
    // Sorting by path name makes packs get added in file-name order.
    Arrays.sort(files);
    try {
      for (File file : files) {
        // A pack comes back null when the file yields none, and it is then skipped.
        LevelPack pack = loadLevelPack(file, prefs, editor, DocumentBuilderFactory.newInstance().newDocumentBuilder());
        if (pack != null) activity.getLevelAdapter().addPack(pack);
      }
    } catch (ParserConfigurationException e) {
    }
    // Writes every preference edit from the loop in a single commit.
    editor.commit();
  }
}
