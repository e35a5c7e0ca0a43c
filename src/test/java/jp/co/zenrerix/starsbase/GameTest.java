package jp.co.zenrerix.starsbase;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Starts the game as Android does, and plays the host's part in each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected StarsMainActivity activity;
	private final PrintStream stderr = System.err;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(StarsMainActivity.class).setup().get();
	}

	@After
	public void restoreStderr() {
		System.setErr(stderr);
	}

	/** Waits for what UtilImpl.runOnUiThread hands over from its own thread, then runs it. */
	protected static void runPosted() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 300 && main.isIdle(); i++) {
			Thread.sleep(10);
		}
		main.idle();
	}

	/** For a call that must post nothing: gives a post the time to arrive, then runs the queue. */
	protected static void runAnyPosted() throws InterruptedException {
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls a private static method of UtilImpl, as the game's C++ side does through JNI. */
	protected static void callPrivate(String name, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method method = UtilImpl.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		method.invoke(null, (Object[]) args);
	}

	protected Intent nextStarted() throws InterruptedException {
		runPosted();
		return shadowOf(activity).getNextStartedActivity();
	}

	protected void install(String... packageNames) {
		for (String packageName : packageNames) {
			PackageInfo info = new PackageInfo();
			info.packageName = packageName;
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
	}

	protected ByteArrayOutputStream captureStderr() {
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		return captured;
	}

	protected File writeFile(String name, String content) throws Exception {
		File file = new File(activity.getCacheDir(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	protected static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
