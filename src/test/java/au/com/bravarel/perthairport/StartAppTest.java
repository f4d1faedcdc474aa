package au.com.bravarel.perthairport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import preferences.AuthPrefs;

/**
 * The start command (README: mvn -q test -Dtest=StartAppTest). With the stand-in servers started
 * and the base-URL settings pointed at them (StandInServers), it seeds the Firebase stand-in,
 * creates App and then MainActivity from the launcher intent, runs the main looper until the first
 * screen is up, prints the texts on it and writes target/screen.png. Play services are reported available by
 * ShadowGoogleApiAvailability (robolectric.properties). In the full test run it checks the first
 * start: the user is signed in and the terms are shown.
 *
 * The picture is drawn from the laid-out views (their colour backgrounds and texts), because
 * Robolectric's native graphics cannot load its system fonts on Arm Linux here (SDK 35).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

	@BeforeClass
	public static void seedFirebase() throws IOException {
		// The stand-in servers are started, and the settings pointed at them, by StandInServers.
		FirebaseDatabase.seed(new File("stubs/data/firebase-seed.json"));
	}

	@Test
	public void firstStartSignsInAndShowsTheTerms() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The manifest's launcher entry must be MainActivity, so the app starts as the launcher
		// would start it.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs the activity to resumed and visible. The clients' answers still need the
		// looper runs that follow.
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

		// The asserts come after the printout and the picture, so a failed start still leaves its
		// texts and target/screen.png.
		assertTrue(screen instanceof TermsAndConditionsFragment);
		assertEquals(View.GONE, activity.findViewById(R.id.bottom_nav).getVisibility());
		String uid = AuthPrefs.getUserId();
		assertTrue(AuthPrefs.isSignedIn());
		// The uid kept in AuthPrefs and the signed-in Firebase user must agree.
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
	static Fragment runUntilScreen(MainActivity activity) throws InterruptedException {
		// This is a wall-clock deadline. Each pass sleeps at least 50 ms, so there are at most
		// about 600 passes, and the looper clock moves up to 60 s.
		long deadline = System.currentTimeMillis() + 30000;
		Fragment screen = null;
		while (screen == null && System.currentTimeMillis() < deadline) {
			runLooper();
			screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		}
		// After the screen appears, 20 more passes run: about 1 s of real time and 2 s of looper
		// time.
		for (int i = 0; i < 20; i++) {
			runLooper();
		}
		return screen;
	}

	static void runLooper() throws InterruptedException {
		// The real sleep gives background threads time to post their answers. idleFor then runs
		// those and anything due within the next 100 ms of looper time.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void collectTexts(View view, List<String> texts) {
		// isShown is false if this view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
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
		// Set before the first AWT use, since a toolkit that has already started ignores it.
		System.setProperty("java.awt.headless", "true");
		// This needs a laid-out root, because a width or height of 0 makes BufferedImage throw
		// IllegalArgumentException.
		BufferedImage image = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		paint(root, graphics, image.getWidth());
		graphics.dispose();
		// target may not exist yet when the test runs alone.
		png.getParentFile().mkdirs();
		ImageIO.write(image, "png", png);
	}

	/**
	 * Colour backgrounds, then texts from their views' top left, wrapped at the screen's edge
	 * (Robolectric's plain graphics measure texts narrower than they are); children over parents.
	 */
	private static void paint(View view, Graphics2D graphics, int screenWidth) {
		// A view at alpha 0, such as the faded loading plane, is left out along with its children.
		// Partial view alpha is not applied.
		if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
			return;
		}
		int[] at = new int[2];
		// Window coordinates, so nesting needs no offsets to be added up.
		view.getLocationInWindow(at);
		if (view.getBackground() instanceof ColorDrawable) {
			// true keeps the colour's own alpha, so translucent backgrounds blend over what is
			// already drawn.
			graphics.setColor(new Color(((ColorDrawable)view.getBackground()).getColor(), true));
			graphics.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
		}
		if (view instanceof TextView && ((TextView)view).getText().length() > 0) {
			TextView text = (TextView)view;
			graphics.setColor(new Color(text.getCurrentTextColor(), true));
			graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(text.getTextSize())));
			FontMetrics metrics = graphics.getFontMetrics();
			int left = at[0] + text.getPaddingLeft();
			// This is at least 1, so a view at or past the screen's edge still gets a positive
			// width.
			int width = Math.max(1, screenWidth - left);
			// drawString takes the baseline, so the ascent is added to the padded top.
			int y = at[1] + text.getPaddingTop() + metrics.getAscent();
			String line = "";
			// Splitting on whitespace runs turns the text's line breaks into single spaces.
			for (String word : text.getText().toString().split("\\s+")) {
				// A line always takes its first word, so a word wider than the width sits alone
				// and runs past the edge.
				if (!line.isEmpty() && metrics.stringWidth(line + " " + word) > width) {
					graphics.drawString(line, left, y);
					y += metrics.getHeight();
					line = word;
				} else {
					line = line.isEmpty() ? word : line + " " + word;
				}
			}
			graphics.drawString(line, left, y);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); i++) {
				paint(group.getChildAt(i), graphics, screenWidth);
			}
		}
	}

	public static Object readValue(String path) {
		// A one-element array, because the anonymous listener can only write through an
		// effectively final reference.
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
		// idle() runs only tasks already due without moving the clock. The result is null if no
		// answer has run by then, or the read was cancelled.
		shadowOf(Looper.getMainLooper()).idle();
		return value[0];
	}
}
