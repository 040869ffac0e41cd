/*
 * Drives the radio screen under Robolectric through its own controls and checks what a user would
 * see: background images, button drawables, dialogs, toasts, started activities, and the shadowed
 * media player, wallpaper and audio services. Each test starts a fresh screen with launch, which
 * registers the loopback stream with the media player shadow before building the activity. Work
 * that the screen hands to threads or timers is waited out by idleUntil, which alternates sleeping
 * with running the main looper. The song-title tests act out the hidden WebView's side with
 * answer, calling its clients and replying to its prompt by hand.
 */
package desi.hiphop.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.ads.AdView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HipHopPlayerTest {
	static final String STATION = "http://127.0.0.1:8000";

	/** Starts the screen with STATION_NAME at a loopback stream ten minutes long. */
	static HipHopPlayer launch() {
		// The shadow media player must know a data source's media info before it plays it. Here
		// 600000 ms is the ten-minute duration, and 0 is the preparation delay, so preparing
		// completes at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STATION), new MediaInfo(600000, 0));
		// setup() takes the activity through create, start, resume and visible, so its views and
		// listeners exist before a test touches them.
		HipHopPlayer activity = Robolectric.buildActivity(HipHopPlayer.class).setup().get();
		// Assigned only after setup returns, so it governs what the screen does later: the
		// played-page URL checked in answer and the data source checked after playing.
		activity.STATION_NAME = STATION;
		return activity;
	}

	static int background(HipHopPlayer activity) {
		// getCreatedFromResId reports the drawable resource the background was built from, so
		// tests compare R.drawable ids rather than images.
		return shadowOf(activity.findViewById(R.id.frmBase).getBackground())
				.getCreatedFromResId();
	}

	static void touch(HipHopPlayer activity, int id) {
		// Dispatches only an ACTION_DOWN at (0,0) with no matching up event, so no click
		// completes; the views tapped this way have to react to the touch itself.
		activity.findViewById(id).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** Runs the main looper until done holds, while the app's threads and timers work. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms, about ten seconds. The sleep lets other threads progress,
		// and idle then runs whatever they posted to the main looper.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition still does not hold after the last round, instead of
		// returning quietly.
		assertTrue(done.getAsBoolean());
	}

	static MediaPlayer player(HipHopPlayer activity) throws Exception {
		// player is private, so it is read by reflection; renaming that field breaks every test
		// that calls this helper.
		Field field = HipHopPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		return (MediaPlayer) field.get(activity);
	}

	/** Markup of a played page, laid out as the scrape reads it, naming title as the song. */
	static String page(String title) {
		// page("Second Artist - Two") gives "<td>Song Title", 39 spaces, the title, 12 spaces,
		// then "Current Song</td>". The expected toasts depend on these exact widths.
		return "<td>Song Title" + " ".repeat(39) + title + " ".repeat(12) + "Current Song</td>";
	}

	/**
	 * Plays the hidden WebView's part: the page finishes, the app's first poll finds no answer
	 * yet, then the page's markup comes back through the "HTMLOUT" prompt.
	 */
	static void answer(HipHopPlayer activity, String markup) throws InterruptedException {
		WebView web = activity.findViewById(R.id.WebView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(STATION + "/played.html", url);
		// The shadow WebView never calls its client itself, so the test reports the page as
		// finished.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// Gives the app's background work time to make the first poll, which still has no answer.
		Thread.sleep(300);
		// The WebView is driven from the main thread only, so the script waits for its looper.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		// The script hands the page's markup to prompt with the message HTMLOUT, and that is how
		// it reaches onJsPrompt below.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:prompt('HTMLOUT'"));
		// The markup travels as the prompt's default value. The result receiver does nothing
		// because nothing waits on it.
		shadowOf(web).getWebChromeClient().onJsPrompt(web, url, "HTMLOUT", markup,
				new JsPromptResult(result -> { }));
	}

	static void idleUntilToast(String text) throws InterruptedException {
		// Only the latest toast is compared, so each call needs text that differs from the toast
		// before it. The title tests use a different title each time.
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the title image, answers with markup and waits for the toast. */
	static void showTitle(HipHopPlayer activity, String markup, String toast)
			throws InterruptedException {
		touch(activity, R.id.imgViewShowTitle);
		answer(activity, markup);
		idleUntilToast(toast);
	}

	static int image(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startShowsSavedBackgroundAndAdBanner() {
		// commit writes synchronously, before launch reads the value. Index 3 gives hiphopper4,
		// the fourth background in the order hiphopper, 2, 3, 4, so the saved index counts from
		// zero.
		RuntimeEnvironment.getApplication()
				.getSharedPreferences("CountryWallpapers", 0).edit()
				.putInt("imageId", 3).commit();
		HipHopPlayer activity = launch();
		assertEquals(R.drawable.hiphopper4, background(activity));
		LinearLayout ad = activity.findViewById(R.id.layoutAd);
		assertTrue(ad.getChildAt(0) instanceof AdView);
	}

	@Test
	public void playStopsAndPlaysAgainButNotOffline() throws Exception {
		HipHopPlayer activity = launch();
		MediaPlayer player = player(activity);
		ImageButton play = activity.findViewById(R.id.ImgBtnPlayPause);

		// The first tap switches to the pause drawable at once and shows the Buffering.. dialog.
		// Playing only begins after preparation, which the Station Found! toast marks.
		play.performClick();
		assertEquals(R.drawable.buttonpause, image(play));
		ShadowProgressDialog buffering = Shadow.extract(ShadowDialog.getLatestDialog());
		assertEquals("Buffering..", buffering.getMessage().toString());
		idleUntilToast("Station Found!");
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(STATION), shadowOf(player).getDataSource());

		// A tap while playing stops the stream synchronously, with no waiting.
		play.performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.buttonplay, image(play));

		// Playing again is asynchronous, so the test waits on isPlaying.
		play.performClick();
		idleUntil(player::isPlaying);
		assertEquals(R.drawable.buttonpause, image(play));

		play.performClick();
		// The first tap stops playback and the network is then removed, so the next tap meets no
		// connection. That gives an alert, and playback does not resume.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No Internet Connection Found!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(player.isPlaying());
	}

	@Test
	public void aPlayThatFailsIsReportedAndTheNextTapPlays() throws Exception {
		HipHopPlayer activity = launch();
		MediaPlayer player = player(activity);
		// EMULATE makes calls made in the wrong player state fail as on a device instead of
		// passing silently, so the error state set below has effect.
		shadowOf(player).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		ImageButton play = activity.findViewById(R.id.ImgBtnPlayPause);
		play.performClick();
		idleUntil(player::isPlaying);

		// A stream error leaves the player in its error state, where prepare fails.
		shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		play.performClick();
		Dialog buffering = ShadowDialog.getLatestDialog();
		// The failed attempt closes the buffering dialog, and only then are the play drawable and
		// the alert checked.
		idleUntil(() -> !buffering.isShowing());
		assertEquals(R.drawable.buttonplay, image(play));
		assertEquals("Station Not Found!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// After the failure, a further tap has to bring the player back to playing.
		play.performClick();
		idleUntil(player::isPlaying);
	}

	@Test
	public void volumeBarSetsMusicStreamVolume() {
		HipHopPlayer activity = launch();
		AudioManager audio = activity.getSystemService(AudioManager.class);
		SeekBar volume = activity.findViewById(R.id.SeekBarVol);
		// The bar's maximum equals the music stream's maximum, so progress maps one to one onto
		// volume: progress 2 gives volume 2.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
		volume.setProgress(2);
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void nextStepsThroughBackgroundsWrapsAndIsRemembered() {
		HipHopPlayer activity = launch();
		assertEquals(R.drawable.hiphopper, background(activity));
		// The order starts from hiphopper and has no hiphopper6. After hiphopper7 it wraps to
		// hiphopper, so seven taps cover five steps, the wrap and one more.
		int[] next = { R.drawable.hiphopper2, R.drawable.hiphopper3, R.drawable.hiphopper4,
				R.drawable.hiphopper5, R.drawable.hiphopper7, R.drawable.hiphopper,
				R.drawable.hiphopper2 };
		for (int expected : next) {
			touch(activity, R.id.imgViewNext);
			assertEquals(expected, background(activity));
		}
		// A new launch in the same test shows hiphopper2, the last one chosen, so the choice
		// outlives the activity.
		assertEquals(R.drawable.hiphopper2, background(launch()));
	}

	@Test
	public void wallpaperIsSetToTheBackgroundOnScreen() {
		HipHopPlayer activity = launch();
		touch(activity, R.id.imgViewNext);
		// The wallpaper follows the background on screen after one Next, hiphopper2, not the
		// initial one.
		touch(activity, R.id.imgWallpaper);
		WallpaperManager wallpapers = WallpaperManager.getInstance(activity);
		assertTrue(wallpapers.hasResourceWallpaper(R.drawable.hiphopper2));
		assertFalse(wallpapers.hasResourceWallpaper(R.drawable.hiphopper));
		assertEquals("Your Phone Wallpaper has been Changed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backReleasesThePlayerAndCloses() throws Exception {
		HipHopPlayer activity = launch();
		MediaPlayer player = player(activity);
		// A lone key-down of Back is enough to release the player to END and finish the screen.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(activity.isFinishing());

		ActivityController<HipHopPlayer> rotated = Robolectric.buildActivity(HipHopPlayer.class)
				.setup();
		// The player is read before recreate, which replaces the activity. Its reaching END shows
		// that it is released when the activity is destroyed, as well as on Back.
		player = player(rotated.get());
		rotated.recreate();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void titleTapsToastEachOwnPagesTitle() throws Exception {
		HipHopPlayer activity = launch();
		// The markup's &amp; comes back as & in the toast.
		showTitle(activity, page("First Artist - One &amp; Two"), "First Artist - One & Two");
		showTitle(activity, page("Second Artist - Two"), "Second Artist - Two");
		// Markup without the song layout yields the network-problem toast instead of a title.
		showTitle(activity, "<html><body>Not Found</body></html>",
				"There is some problem with your Network connection.");
	}

	@Test
	public void infoTapOpensTheArtistsArticle() throws Exception {
		HipHopPlayer activity = launch();
		showTitle(activity, page("First Artist - One"), "First Artist - One");
		touch(activity, R.id.imginfo);
		// The info tap fetches the played page again. The intent carries this newer title, not the
		// one toasted before.
		answer(activity, page("Some Artist - Song"));
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoWebview.class.getName(), intent.getComponent().getClassName());
		assertEquals("Some Artist - Song", intent.getStringExtra("SongTitle"));

		InfoWebview info = Robolectric.buildActivity(InfoWebview.class, intent).setup().get();
		WebView web = info.findViewById(R.id.webviewInfo);
		// The article is named from the part before " - " with spaces made underscores: "Some
		// Artist - Song" gives /wiki/Some_Artist.
		assertEquals("http://en.wikipedia.org/wiki/Some_Artist", shadowOf(web).getLastLoadedUrl());
		LinearLayout ad = info.findViewById(R.id.infolayoutad);
		assertTrue(ad.getChildAt(0) instanceof AdView);
	}
}
