/*
 * Screen listing the remote level packs that are not yet installed. In onCreate it builds an
 * animated list, then runs LevelListFetcher on a low-priority thread that reports each new pack
 * through LevelDownloadHandler. Tapping a row shows progress dialog 2 and starts a
 * LevelPackDownloader thread, and the "Download All" menu item starts a DownloadAllTask with
 * dialog 1. The handler calls back into addLevelPack, onAllDownloaded and showMessage, and the
 * resumed flag lets alerts appear only while the screen is in the foreground.
 */
package labyrinth.screen.level.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import labyrinth.GameRegistry;
import labyrinth.screen.level.LevelPack;
import labyrinth.screen.level.LevelPackAdapter;

import app.core.puss.startup.StartUpActivity;

/**
 * Lists the remote level packs that can be downloaded.
 */

public class RemoteLevelScreenActivity extends Activity implements 
	AdapterView.OnItemClickListener, Runnable {

	private ListView levelList;
	LevelPackAdapter levelAdapter;
	private LevelListFetcher listFetcher;
	private LevelDownloadHandler downloadHandler;
	private ProgressDialog progressDialog;

	/**
	 * True from onCreate or onResume until onPause; while false, showMessage drops its text.
	 */
	private boolean resumed;

	public final LevelPackAdapter getLevelAdapter() {
		return levelAdapter;
	}

	/**
	 * The alert cannot be cancelled, and its only button finishes the activity.
	 */
	public final void showMessage(String s) {
		if (resumed) {
			new AlertDialog.Builder(this)
			.setTitle("Labyrinth")
			.setCancelable(false)
			.setMessage(s)
			.setNegativeButton("OK", 
					new FinishOnClickListener(this)).show();
		}
	}

	/**
	 * Takes the downloaded pack out of the list and closes dialog 2. removeDialog drops the cached
	 * dialog, so the next showDialog(2) goes through onCreateDialog and gets a new one.
	 */
	public final void addLevelPack(LevelPack lp) {
		levelAdapter.removePack(lp);
		levelAdapter.notifyDataSetChanged();
		progressDialog.dismiss();
		removeDialog(2);
	}

	/**
	 * Stops the title-bar spinner, closes dialog 1, and shows a message whose OK button finishes
	 * the screen.
	 */
	public final void onAllDownloaded() {
		setProgressBarIndeterminateVisibility(false);
		progressDialog.dismiss();
		removeDialog(1);
		showMessage("All levels downloaded. \nCheck back later for more.");
	}

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		levelList = new ListView(getBaseContext());
		levelList.setBackgroundDrawable(getResources().getDrawable(GameRegistry.getLevelPack().listBackground));
		levelList.setOnItemClickListener(this);
		levelList.setDrawSelectorOnTop(true);
		int[] colors = new int[] {
				Color.argb(64, 0, 0, 0),
				Color.argb(64, 0, 0, 0)
		};

		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,colors);
		levelList.setSelector(gradient);

		// Window features must be requested before setContentView, which is called below.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setTitle("Tap level pack to download");

		// Animation
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		// Each row slides down from one row height above its place while fading in.
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(100);
		set.addAnimation(animation);

		// A delay of 0.5 starts each row 50 ms after the previous one, which is half of the 100 ms
		// animation.
		LayoutAnimationController controller =
			new LayoutAnimationController(set, 0.5f);
		levelList.setLayoutAnimation(controller);

		levelAdapter = new LevelPackAdapter(this);
		levelList.setAdapter(levelAdapter);
		setContentView(levelList);

		// The handler is created before the thread starts, so the fetcher can already post its
		// results.
		downloadHandler = new LevelDownloadHandler(this);

		// Start fetching of level list thread
		listFetcher = new LevelListFetcher();
		listFetcher.setHandler(downloadHandler);
		setProgressBarIndeterminateVisibility(true);

		resumed = true;

		// The list download runs in run() on this background thread, off the UI thread.
		Thread thread = new Thread(this);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Both ids share one builder, and the progressDialog field always holds the most recently
	 * created dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Labyrinth");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);

		if (id==1) progressDialog.setMessage("Downloading all levels...");
		else if (id == 2) progressDialog.setMessage("Downloading level...");
		return progressDialog;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		Context context = levelList.getContext();
		// Item id 2 is the one handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 2, Menu.NONE, "Download All").setIcon(context.getResources().getDrawable(GameRegistry.getLevelPack().downloadIcon));
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("rawtypes")
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		LevelPack lp = (LevelPack)levelAdapter.getItem(position);

		// The dialog is shown before the downloader starts, so the dismiss in addLevelPack has a
		// dialog to close.
		showDialog(2);
		
		LevelPackDownloader downloader = new LevelPackDownloader(this,lp,downloadHandler);
		Thread thread = new Thread(downloader);
		thread.start();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==2) {
			setProgressBarIndeterminateVisibility(true);
			DownloadAllTask task = new DownloadAllTask(this);
			task.setHandler(downloadHandler);
			Thread thread = new Thread(task);
			thread.start();
			showDialog(1);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}
	
	/**
	 * Any exception from the delegated call is printed and swallowed, so the caller never sees a
	 * failure.
	 */
	public static void invokeMethod(Class<?> type, String methodName, Class<?>[] types, Object instance, Object[] args) {
        try {
        	StartUpActivity.invokeMethod(type, methodName, types, instance, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	@Override
	public void run() {
		// The fetcher reads pack preferences from this activity and posts new packs to the handler
		// set in onCreate.
		listFetcher.fetchLevelList(levelAdapter,this);
	}

}
