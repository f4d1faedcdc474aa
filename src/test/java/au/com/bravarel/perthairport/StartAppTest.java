package au.com.bravarel.perthairport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.airport.FirebaseHelper;

import au.com.bravarel.perthairport.controller.TermsAndConditionsFragment;
import au.com.perthairport.perthairport.R;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import preferences.AuthPrefs;

import stubs.server.StubServers;

/**
 * The start command (README: mvn -q test -Dtest=StartAppTest). It starts the stand-in servers,
 * seeds the Firebase stand-in, points the base-URL settings at the servers, creates App and then
 * MainActivity from the launcher intent, runs the main looper until the first screen is up, prints
 * the texts on it and writes target/screen.png. Play services are reported available by
 * ShadowGoogleApiAvailability (robolectric.properties). In the full test run it checks the first
 * start: the user is signed in and the terms are shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

	@BeforeClass
	public static void startServers() throws IOException {
		// Runs before Robolectric creates App, whose clients read the settings.
		StubServers.startAll();
		FirebaseDatabase.seed(new File("stubs/data/firebase-seed.json"));
	}

	@AfterClass
	public static void stopServers() {
		StubServers.stopAll();
	}

	@Test
	public void firstStartSignsInAndShowsTheTerms() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		Fragment screen = runUntilScreen(activity);
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		System.out.println("Screen: " + (screen == null ? "none" : screen.getTag()));
		for (String text : texts) {
			System.out.println("  " + text);
		}
		File png = new File("target/screen.png");
		writeScreen(root, png);
		System.out.println("Wrote " + png.getPath());

		assertTrue(screen instanceof TermsAndConditionsFragment);
		assertEquals(View.GONE, activity.findViewById(R.id.bottom_nav).getVisibility());
		String uid = AuthPrefs.getUserId();
		assertTrue(AuthPrefs.isSignedIn());
		assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
		Map<?, ?> user = (Map<?, ?>)readValue("users/" + uid);
		assertEquals(App.getInstance().getVersionTag(), user.get("version"));
		assertNotNull(user.get("last_auth"));
	}

	/**
	 * The clients answer on background threads; the main looper is run (and its clock moved on)
	 * until the first screen is in the container, then a little longer for its own loads and the
	 * fade of the loading plane.
	 */
	private static Fragment runUntilScreen(MainActivity activity) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		Fragment screen = null;
		while (screen == null && System.currentTimeMillis() < deadline) {
			runLooper();
			screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		}
		for (int i = 0; i < 20; i++) {
			runLooper();
		}
		return screen;
	}

	private static void runLooper() throws InterruptedException {
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView)view).getText().length() > 0) {
			texts.add(((TextView)view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	private static void writeScreen(View root, File png) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static Object readValue(String path) {
		Object[] value = new Object[1];
		FirebaseHelper.getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				value[0] = snapshot.getValue();
			}

			@Override
			public void onCancelled(DatabaseError error) {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return value[0];
	}
}
