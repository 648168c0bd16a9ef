/*
 * Runs the app once under Robolectric with native graphics and prints what it shows. It sets the
 * clock to wall time, builds ActivityMain, and prints the action bar title, every drawer row's
 * texts and the visible texts in the content frame. It then draws the window's decor view into a
 * bitmap and writes it as a PNG to target/start.png. printTexts walks the view tree depth first
 * and skips every subtree that is not visible.
 */
package com.cysanex.getajob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): starts GetAJob and ActivityMain as the manifest declares them, with the
 * job sites stand-in running behind the proxy settings, prints what the screen shows and saves a
 * screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Robolectric's clock starts at a fixed value; copying the wall time makes any dates on
		// screen show the present.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		ShadowLooper.idleMainLooper();

		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		StringBuilder drawer = new StringBuilder();
		for (int i = 0; i < activity.leftDrawerListView.getCount(); i++) {
			// Rows are built straight from the adapter with no view to reuse, so rows outside the
			// laid-out list are printed too.
			printTexts(activity.leftDrawerListView.getAdapter().getView(i, null, activity.leftDrawerListView), drawer);
		}
		System.out.println("Drawer:" + drawer);
		StringBuilder screen = new StringBuilder();
		printTexts(activity.findViewById(R.id.content_frame_layout), screen);
		System.out.println("Screen:" + screen);

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; with native graphics, draw produces
		// real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void printTexts(View view, StringBuilder sb) {
		// A view that is GONE or INVISIBLE hides its children as well, so the whole subtree is
		// skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too, so their labels are printed; empty texts add nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
