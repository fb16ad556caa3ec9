package com.brirorio.shivaay.activities;

import static org.junit.Assert.*;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SmokeTmpTest {
  @Test
  public void starts() {
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    View v = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    System.out.println("VIEW " + v.getClass() + " " + v.getWidth() + "x" + v.getHeight());
    v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
  }
}
