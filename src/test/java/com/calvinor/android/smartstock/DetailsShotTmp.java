package com.calvinor.android.smartstock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calvinor.android.smartstock.activity.ChartActivity;
import com.calvinor.android.smartstock.activity.GlobalPositionDetailsActivity;
import com.calvinor.android.smartstock.activity.PositionDetailsActivity;
import com.calvinor.android.smartstock.model.PositionV2;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class DetailsShotTmp {
	static void shot(Activity a, String name) throws Exception {
		for (int i = 0; i < 60; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(30); }
		View v = a.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 400, 1400);
		Bitmap b = Bitmap.createBitmap(400, 1400, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("/tmp/details-shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
	}
	@Test
	public void shots() throws Exception {
		StandInServer.start();
		shot(Robolectric.buildActivity(PositionDetailsActivity.class, new Intent().putExtra("symbol", "SHA:600036").putExtra("name", "招商银行")).setup().get(), "details");
		shot(Robolectric.buildActivity(GlobalPositionDetailsActivity.class, new Intent().putExtra("position", new PositionV2("INDEXDJX:.DJI", "道琼斯"))).setup().get(), "global");
		shot(Robolectric.buildActivity(ChartActivity.class, new Intent().putExtra("symbol", "SHA:600036").putExtra("name", "招商银行")).setup().get(), "chart");
	}
}
