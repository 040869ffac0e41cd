package desi.hiphop.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HipHopPlayerTest {

	static HipHopPlayer launch() {
		return Robolectric.buildActivity(HipHopPlayer.class).setup().get();
	}

	static int background(HipHopPlayer activity) {
		return shadowOf(activity.findViewById(R.id.frmBase).getBackground())
				.getCreatedFromResId();
	}

	@Test
	public void startShowsSavedBackgroundAndAdBanner() {
		RuntimeEnvironment.getApplication()
				.getSharedPreferences("CountryWallpapers", 0).edit()
				.putInt("imageId", 3).commit();
		HipHopPlayer activity = launch();
		assertEquals(R.drawable.hiphopper4, background(activity));
		LinearLayout ad = activity.findViewById(R.id.layoutAd);
		assertTrue(ad.getChildAt(0) instanceof AdView);
	}
}
