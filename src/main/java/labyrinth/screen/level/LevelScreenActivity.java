/*
 * Shows the level packs in a list and starts the game with the tapped pack. The list view is made
 * once in onCreate, but its adapter is replaced on every resume: a new empty adapter is put in
 * place, a LevelScreen loader is given this activity and prepared, and only then is the adapter
 * attached to the list. Options item 1 opens the download screen and item 2 the settings.
 */
package labyrinth.screen.level;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import labyrinth.GameRegistry;
import labyrinth.game.GameActivity;
import labyrinth.game.GameSession;
import labyrinth.screen.level.download.RemoteLevelScreenActivity;
import labyrinth.screen.main.SettingsActivity;
import se.cyreno.labyrinth.levels.LevelScreen;

/**
 * Lists the level packs on the device; a tap plays the pack, and the menu opens the downloads and
 * the settings.
 */
public final class LevelScreenActivity extends Activity implements AdapterView.OnItemClickListener {
	private ListView levelList;
	private LevelPackAdapter levelAdapter;

	/**
	 * Returns the adapter made by the latest onResume; it is null before the first resume.
	 */
	public LevelPackAdapter getLevelAdapter() {
		return levelAdapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Choose a level pack");
		levelList = new ListView(this);
		levelList.setOnItemClickListener(this);
		setContentView(levelList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded each time, so downloaded packs and new progress show.
		levelAdapter = new LevelPackAdapter(this);
		// The new adapter is already stored in the field when prepare runs, so the loader can
		// reach it through getLevelAdapter.
		LevelScreen loader = new LevelScreen();
		loader.setActivity(this);
		loader.prepare();
		// Attaching after prepare means the list first appears with the loaded rows rather than an
		// empty one.
		levelList.setAdapter(levelAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped pack becomes the session's pack; GameActivity reads its current level from
		// the session when it starts.
		GameSession.setLevelPack((LevelPack) levelAdapter.getItem(position));
		startActivity(new Intent(this, GameActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids 1 and 2 given here are the ones onOptionsItemSelected checks, so they must
		// change together.
		menu.add(Menu.NONE, 1, Menu.NONE, "Download levels")
				.setIcon(getResources().getDrawable(GameRegistry.getLevelPack().downloadIcon));
		menu.add(Menu.NONE, 2, Menu.NONE, "Settings");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1)
			startActivity(new Intent(this, RemoteLevelScreenActivity.class));
		else if (item.getItemId() == 2)
			startActivity(new Intent(this, SettingsActivity.class));
		return super.onOptionsItemSelected(item);
	}
}
