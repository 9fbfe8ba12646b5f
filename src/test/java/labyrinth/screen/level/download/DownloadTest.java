/*
 * Tests the download screen against a LevelServer on a loopback port. The two system properties
 * point the app's pack list and custom-level lookups at that server. Each test opens
 * RemoteLevelScreenActivity from the level screen's menu. The download threads post their results
 * to the main looper, so await keeps idling the looper until the expected state appears. After
 * each test the server is stopped and both properties are cleared.
 */
package labyrinth.screen.level.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import labyrinth.Helpers;
import labyrinth.game.GameActivity;
import labyrinth.game.GameManager;
import labyrinth.screen.level.LevelPack;
import labyrinth.screen.level.LevelScreenActivity;
import levelserver.LevelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private LevelServer server;
	private String address;
	private ActivityController<LevelScreenActivity> levels;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and getPort reads back the one chosen.
		server = new LevelServer(0, new File("stubs/levels"));
		address = "http://127.0.0.1:" + server.getPort();
		System.setProperty("labyrinth.levelserver", address);
		// One server answers both the pack paths under /levels/ and the custom-level paths.
		System.setProperty("labyrinth.customlevels", address);
		levels = Robolectric.buildActivity(LevelScreenActivity.class).setup();
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("labyrinth.levelserver");
		// Clearing both properties keeps later tests from reaching a server that has stopped.
		System.clearProperty("labyrinth.customlevels");
	}

	@Test
	public void tappedPackIsDownloadedAndPlays() throws Exception {
		RemoteLevelScreenActivity remote = openDownloads();
		// Only Detour is listed, because the shipped First Steps pack is already on the device.
		await(() -> remote.getLevelAdapter().getCount() == 1);
		Thread.sleep(300);
		// The pause and idle give any late posted message time to land, so the null check below
		// means something.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Detour\nby Level Server", Helpers.listText(remote.getLevelAdapter()));
		assertNull("no message while packs are listed", ShadowAlertDialog.getLatestAlertDialog());

		shadowOf((ListView) Helpers.content(remote)).performItemClick(0);
		// The list empties once the tapped pack has been downloaded.
		await(() -> remote.getLevelAdapter().getCount() == 0);
		assertTrue(remote.getFileStreamPath("detour.zip").isFile());

		// Pausing and resuming makes the level screen list again, picking up the new pack, which
		// sorts first.
		levels.pause().resume();
		assertEquals("Detour\nby Level Server\n0 of 2 levels done\n\nFirst Steps\nby Labyrinth\n0 of 3 levels done",
				Helpers.listText(levels.get().getLevelAdapter()));
		// The reset makes GameManager start fresh for the downloaded pack.
		Helpers.resetSingletons();
		shadowOf((ListView) Helpers.content(levels.get())).performItemClick(0);
		Intent play = shadowOf(levels.get()).getNextStartedActivity();
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, play).setup();
		// Five walls come from Detour's first level, which shows the zip was read.
		assertEquals(5, Helpers.field(GameManager.getInstance(null).getGameState(), "wallCount"));
		game.pause().stop().destroy();
	}

	@Test
	public void downloadAllFetchesThePacksAndThisDevicesCustomLevels() throws Exception {
		RemoteLevelScreenActivity remote = openDownloads();
		await(() -> remote.getLevelAdapter().getCount() == 1);
		// Menu item 2 is Download All.
		shadowOf(remote).clickMenuItem(2);
		AlertDialog message = awaitMessage();
		assertEquals("All levels downloaded. \nCheck back later for more.", shadowOf(message).getMessage().toString());
		// The negative button is the message's OK; pressing it finishes the download screen.
		message.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(remote.isFinishing());

		levels.pause().resume();
		String shown = Helpers.listText(levels.get().getLevelAdapter());
		assertTrue(shown, shown.contains("Detour\nby Level Server\n0 of 2 levels done"));
		// The server takes these custom levels from custom/<deviceID>/ in its folder, so this line
		// depends on the id the app sends.
		assertTrue(shown, shown.contains("My Levels\nby Level Editor\n0 of 1 levels done"));
	}

	@Test
	public void downloadAllSkipsCustomLevelsWhenTheirListNamesNoFile() throws Exception {
		// This second server answers every path with a plist whose dict is empty, so the custom
		// list names no filename.
		HttpServer custom = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		custom.createContext("/", exchange -> {
			byte[] list = "<plist version=\"1.0\">\n<dict>\n</dict>\n</plist>\n".getBytes();
			exchange.sendResponseHeaders(200, list.length);
			exchange.getResponseBody().write(list);
			exchange.close();
		});
		custom.start();
		// Only the custom-level property moves to this server, so the pack list still comes from
		// the main one.
		System.setProperty("labyrinth.customlevels", "http://127.0.0.1:" + custom.getAddress().getPort());
		RemoteLevelScreenActivity remote = openDownloads();
		await(() -> remote.getLevelAdapter().getCount() == 1);
		shadowOf(remote).clickMenuItem(2);
		// A custom list with no file still ends in the normal success message.
		assertEquals("All levels downloaded. \nCheck back later for more.", shadowOf(awaitMessage()).getMessage().toString());
		custom.stop(0);
	}

	@Test
	public void eachFinishedDownloadClosesTheProgressDialogOnScreen() throws Exception {
		RemoteLevelScreenActivity remote = openDownloads();
		await(() -> remote.getLevelAdapter().getCount() == 1);
		LevelPack pack = (LevelPack) remote.getLevelAdapter().getItem(0);
		// what a tap, Download All and the download handler call, in turn
		remote.showDialog(2);
		remote.addLevelPack(pack);
		remote.showDialog(1);
		remote.onAllDownloaded();
		remote.showDialog(2);
		Dialog onScreen = ShadowDialog.getLatestDialog();
		remote.addLevelPack(pack);
		assertFalse(onScreen.isShowing());
	}

	@Test
	public void messagesSayWhyNothingIsListedAndOkCloses() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("LabyrinthLevelpacks", Context.MODE_PRIVATE).edit()
				.putInt("detournumberoflevels", 2).commit();
		String[][] cases = { { address, "You have all current level packs. \n Check back later for more." },
				{ "http://127.0.0.1:1", "Could not find internet connection" },
				{ address + "/missing", "Could not connect to level server" } };
		for (String[] c : cases) {
			System.setProperty("labyrinth.levelserver", c[0]);
			RemoteLevelScreenActivity remote = openDownloads();
			AlertDialog message = awaitMessage();
			assertEquals(c[1], shadowOf(message).getMessage().toString());
			message.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(remote.isFinishing());
			// The reset stops the next case's awaitMessage from seeing this case's dialog.
			ShadowAlertDialog.reset();
		}
	}

	@Test
	public void deviceIdFoldsTheAndroidId() {
		Context context = RuntimeEnvironment.getApplication();
		LevelServerClient client = new LevelServerClient(context);
		// A null id still gives a fixed result. The three inputs pin getDeviceId's exact outputs.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		assertEquals("ANOID", client.getDeviceId());
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		assertEquals("A11VSK94", client.getDeviceId());
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		assertEquals("AAAAA24C", client.getDeviceId());
	}

	private RemoteLevelScreenActivity openDownloads() {
		// Menu item 1 on the level screen starts the download screen, which is built from the
		// intent that was sent.
		shadowOf(levels.get()).clickMenuItem(1);
		Intent intent = shadowOf(levels.get()).getNextStartedActivity();
		return Robolectric.buildActivity(RemoteLevelScreenActivity.class, intent).setup().get();
	}

	private static AlertDialog awaitMessage() throws InterruptedException {
		// ProgressDialog is a kind of AlertDialog, so without this check the progress spinner
		// would count as the message.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Runs what the download threads posted to the UI thread until the condition holds. */
	private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// This tries 500 times at 20 ms, 10 s in all, running the posted UI work each time round.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
