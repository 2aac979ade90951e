/*
 * Covers the local video screens: the DCIM video list with its open, menu, rename and delete
 * actions, and picking a video. It also covers the player's loop, share, more and resume, and the
 * edit screen's capture and image pick. A provider registered under the media authority answers
 * Glob.getUri's lookup, and video() both writes a file and registers its path there, so mediaUri
 * can work out the expected content Uris. Intents the screens start are read from the shadow
 * application or activity instead of being run.
 */
package cn.com.evdedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

public class LocalVideoTest extends AppTestBase {

	/** Stands in for the device's media store in these tests: a video's id is its place in paths, from 1. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Shared by every query. A path's id is its index plus one, so the second registered file
		 * has id 2, and a path added twice keeps its first id because indexOf returns the first
		 * match.
		 */
		static List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Video.Media._ID });
			// Only the first selection argument is read, which is where Glob.getUri passes the
			// file path. An unknown path yields an empty cursor, which getUri turns into null.
			if (paths.contains(args[0])) {
				cursor.addRow(new Object[] { paths.indexOf(args[0]) + 1 });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Writes size zero bytes, sets the modification time in epoch milliseconds and registers the
	 * path whatever its extension, so any filtering of non-videos is left to the screen under
	 * test.
	 */
	static File video(File dir, String name, int size, long time) throws Exception {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		file.setLastModified(time);
		MediaStoreProvider.paths.add(file.getAbsolutePath());
		return file;
	}

	static Uri mediaUri(File file) {
		// Same form that Glob.getUri builds: the video EXTERNAL_CONTENT_URI with the registered id
		// appended.
		return Uri.parse("content://media/external/video/media/" + (MediaStoreProvider.paths.indexOf(file.getAbsolutePath()) + 1));
	}

	/**
	 * A long press on the row's mylayer view opens the item dialog. The item indexes used below
	 * are 0 open, 1 delete, 2 rename, 3 delete all, 4 share and 5 details.
	 */
	static void chooseFromContextMenu(GridView grid, int row, int item) {
		grid.getChildAt(row).findViewById(R.id.mylayer).performLongClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	@Test
	public void videoListShowsDcimMp4sNewestFirstWithTheirMenu() throws Exception {
		// Registered under the authority media, so the resolver routes media store queries to
		// MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File older = video(dcim, "older.mp4", 2048, 1000000000000L);
		File newer = video(dcim, "newer.mp4", 1536, 1500000000000L);
		// Neither of these two files is listed: one is not an mp4 and the other sits in a
		// subfolder, so the toast reports 2.
		video(dcim, "notes.txt", 10, 1600000000000L);
		video(dcim, "sub/inner.mp4", 10, 1600000000000L);

		MainActivity home = home();
		tap(home.findViewById(R.id.lay_shipinliebiao));
		final RomListActivity list = follow(nextStarted());
		final GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.xListView)).getRefreshableView();
		waitFor(() -> toast() != null && grid.getChildCount() == 2);
		assertEquals(list.getString(R.string.yxzspwj) + "2", toast());
		// newer, modified at 1500000000000 ms, sorts before older at 1000000000000 ms. Its 1536
		// bytes show as 1KB, so the size text drops the fraction.
		assertEquals("1KB", ((TextView) grid.getChildAt(0).findViewById(R.id.txtSize)).getText().toString());
		assertEquals("2KB", ((TextView) grid.getChildAt(1).findViewById(R.id.txtSize)).getText().toString());

		grid.getChildAt(0).findViewById(R.id.mylayer).performClick();
		assertEquals(SystemVideoView.class.getName(), nextStarted().getComponent().getClassName());
		// The player gets the file path to play and the media Uri to share.
		assertEquals(newer.getAbsolutePath(), SystemVideoView.pathUri.toString());
		assertEquals(mediaUri(newer), SystemVideoView.shareUri);

		chooseFromContextMenu(grid, 0, 0);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(mediaUri(newer), view.getData());

		// Row 1 is now older.mp4, and its share chooser wraps an ACTION_SEND carrying that file's
		// content Uri.
		chooseFromContextMenu(grid, 1, 4);
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(mediaUri(older), share.getParcelableExtra(Intent.EXTRA_STREAM));

		chooseFromContextMenu(grid, 1, 5);
		assertTrue(toast(), toast().startsWith(list.getString(R.string.filename) + "older.mp4" + list.getString(R.string.filesize) + "2KB"));
		assertTrue(toast(), toast().endsWith(list.getString(R.string.filepath) + older.getAbsolutePath()));

		chooseFromContextMenu(grid, 1, 2);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.renameitem), shadowOf(rename).getTitle().toString());
		EditText name = (EditText) shadowOf(rename).getView();
		assertEquals("older.mp4", name.getText().toString());
		name.setText("renamed.mp4");
		// Renaming moves the file on disk and updates the row's name and its appdetail path in
		// place.
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		File renamed = new File(dcim, "renamed.mp4");
		assertFalse(older.exists());
		assertTrue(renamed.exists());
		cn.com.Entiy.AppInfo row = (cn.com.Entiy.AppInfo) grid.getChildAt(1).findViewById(R.id.mylayer).getTag();
		assertEquals("renamed.mp4", row.getAppname());
		assertEquals(renamed.getAbsolutePath(), row.getappdetail());

		// Deleting newer.mp4 removes both the file and its row, leaving one row.
		chooseFromContextMenu(grid, 0, 1);
		assertFalse(newer.exists());
		assertEquals(1, grid.getAdapter().getCount());

		chooseFromContextMenu(grid, 0, 3);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.deleteallinfo), shadowOf(confirm).getMessage().toString());
		// Delete all removes the listed videos only; notes.txt remains.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(renamed.exists());
		assertTrue(new File(dcim, "notes.txt").exists());
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(0, grid.getChildCount());
	}

	@Test
	public void videoListMoreOpensThePickedVideoAndLoadMoreReadsTheServerList() throws Exception {
		// Home is built first so that MainActivity's static fields are set before the list opens.
		home();
		RomListActivity list = open(RomListActivity.class);
		list.findViewById(R.id.relayout_more).performClick();
		Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("video/*", pick.getType());
		Uri picked = Uri.parse("content://media/external/video/media/7");
		// A picked video starts the player with the returned Uri as its path.
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(SystemVideoView.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(picked, SystemVideoView.pathUri);

		final GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.xListView)).getRefreshableView();
		waitFor(() -> toast() != null);
		// Load more reads the server's video list, which gives six rows here.
		list.onLoadMore();
		waitFor(() -> grid.getAdapter().getCount() == 6);
		assertEquals("红烧肉做法", ((cn.com.Entiy.AppInfo) grid.getAdapter().getItem(0)).getAppname());
	}

	@Test
	public void localPlayerLoopsSharesOpensMoreAndResumesWherePaused() throws Exception {
		// The player reads these static Uris while it is set up, so they must be assigned before
		// setup.
		SystemVideoView.pathUri = Uri.parse("/sdcard/DCIM/a.mp4");
		SystemVideoView.shareUri = Uri.parse("content://media/external/video/media/3");
		ActivityController<SystemVideoView> controller = Robolectric.buildActivity(SystemVideoView.class).setup();
		SystemVideoView player = controller.get();
		VideoView videoView = (VideoView) player.findViewById(R.id.videoView1);
		ShadowVideoView shadow = shadowOf(videoView);
		assertEquals("/sdcard/DCIM/a.mp4", shadow.getVideoURIString());

		videoView.pause();
		// Completion restarts playback even after a pause, so the video loops.
		shadow.getOnCompletionListener().onCompletion(null);
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

		player.findViewById(R.id.shareImg).performClick();
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(SystemVideoView.shareUri, share.getParcelableExtra(Intent.EXTRA_STREAM));
		// More opens the first feed, T1Activity.
		player.findViewById(R.id.moreImg).performClick();
		assertEquals(T1Activity.class.getName(), nextStarted().getComponent().getClassName());

		videoView.seekTo(1500);
		controller.pause();
		videoView.seekTo(0);
		// The position of 1500 taken at pause is restored on resume, overriding the seek to 0 made
		// while paused.
		controller.resume();
		assertEquals(1500, videoView.getCurrentPosition());
	}

	@Test
	public void videoEditRecordsIntoDcimOrPicksAnImage() throws Exception {
		MainActivity home = home();
		tap(home.findViewById(R.id.lay_shipinjianji));
		videoEditActivity edit = follow(nextStarted());
		edit.findViewById(R.id.relay__videosedit).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult record = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
		// The capture target is a content Uri whose DATA column points at a new .mp4 directly
		// inside the DCIM folder of external storage; request code 0 marks the recording.
		Uri output = record.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Cursor row = edit.getContentResolver().query(output, new String[] { MediaStore.Video.Media.DATA }, null, null, null);
		assertTrue(row.moveToFirst());
		File file = new File(row.getString(0));
		row.close();
		assertEquals(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM), file.getParentFile());
		assertTrue(file.getName(), file.getName().endsWith(".mp4"));
		assertEquals(0, record.requestCode);

		edit.findViewById(R.id.relay__imagesedit).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult image = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, image.intent.getAction());
		assertEquals("image/*", image.intent.getType());
		assertEquals(1, image.requestCode);
		Uri picked = Uri.parse("content://media/external/images/media/4");
		// A picked image, sent back under request code 1, opens the player with the image as its
		// share Uri.
		shadowOf(edit).receiveResult(image.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(SystemVideoView.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(picked, SystemVideoView.shareUri);
	}
}
