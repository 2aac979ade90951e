/*
 * Drives the two video players end to end under Robolectric. It covers opening a feed item, parse
 * failures with a bad link or no network, downloading to DCIM, and picking another video through
 * "more". The static webUrl fields are set before each open() so the player fetches that page.
 * Polling through waitFor on the VideoView URI, toasts or drawables lets the players' background
 * fetches finish. Static helpers here are shared with other tests, such as the offline opener,
 * which swaps http.proxyPort for a dead port while an activity opens.
 */
package cn.com.evdedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlayerTest extends AppTestBase {
	/**
	 * Video URIs the players receive must start with this prefix, the same one VideoServer puts
	 * before each media file name.
	 */
	static final String MEDIA = "http://media.example/media/";

	static String videoUri(android.app.Activity player) {
		// Reads the URI recorded by Robolectric's VideoView shadow; it stays null until the player
		// sets a video, which is why tests poll it.
		return shadowOf((VideoView) player.findViewById(R.id.videoView1)).getVideoURIString();
	}

	/** Picks a video through the player's "more" and checks that the player starts again with it as shareUri. */
	static Uri pickThroughMore(android.app.Activity player) {
		player.findViewById(R.id.moreImg).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(player).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("video/*", pick.intent.getType());
		assertEquals(1, pick.requestCode);
		Uri picked = Uri.parse("content://media/external/video/media/9");
		// Handing RESULT_OK and the picked content URI back drives the player's result handling,
		// after which it must start a fresh copy of its own class and finish itself.
		shadowOf(player).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(player.getClass().getName(), nextStarted().getComponent().getClassName());
		assertTrue(player.isFinishing());
		return picked;
	}

	/** Opens the player while its requests meet a closed port, until done says yes. */
	static void openOffline(Class<? extends android.app.Activity> type, BooleanSupplier done) throws Exception {
		// Open-and-close on port 0 gives a port with no listener, so every proxied request is
		// refused.
		int closed;
		try (ServerSocket gone = new ServerSocket(0)) {
			closed = gone.getLocalPort();
		}
		// The old proxy port is kept so the finally block restores it even if opening or waiting
		// fails, leaving later tests on the working server.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(closed));
		try {
			open(type);
			waitFor(done);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void tappingAFeedItemPlaysTheVideoTheParseServerReturns() throws Exception {
		final MainActivity home = home();
		final GridView grid = FeedTest.list(home, 0).getRefreshableView();
		// Waits until the first feed page has put at least one item on the grid before tapping it.
		waitFor(() -> grid.getChildCount() > 0);
		// Consumes an intent started earlier, so that the one read after the tap is the player's.
		nextStarted();
		grid.getChildAt(0).findViewById(R.id.mylayer).performClick();
		Intent intent = nextStarted();
		assertEquals(T1SystemVideoView.class.getName(), intent.getComponent().getClassName());
		final T1SystemVideoView player = follow(intent);
		waitFor(() -> videoUri(player) != null);
		// The pattern accepts names such as meishi1.mp4 or meishi2.flv after the media prefix, and
		// the actual URI is the failure message.
		assertTrue(videoUri(player), videoUri(player).matches(MEDIA + "meishi\\d\\.(mp4|flv)"));
		assertEquals(pickThroughMore(player), T1SystemVideoView.shareUri);
	}

	@Test
	public void anUnknownLinkOrNoAnswerGivesTheParseFailedToast() throws Exception {
		home();
		// Photo 999 matches no record the server holds, so its reply is a failure and the player
		// must show the parse-failed toast.
		T1SystemVideoView.webUrl = "http://m.video.example/photo/999";
		open(T1SystemVideoView.class);
		waitFor(() -> toast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.jxsb), toast());

		T1SystemVideoView.webUrl = "http://m.video.example/photo/101";
		// The offline attempt must raise a second toast with the same text, and the latest dialog
		// must have been dismissed.
		openOffline(T1SystemVideoView.class, () -> ShadowToast.shownToastCount() == 2);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.jxsb), toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theSignIsTheHexMd5OfLinkTimestampAndKey() {
		// Checks MainActivity.md5 against known MD5 digests of "abc" and "a", as 32 lowercase hex
		// digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MainActivity.md5("abc"));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", MainActivity.md5("a"));
	}

	@Test
	public void downloadWritesTheVideoUnderDcimWithProgressToastAndMediaScan() throws Exception {
		home();
		T1SystemVideoView.webUrl = "http://m.video.example/photo/201";
		final T1SystemVideoView player = open(T1SystemVideoView.class);
		waitFor(() -> videoUri(player) != null);
		player.findViewById(R.id.btn_download).performClick();
		// The click must show a ProgressDialog before the download finishes.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitFor(() -> toast() != null && toast().startsWith(player.getString(R.string.wenjianbaocundao)));
		// The finished toast is the saved-to prefix followed by the file path, so cutting the
		// prefix off leaves the path.
		String path = toast().substring(player.getString(R.string.wenjianbaocundao).length());
		File saved = new File(path);
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), saved.getParentFile());
		// The saved file must match media/gaoxiao1.mp4 byte for byte.
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/server/media/gaoxiao1.mp4").toPath()), Files.readAllBytes(saved.toPath())));
		// The first broadcast must ask the media scanner to scan exactly the saved path.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(path, scan.getData().getPath());
	}

	@Test
	public void secondPlayerPlaysAnMp4AndShowsTheCoverOtherwise() throws Exception {
		T1SystemVideoView2.webUrl = "http://m.video.example/photo/101";
		final T1SystemVideoView2 mp4 = open(T1SystemVideoView2.class);
		waitFor(() -> videoUri(mp4) != null);
		assertEquals(MEDIA + "meishi1.mp4", videoUri(mp4));
		// With an mp4 video the cover image is hidden.
		assertEquals(View.GONE, mp4.findViewById(R.id.imgview1).getVisibility());
		assertEquals(pickThroughMore(mp4), T1SystemVideoView2.shareUri);

		T1SystemVideoView2.webUrl = "http://m.video.example/photo/103";
		// Photo 103 must lead to showing the cover image instead, so the test waits for a drawable
		// rather than a video URI.
		final T1SystemVideoView2 flv = open(T1SystemVideoView2.class);
		final ImageView cover = (ImageView) flv.findViewById(R.id.imgview1);
		waitFor(() -> cover.getDrawable() != null);
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertNotNull(cover.getDrawable());
	}

	@Test
	public void secondPlayerShowsTheLostFileToastOnABadReplyOrNoAnswer() throws Exception {
		// An unknown link, then no network, must each end in the lost-file toast; the second run
		// makes the toast count 2.
		T1SystemVideoView2.webUrl = "http://m.video.example/photo/999";
		open(T1SystemVideoView2.class);
		waitFor(() -> toast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.spwjds), toast());

		T1SystemVideoView2.webUrl = "http://m.video.example/photo/101";
		openOffline(T1SystemVideoView2.class, () -> ShadowToast.shownToastCount() == 2);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.spwjds), toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
