/*
 * Methods an item provides to be drawn at a given position with a smoke_top_y, plus its height,
 * smoke-top flag and time stamp.
 */
package com.brirorio.shivaay.animated;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface ItemRenderable {

	public float getHeight();
	public float getPosition();
	public boolean isSmokeTop();
	public boolean renderAtPosition(Canvas canvas, Paint paint, float position, float smoke_top_y);
	public void smokeTop();
	public long getTimeStamp();
	public void stampTime(long time);
}
