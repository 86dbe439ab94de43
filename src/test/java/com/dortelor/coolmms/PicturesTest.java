/*
 * Robolectric tests for the picture screens, run against the stub content server. They cover the
 * topic gallery, the item detail gallery and its share, the image view's file cache and memory
 * recycling, the grid detail, and the DIY editor. Every test calls Phone.setUp and then Phone.load
 * before building an activity. Background work is awaited by polling with Phone.waitFor, never by
 * sleeping. The helpers read the bitmap on show, the dot indicator's page, and files under
 * InitBean.getDataDir(). Media is a content provider that the DIY test registers so that a gallery
 * pick resolves to a file path the test chooses.
 */
package com.dortelor.coolmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.KeyWordItem;
import com.dortelor.coolmms.control.PageIndicatorView;
import com.dortelor.coolmms.view.ContentView;
import com.dortelor.coolmms.view.WebImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

	static Bitmap shown(View v) {
		// Gives null when the view is null or shows no drawable. The casts assume an ImageView
		// holding a BitmapDrawable, so any other view or drawable type throws ClassCastException.
		return v == null || ((ImageView) v).getDrawable() == null ? null : ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
	}

	/** A server picture (176 wide), not a placeholder, is on show. */
	static boolean showsPicture(View v) {
		Bitmap b = shown(v);
		// A missing bitmap, or any width other than 176, counts as not showing a server picture.
		return b != null && b.getWidth() == 176;
	}

	static int page(PageIndicatorView dots) {
		// The value is read through Phone.field and unboxed, so a null field would throw
		// NullPointerException.
		return (Integer) Phone.field(dots, "m_CurrentPage");
	}

	static File cached(String name) {
		// Resolves a name against the data directory, where the tests expect the app to cache
		// downloaded and composed pictures.
		return new File(InitBean.getDataDir(), name);
	}

	@Test
	public void topicTabShowsServerPicturesWithDotsAndOpensCategories() throws Exception {
		Phone.setUp(Phone.IMSI);
		Phone.load();
		TopicActivity topic = Robolectric.buildActivity(TopicActivity.class).setup().get();
		Gallery gallery = (Gallery) Phone.find(topic.findViewById(R.id.top_panel), null, Gallery.class);
		// Pictures load in the background, so the test polls until the selected item shows a
		// 176-wide bitmap instead of asserting at once.
		Phone.waitFor(() -> showsPicture(gallery.getSelectedView()));
		// The 3000-byte floor shows that a real picture, not an empty or cut-off file, was written
		// to the cache.
		assertTrue(cached("topic_101.png").length() >= 3000);
		PageIndicatorView dots = (PageIndicatorView) Phone.find(topic.findViewById(R.id.nav_panel), null, PageIndicatorView.class);
		gallery.setSelection(2);
		// Selecting the third gallery item is expected to move the dots to page 2. The update is
		// awaited rather than asserted straight away.
		Phone.waitFor(() -> page(dots) == 2);

		GridView grid = (GridView) Phone.find(topic.findViewById(R.id.mainLinearLayout), null, GridView.class);
		assertEquals(4, grid.getAdapter().getCount());
		// A click at position 1 (the second of the four categories) should start
		// SearchResultActivity with key "102".
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent list = shadowOf(topic).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("102", list.getStringExtra("key"));
	}

	@Test
	public void detailFetchesItsPicturesAndSharesThemJoined() throws Exception {
		Phone.setUp(Phone.IMSI);
		Phone.load();
		// The item the detail shows is read back from its "ThisItem" extra, so the test compares
		// against the same object the activity got.
		ViewDetailActivity detail = Phone.detail();
		KeyWordItem item = (KeyWordItem) detail.getIntent().getSerializableExtra("ThisItem");
		Gallery gallery = (Gallery) Phone.find(detail.findViewById(R.id.imgplace), null, Gallery.class);
		// Both conditions are awaited because sharing joins the cached pictures, and 1b.jpg may
		// still be downloading after the first one shows.
		Phone.waitFor(() -> showsPicture(gallery.getSelectedView()) && cached("1b.jpg").exists());
		PageIndicatorView dots = (PageIndicatorView) Phone.find(detail.findViewById(R.id.imgplace), null, PageIndicatorView.class);
		gallery.setSelection(1);
		Phone.waitFor(() -> page(dots) == 1);
		assertEquals("每天都在想你, 愿你开心每一天1送给最好的朋友", item.getSmsContent());
		// The count label is built from the text length. Here the text is 23 characters, counting
		// the comma and the space, so the label searched for is "[共23字]".
		assertTrue(Phone.find(detail.findViewById(R.id.imgplace), "[共" + item.getSmsContent().length() + "字]", TextView.class) != null);

		Phone.click(detail, "分    享");
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		// The started intent is a chooser, and the actual send intent travels inside it as
		// EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream is the joined picture, named after the item id plus "combine.jpg" in
		// the data directory.
		assertEquals(cached(item.getId() + "combine.jpg").getPath(), picture.getPath());
		assertTrue(new File(picture.getPath()).exists());
		assertEquals(item.getSmsContent() + "@时尚酷信", share.getStringExtra(Intent.EXTRA_TEXT));
		ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
		// The same text with the "@时尚酷信" suffix is expected both in the share intent and on the
		// clipboard.
		assertEquals(item.getSmsContent() + "@时尚酷信", clipboard.getText().toString());
	}

	@Test
	public void shareWithoutPicturesSendsTheTextAndSaysSo() throws Exception {
		StubServer server = Phone.setUp(Phone.IMSI);
		Phone.load();
		// Going offline only after Phone.load keeps the loaded items but lets the detail's picture
		// fetches fail. Share then has no joined picture to send.
		server.offline = true;
		ViewDetailActivity detail = Phone.detail();
		Phone.click(detail, "分    享");
		Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("图片文件还未加载完呢,先分享文字内容呗~", ShadowToast.getTextOfLatestToast());
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Without a picture the chooser wraps a text/plain intent instead of one with a stream.
		assertEquals("text/plain", share.getType());
	}

	@Test
	public void cachedPicturesAreNotFetchedAndFailedOnesKeepThePlaceholder() throws Exception {
		StubServer server = Phone.setUp(Phone.IMSI);
		Phone.load();
		InitBean bean = InitBean.getInstance();
		// The picture is written into the cache before setImageUrl, so the view can take it from
		// the file. The request log is then checked for no fetch of here.jpg.
		Files.write(cached("here.jpg").toPath(), StubServer.picture("/kx/here.jpg"));
		WebImageView view = new WebImageView(RuntimeEnvironment.getApplication());
		view.setImageUrl("http://mms.example/kx/pic/here.jpg", cached("here.jpg"), null);
		// This is asserted with no wait, so a cached file has to be shown synchronously.
		assertTrue(showsPicture(view));
		assertFalse(server.requests.stream().anyMatch(r -> r.contains("here.jpg")));

		Bitmap held = shown(view);
		// recycleMemory with 0 is expected to recycle the held bitmap, clear the view's drawable,
		// and empty both the bitmap list and the view list kept in InitBean.
		WebImageView.recycleMemory(bean, 0);
		assertTrue(held.isRecycled());
		assertNull(view.getDrawable());
		assertTrue(bean.getbitmapList().isEmpty() && bean.getviewList().isEmpty());

		server.offline = true;
		// The placeholder is set first, so after the failed fetch the view can be checked to still
		// show something other than a server picture.
		view.setImageResource(R.drawable.sms_loading);
		view.setImageUrl("http://mms.example/kx/pic/gone.jpg", cached("gone.jpg"), null);
		// An empty queue list is taken as the sign that the failed fetch is over. Only then can
		// the missing file be asserted.
		Phone.waitFor(() -> bean.getqueueList().isEmpty());
		assertFalse(cached("gone.jpg").exists());
		assertFalse(showsPicture(view));
	}

	@Test
	public void gridDetailShowsTheGivenPictures() throws Exception {
		Phone.setUp(Phone.IMSI);
		Phone.load();
		// The names are &-separated. The test expects three cells from "pic/2a.jpg&x&pic/2b.jpg&",
		// so the trailing & adds none, and the middle "x" cell is expected to hold no child views.
		Intent intent = new Intent().putExtra("ImgFileNames", "pic/2a.jpg&x&pic/2b.jpg&");
		gridViewDetailActivity grid = Robolectric.buildActivity(gridViewDetailActivity.class, intent).setup().get();
		GridView view = (GridView) Phone.find(grid.findViewById(R.id.mainLinearLayout), null, GridView.class);
		assertEquals(3, view.getChildCount());
		assertEquals(0, ((ViewGroup) view.getChildAt(1)).getChildCount());
		Phone.waitFor(() -> cached("2a.jpg").exists() && cached("2b.jpg").exists());
		// Fresh cell views are built from the adapter to look at the image inside the first and
		// third cells.
		assertTrue(showsPicture(((ViewGroup) view.getAdapter().getView(0, null, view)).getChildAt(0)));
		assertTrue(showsPicture(((ViewGroup) view.getAdapter().getView(2, null, view)).getChildAt(0)));

		KeyWordItem item = new KeyWordItem();
		item.setTitle("短名");
		// The keyword carries two [IMG]…[/IMG] markers, "x" and pic/2a.jpg. The detail gallery
		// opened with this item is expected to hold exactly 2 entries.
		item.setKeyWord("[IMG]x[/IMG]你好[IMG]pic/2a.jpg[/IMG]");
		new ContentView(grid, item, null);
		ViewDetailActivity detail = Robolectric.buildActivity(ViewDetailActivity.class, new Intent().putExtra("ThisItem", item)).setup().get();
		Gallery gallery = (Gallery) Phone.find(detail.findViewById(R.id.imgplace), null, Gallery.class);
		assertEquals(2, gallery.getCount());
	}

	/**
	 * A content provider whose query always answers with one DATA column. It holds one row with
	 * path when path is set, and none when path is null; insert, update and delete change nothing.
	 * It is registered under MediaStore.AUTHORITY, so the app's lookup of a picked picture reads
	 * it.
	 */
	public static class Media extends ContentProvider {
		/**
		 * This is static, so it is shared with the registered instance. It is set before each pick
		 * and cleared for the empty-cursor case.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			if (path != null) {
				c.addRow(new Object[] { path });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void diyEditsBuiltInAndPickedPicturesAndSharesTheResult() throws Exception {
		Phone.setUp(Phone.IMSI);
		Phone.load();
		DIYlistActivity list = Robolectric.buildActivity(DIYlistActivity.class).setup().get();
		// Tapping the first picture in the DIY list opens the editor with the built-in drawable
		// diy_love1.
		Phone.find(list.findViewById(R.id.imgplace), null, ImageView.class).performClick();
		Intent builtIn = shadowOf(list).getNextStartedActivity();
		assertEquals(R.drawable.diy_love1, builtIn.getIntExtra("drawable", 0));
		DIYdetailActivity diy = Robolectric.buildActivity(DIYdetailActivity.class, builtIn).setup().get();
		assertTrue(((TextView) diy.findViewById(R.id.tvTitle)).getTextSize() > 0);
		// irbelow holds the tool buttons. There are 4 for a built-in drawable and 5 for a picked
		// file, and the fifth starts a crop.
		ViewGroup tools = (ViewGroup) Phone.field(diy, "irbelow");
		assertEquals(4, tools.getChildCount());
		ImageView picture = imageOf(diy);
		Bitmap before = shown(picture);
		tools.getChildAt(0).performClick();
		assertEquals(before.getWidth(), shown(picture).getHeight());
		// Tool 0 turns the picture a quarter turn, so width and height swap. Later a 40×30 crop
		// becomes 30 wide.
		assertEquals(before.getHeight(), shown(picture).getWidth());
		Bitmap rotated = shown(picture);
		tools.getChildAt(2).performClick();
		// Tool 2 is expected to put a new bitmap object on show rather than alter the rotated one.
		assertNotSame(rotated, shown(picture));

		// Share asks first through a dialog. After the positive button the chooser may start from
		// background work, so it is polled for, and diy0.jpg must then exist.
		Phone.click(diy, "分享");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.waitFor(() -> shadowOf(diy).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(diy).getNextStartedActivity().getAction());
		assertTrue(cached("diy0.jpg").exists());

		Media.path = cached("picked.jpg").getPath();
		// The picked file must exist at the path Media returns before the pick result is
		// delivered.
		Files.write(cached("picked.jpg").toPath(), StubServer.picture("/kx/picked.jpg"));
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Phone.click(list, "本地图库");
		Intent pick = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The id in this URI is not used, because Media answers every query the same way.
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent picked = shadowOf(list).getNextStartedActivity();
		DIYdetailActivity file = Robolectric.buildActivity(DIYdetailActivity.class, picked).setup().get();
		ViewGroup fileTools = (ViewGroup) Phone.field(file, "irbelow");
		assertEquals(5, fileTools.getChildCount());
		fileTools.getChildAt(4).performClick();
		Intent crop = shadowOf(file).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// A crop result that carries a "data" bitmap replaces the picture on show with that very
		// bitmap.
		shadowOf(file).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertEquals(cropped, shown(imageOf(file)));
		shadowOf(file).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cached("crop.jpg"))));
		fileTools.getChildAt(0).performClick();
		// After a second crop result that carries only EXTRA_OUTPUT, the rotation still gives
		// width 30, which is the cropped bitmap's height.
		assertEquals(cropped.getHeight(), shown(imageOf(file)).getWidth());

		Media.path = null;
		Phone.click(list, "本地图库");
		pick = shadowOf(list).getNextStartedActivity();
		// Leftover started intents are cleared so that the null check below sees only what this
		// empty-cursor pick starts.
		shadowOf(list).clearNextStartedActivities();
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		// With no row in the cursor, the list is expected to start no editor.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	static ImageView imageOf(DIYdetailActivity diy) {
		// Reads the editor's imageView field through Phone.field.
		return (ImageView) Phone.field(diy, "imageView");
	}
}
