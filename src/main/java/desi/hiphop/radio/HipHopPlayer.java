/*
 * Plays one network audio stream and fetches the current song title for it from the same station.
 * A play tap prepares the shared MediaPlayer on a worker thread, and its listeners either start
 * playback or reset it. The title fetch loads the station's played.html in a WebView and pulls the
 * page's HTML out through an intercepted JavaScript prompt into receivedResponse and htmlResponse.
 * A Timer then polls those fields every two seconds on the main thread through mHandler. The count
 * index picks the background, is saved in preferences for the next launch, and is what the
 * wallpaper button applies.
 */
package desi.hiphop.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Single-screen player for one stream. The background image, the saved background and the
 * wallpaper all share the count field.
 */
public class HipHopPlayer extends Activity {

	/**
	 * The one player for the screen's whole life; reset returns it to idle so the next play can
	 * set the data source again, and it is released on back and in onDestroy.
	 */
	private MediaPlayer player = new MediaPlayer();

	private ImageView imgViewShowTitle;
	private ImageView imgViewNext;
	private ImageButton btnPlay;
	private ImageView infoImage;

	private Handler mHandler;
	private ProgressDialog progressDialog;
	private AudioManager audioManager;
	private ImageView imgViewWallpaper;
	private WallpaperManager wallpaperManager;

	private ProgressDialog titleProgress;
	private Timer timer;
	/**
	 * Written by MyJavaScriptInterface.showHTML and read by the polling timer tasks;
	 * attachHtmlReader clears the flag before each fetch so a poll never reads an earlier page.
	 */
	private boolean receivedResponse = false;
	private String htmlResponse = null;

	private FrameLayout layoutBackground;

	/**
	 * Index into bgs, kept in the range 0 to bgs.length - 1 by the next-image handler's wrap,
	 * which is what makes the array reads in onCreate and the wallpaper handler stay in range.
	 */
	int count = 0;
	private int bgs[] = { R.drawable.hiphopper, R.drawable.hiphopper2,
			R.drawable.hiphopper3, R.drawable.hiphopper4,
			R.drawable.hiphopper5, R.drawable.hiphopper7 };

	/**
	 * Base URL both for the audio stream and for the played.html page the title fetches load.
	 */
	String STATION_NAME = "http://203.0.113.10:80";
	String PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
	String SHARED_PREFERENCE_NAME = "CountryWallpapers";

	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainscreen);

		layoutBackground = findViewById(R.id.frmBase);

		btnPlay = findViewById(R.id.ImgBtnPlayPause);

		imgViewShowTitle = findViewById(R.id.imgViewShowTitle);
		imgViewNext = findViewById(R.id.imgViewNext);
		infoImage = findViewById(R.id.imginfo);
		imgViewWallpaper = findViewById(R.id.imgWallpaper);
		// Ad setup is wrapped so a failure here only logs and the rest of the screen still gets
		// built.
		try {
			AdView adView = new AdView(this, AdSize.BANNER, PUBLISHER_ID);
			LinearLayout layout = findViewById(R.id.layoutAd);
			layout.addView(adView);
			AdRequest request = new AdRequest();
			adView.loadAd(request);

		} catch (Exception e) {
			System.out.println("just catch and move fwd...");
		}

		SharedPreferences bgstore = getSharedPreferences(
				SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Defaults to 0 on first launch; any other value was written by the next-image handler, so
		// it indexes bgs directly.
		int storedbg = bgstore.getInt("imageId", 0);

		Log.e("onCreate count from store--> ", "" + count);

		layoutBackground.setBackgroundResource(bgs[storedbg]);
		count = storedbg;

		mHandler = new Handler();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The seek bar's maximum is the stream's own maximum, so its progress maps one to one onto
		// the music volume index.
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		// prepare the control and set the voulme
		SeekBar volControl = findViewById(R.id.SeekBarVol);
		volControl.setMax(maxVolume);
		volControl.setProgress(curVolume);

		volControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Flags 0 changes the volume without showing the system volume panel.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		});
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				player.start();
				// Posted through mHandler so the Toast and the dialog dismiss run on the main
				// thread.
				mHandler.post(new Runnable() {

					public void run() {
						Toast.makeText(HipHopPlayer.this, "Station Found!",
								Toast.LENGTH_SHORT).show();
						if (progressDialog != null)
							progressDialog.dismiss();

					}
				});

			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d("onError", String.valueOf(what) + "," + String.valueOf(extra));
				// Returning false makes MediaPlayer go on to call the completion listener, so an
				// error also resets the player and restores the play icon.
				return false;
			}
		});

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				Log.d("onCompletion", "Finished.");
				// reset, not stop: stop in the error state only raises another error.
				mp.reset();
				btnPlay.setImageResource(R.drawable.buttonplay);

			}
		});
		player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				Log.d("BufferUpdate", String.valueOf(percent));
			}
		});

		btnPlay.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Only one action per tap: a player that isn't playing is prepared and started,
				// and a playing one is stopped with the play icon put back.
				if (checkConnectivity()) {
					if (!player.isPlaying()) {
						btnPlay.setImageResource(R.drawable.buttonpause);

						// The last argument makes the buffering dialog cancelable, so the user can
						// dismiss it while the stream is still being prepared.
						progressDialog = ProgressDialog.show(HipHopPlayer.this,
								"", "Buffering..", true, true);
						// prepare() blocks until the stream answers, so it runs on this worker
						// thread rather than the main thread.
						new Thread(new Runnable() {
							public void run() {

								try {
									player.setDataSource(STATION_NAME);
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								// Only a throwing prepare() clears this; a data-source failure is
								// just logged, and the prepare() that follows then fails on its
								// own.
								boolean found = true;
								try {
									player.prepare();
								} catch (IllegalStateException e) {
									e.printStackTrace();
									found = false;
								} catch (IOException e) {
									e.printStackTrace();
									found = false;
								}

								progressDialog
										.setOnDismissListener(new OnDismissListener() {
											public void onDismiss(
													DialogInterface dialog) {
												// A successful prepare has already started the
												// player through onPrepared, so only a failed or
												// cancelled attempt reaches this reset.
												if (!player.isPlaying()) {
													player.reset();
													btnPlay.setImageResource(R.drawable.buttonplay);
												}
											}
										});
								// Dialog.dismiss may be called from any thread; the listener
								// above resets the player and the button.
								if (!found) {
									progressDialog.dismiss();
									showMessage("Station Not Found!", "");
								}
							}
						}).start();

					} else {
						player.stop();
						btnPlay.setImageResource(R.drawable.buttonplay);
					}

				} else {
					showMessage("No Internet Connection Found!", "");
				}
			}
		});
		// Fetches the current title and shows it as a toast, with a cancelable progress dialog
		// that the polling task closes.
		imgViewShowTitle.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (checkConnectivity()) {

					titleProgress = ProgressDialog.show(HipHopPlayer.this, "",
							"Fetching Song Title.", true, true);
					callWebView();
				} else {
					showMessage("No Internet Connection Found!", "");
				}

				return false;
			}
		});
		// Same fetch as the title button, but the result opens InfoWebview instead of a toast.
		infoImage.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (checkConnectivity()) {

					titleProgress = ProgressDialog.show(HipHopPlayer.this, "",
							"Finding Artist Information", true, true);
					titleInfoValue();
				} else {
					showMessage("No Internet Connection Found!",
							"Please try again with Active Connection.");
				}
				return false;
			}
		});

		imgViewNext.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// With six backgrounds, count goes 5 to 6, equals bgs.length and wraps to 0, so
				// the cycle is 0 through 5.
				count++;
				if (count == bgs.length)
					count = 0;
				Log.e("Clicked count", "" + count);
				layoutBackground.setBackgroundResource(bgs[count]);

				SharedPreferences bgstore = getSharedPreferences(
						SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = bgstore.edit();
				editor.putInt("imageId", count);
				// commit writes synchronously, so the next onCreate reads this index back.
				editor.commit();
				return false;
			}
		});
		imgViewWallpaper.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				wallpaperManager = WallpaperManager
						.getInstance(HipHopPlayer.this);
				// Asks for a wallpaper the size of the background layout plus 30 pixels of height,
				// then sets the image currently shown.
				wallpaperManager.suggestDesiredDimensions(
						layoutBackground.getWidth(),
						layoutBackground.getHeight() + 30);
				Log.e("COUNT FOR IMAGE", "" + count);
				try {
					wallpaperManager.setResource(bgs[count]);
					Toast.makeText(HipHopPlayer.this,
							"Your Phone Wallpaper has been Changed.",
							Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}
		});

	}

	/**
	 * Returns true only when an active network exists and is connected or connecting; a missing
	 * service or no active network gives false, and an exception gives false after an error
	 * dialog.
	 */
	private boolean checkConnectivity() {
		boolean isConnected = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return isConnected;
			} else {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni == null) {
					return isConnected;
				} else {
					if (ni.isConnectedOrConnecting()) {
						isConnected = true;
					}
				}
			}
		} catch (Exception ex) {
			showMessage("Error in checkConnectivity()", ex.toString());
		}
		return isConnected;
	}

	/**
	 * Posts through mHandler so worker threads can call it, which requires onCreate to have
	 * created mHandler first; an empty title or message is left unset, and OK only closes the
	 * dialog.
	 */
	private void showMessage(final String title, final String message) {
		try {
			mHandler.post(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							HipHopPlayer.this);
					AlertDialog popup = builder.create();
					if (!title.equalsIgnoreCase("")) {
						popup.setTitle(title);
					}
					if (!message.equalsIgnoreCase("")) {
						popup.setMessage(message);
					}
					popup.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					popup.show();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Every key is reported as handled by returning true, while only back stops and releases the
	 * player and closes the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			player.stop();
			player.release();
			finish();
		}
		return true;
	}

	protected void onDestroy() {
		super.onDestroy();
		player.release();
	}

	/**
	 * Never registered with the WebView; the chrome client in attachHtmlReader calls showHTML
	 * directly with the prompt's text.
	 */
	class MyJavaScriptInterface {

		public void showHTML(String html) {
			receivedResponse = true;
			htmlResponse = html;
			Log.e("HTML CONTENT", html);

		}
	}

	/**
	 * Only prompts whose message is HTMLOUT are taken: their default value holds the page HTML,
	 * and confirming the result ends the prompt without showing a dialog.
	 */
	private void attachHtmlReader(WebView browser) {
		receivedResponse = false;
		final MyJavaScriptInterface reader = new MyJavaScriptInterface();
		browser.setWebChromeClient(new WebChromeClient() {
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				if ("HTMLOUT".equals(message)) {
					reader.showHTML(defaultValue);
					result.confirm();
					return true;
				}
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
	}

	/**
	 * Loads played.html, injects script on page finish, then polls until showHTML has stored the
	 * HTML, shows the extracted title as a toast and cancels the timer.
	 */
	public void callWebView() {

		final WebView browser = findViewById(R.id.WebView);
		browser.getSettings().setJavaScriptEnabled(true);
		attachHtmlReader(browser);

		browser.setWebViewClient(new WebViewClient() {
			public void onPageFinished(final WebView view, final String url) {
				// WebView may only be driven from the main thread.
				mHandler.post(new Runnable() {
					public void run() {

						// The injected script calls prompt with the message HTMLOUT and the
						// document's inner HTML wrapped in head tags, which the chrome client from
						// attachHtmlReader catches.
						browser.loadUrl("javascript:prompt('HTMLOUT','<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
						timer = new Timer();
						TimerTask ttask = new TimerTask() {

							@Override
							public void run() {
								mHandler.post(new Runnable() {
									public void run() {
										String titleSong = "";
										if (receivedResponse) {
											titleProgress.dismiss();
											int start = htmlResponse
													.indexOf("Song Title");
											int end = htmlResponse
													.indexOf("Current Song");
											// The title runs from 49 characters after "Song Title"
											// to 12 before "Current Song", with "&amp;" turned
											// back into "&".
											if (start == -1 || end == -1)
												titleSong = "There is some problem with your Network connection.";
											else
												titleSong = htmlResponse
														.substring(
																(start + 49),
																(end - 12))
														.replaceAll("&amp;", "&");
											Toast.makeText(HipHopPlayer.this,
													titleSong, Toast.LENGTH_LONG)
													.show();
											timer.cancel();
										}
									}
								});
							}
						};
						// First check runs at once, then every 2000 ms; each tick posts to
						// mHandler so the dialog and Toast are touched only on the main thread.
						timer.schedule(ttask, 0, 2000);
					}
				});
			}
		});
		browser.loadUrl(STATION_NAME + "/played.html");
	}

	/**
	 * Same fetch and extraction as callWebView, but the title, or the network message when a
	 * marker is missing, is passed to InfoWebview as the SongTitle extra.
	 */
	public void titleInfoValue() {
		final WebView browser = findViewById(R.id.WebView);
		browser.getSettings().setJavaScriptEnabled(true);
		attachHtmlReader(browser);

		browser.setWebViewClient(new WebViewClient() {
			public void onPageFinished(final WebView view, final String url) {
				mHandler.post(new Runnable() {
					public void run() {

						browser.loadUrl("javascript:prompt('HTMLOUT','<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");

						timer = new Timer();
						TimerTask ttask = new TimerTask() {

							@Override
							public void run() {
								mHandler.post(new Runnable() {
									public void run() {
										String titleSong = "";
										if (receivedResponse) {
											titleProgress.dismiss();
											int start = htmlResponse
													.indexOf("Song Title");
											int end = htmlResponse
													.indexOf("Current Song");
											if (start == -1 || end == -1)
												titleSong = "There is some problem with your Network connection.";
											else
												titleSong = htmlResponse
														.substring(
																(start + 49),
																(end - 12))
														.replaceAll("&amp;", "&");
											Intent infoIntent = new Intent(
													HipHopPlayer.this,
													InfoWebview.class);
											infoIntent.putExtra("SongTitle",
													titleSong);
											startActivity(infoIntent);
											timer.cancel();
										}
									}
								});
							}
						};
						timer.schedule(ttask, 0, 2000);
					}
				});
			}
		});
		browser.loadUrl(STATION_NAME + "/played.html");
	}
}
