package jp.quarotia.divinglog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would (README: mvn -q test -Dtest=Start), follows the activities it
 * starts, prints each screen's visible texts and writes a screenshot of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (File dir : RuntimeEnvironment.getApplication().getExternalFilesDirs(null)) {
			ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		Intent intent = launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int i = 0; intent != null && i < 5; i++) {
			Activity activity = start(intent);
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + activity.getClass().getSimpleName());
			printTexts(root);
			File png = new File(dir, i + "_" + activity.getClass().getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				screenshot(root).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   screenshot: " + png.getPath());
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static Bitmap screenshot(View root) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}
}
