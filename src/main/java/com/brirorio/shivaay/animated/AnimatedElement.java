/*
 * A sprite positioned by fractions of its parent's size and animated relative to a start time. The
 * bitmap is either held directly or fetched from an AssetLoader by resource id on each render, and
 * rendering skips the frame while the asset is missing. render and renderAt call execRender, which
 * saves the canvas and moves the origin to the element's centre. execRender then applies the scale
 * and the current animation's transform and reports whether the animation ended. drawTime draws
 * the bitmap centred on that origin before the caller restores the canvas. animateOut makes the
 * elapsed time count down instead of up.
 */
package com.brirorio.shivaay.animated;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.graphics.AssetLoader;

import java.util.List;

public class AnimatedElement {
	
	public static enum Animation {
		NONE, STAMP, WIGGLE, FLY_LEFT, FLY_RIGHT, FLY_TOP, FLY_BOTTOM, BOUNCE, FADE, SCALE_UP}
	
	/**
	 * STAMP runs in three phases: it shrinks to STAMP_SMALL over 150, grows to STAMP_LARGE over
	 * 300 and returns to 1 over 150, for a total of 600.
	 */
	public static final long STAMP_LARGE_TIME = 300;
	public static final long STAMP_SMALL_TIME = 150;
	public static final long STAMP_BACK_TIME = 150;
	public static final float STAMP_LARGE = 2f;
	public static final float STAMP_SMALL = 0.5f;
	public static final long WIGGLE_TIME = 600;
	public static final int WIGGLE_DEGREE = 30;
	public static final long FLY_TIME = 200;
	/**
	 * Chosen so that half a bounce period gives the full bounce height: 350*350*GRAVITY ≈ 0.03 =
	 * BOUNCE_DIST.
	 */
	public static final float GRAVITY = 2.4489796e-07f;
	public static final float BOUNCE_DIST = 0.03f;
	public static final long BOUNCE_TIME = 700;
	public static final long FADE_TIME = 200;
	public static final long SCALE_TIME = 200;
	
	/**
	 * While true, every elapsed-time formula becomes FLY_TIME + animate_time - time, so the time
	 * runs backward.
	 */
	private boolean fly_out = false;
	private float scale_factor = 1;
	/**
	 * x and y are fractions of the parent (0.5 is the centre), multiplied by parent_width and
	 * parent_height when drawing.
	 */
	protected float x,y,parent_width,parent_height;
	private long animate_time;
	/**
	 * Makes the SCALE_UP blink sound play once per animation; animate and animateOut re-arm it.
	 */
	private boolean blink_sound = true;
	private Animation animation;
	private Bitmap bmp;
	private AssetLoader assetloader;
	private int alresource;
	private ColorMatrixColorFilter filter;

	public AnimatedElement(float dest_x, float dest_y, float _parent_width,
			float _parent_height, Animation type, long delay)
	{
		x = dest_x;
		y = dest_y;
		parent_width = _parent_width;
		parent_height = _parent_height;
		animation = type;
		animate_time = delay;
	}
	
	public AnimatedElement(AssetLoader loader, int resource, float dest_x, float dest_y, float _parent_width,
			float _parent_height, Animation type, long delay)
	{
		x = dest_x;
		y = dest_y;
		parent_width = _parent_width;
		parent_height = _parent_height;
		animation = type;
		animate_time = delay;
		assetloader = loader;
		if(resource != -1) assetloader.load(resource, 1); //-1 means there is no resource to load
		alresource = resource;
	}
	
	public AnimatedElement(Bitmap bitmap, float dest_x, float dest_y, float _parent_width,
			float _parent_height, Animation type, long delay)
	{
		x = dest_x;
		y = dest_y;
		parent_width = _parent_width;
		parent_height = _parent_height;
		animation = type;
		animate_time = delay;
		bmp = bitmap;
	}
	
	/**
	 * The copy keeps the bitmap reference, position, parent size, animation and start time, but
	 * not the loader, resource, filter, scale or fly-out state. For a loader-backed element bmp
	 * may still be null before the first isLoaded or render.
	 */
	public AnimatedElement clone() {
		return new AnimatedElement(bmp, x, y, parent_width, parent_height, animation, animate_time);
	}
	
	/**
	 * Example: with animate_time 1000 and time 1150 the result is 150. After animateOut at 1000,
	 * time 1050 gives 200 + 1000 - 1050 = 150, and the value keeps falling.
	 */
	public long getElapsed(long time) {
		return fly_out ? FLY_TIME + animate_time - time : time - animate_time;
	}
	
	public Animation getAnimation() {
		return animation;
	}
	
	/**
	 * Only for elements built with an AssetLoader; it also refreshes bmp with whatever the loader
	 * currently holds.
	 */
	public boolean isLoaded() {
		bmp = assetloader.get(alresource);
		return bmp != null;
	}
	
	/**
	 * A clone shares this element's Bitmap, so recycling it through either element affects both.
	 */
	public void unload() {
		if(assetloader != null)
			assetloader.unload(alresource);
		else if(bmp != null)
			bmp.recycle();
	}
	
	public boolean inRange(float rx, float ry) {
		// Converts the touch point from pixels to fractions and compares it with half the bitmap
		// size, ignoring scale_factor. Example: with a width of 1000, x of 0.5 and a 100-pixel
		// bitmap, rx must lie strictly between 450 and 550.
		return !fly_out && bmp != null && Math.abs(x - rx/parent_width) < getWidth()/parent_width/2 && Math.abs(y - ry/parent_height) < getHeight()/parent_height/2;
	}
	
	/**
	 * Measured in fraction units without aspect correction, so a horizontal and a vertical step of
	 * the same pixel length count differently on a non-square parent.
	 */
	public float getDistance(float rx, float ry) {
		return (float)Math.sqrt(Math.pow(x - rx/parent_width, 2) + Math.pow(y - ry/parent_height, 2));
	}
	
	public int getWidth() {
		return bmp.getWidth();
	}
	
	public int getHeight() {
		return bmp.getHeight();
	}
	
	public void setX(float dest_x) {
		x = dest_x;
	}
	
	public void setY(float dest_y) {
		y = dest_y;
	}
	
	/**
	 * Mirrors the horizontal offset from execRender. Example for FLY_LEFT with a width of 1000, x
	 * of 0.5 and a 100-pixel bitmap: t=0 gives 500 - 550 = -50, fully off the left edge; t=100
	 * gives 225; t>=200 gives 500.
	 */
	public float getX(long time) {
		long t = fly_out ? FLY_TIME + animate_time - time : time - animate_time;
		if(t < FLY_TIME) { 
			if(animation == Animation.FLY_LEFT) 
				return x*parent_width - (x*parent_width + getWidth()/2)*
				(FLY_TIME - t)/FLY_TIME;
			if(animation == Animation.FLY_RIGHT) 
				return x*parent_width + ((1-x)*parent_width + getWidth()/2)*
				(FLY_TIME - t)/FLY_TIME;
		}
		return x*parent_width;
	}
	
	public float getY(long time) {
		long t = fly_out ? FLY_TIME + animate_time - time : time - animate_time;
		if(t < FLY_TIME) {
			if(animation == Animation.FLY_TOP)
				return y*parent_height - (y*parent_height + getHeight()/2)*
				(FLY_TIME - t)/FLY_TIME;
			if(animation == Animation.FLY_BOTTOM)
				return y*parent_height + ((1-y)*parent_height + getHeight()/2)*
				(FLY_TIME - t)/FLY_TIME;
		}		
		return y*parent_height;
	}
	
	public boolean isAnimatingOut() {
		return fly_out;
	}
	
	/**
	 * Sets the start time to now and flips the direction of time, so the fly curves play backward
	 * toward their off-screen start.
	 */
	public void animateOut(long time) {
		blink_sound  = true;
		animate_time = time;
		fly_out = true;
	}
	
	public void animateOut(Animation type, long time)
	{
		animate(type, time);
		// The order matters: animate clears fly_out, so calling it second would cancel the
		// fly-out.
		animateOut(time);
	}
	
	public void animate(Animation type, long time)
	{
		fly_out = false;
		animation = type;
		animate_time = time;
		blink_sound = true;
	}
	
	public void setPNG(int resource)
	{
		if(resource != -1) {
			assetloader.unload(alresource);
			assetloader.load(resource, 1);
			alresource = resource;
		}
	}
	
	public void setPNG(Bitmap png)
	{
		bmp = png;
	}

	public void setFilter(ColorMatrixColorFilter cmcf) { filter = cmcf; }
	public ColorMatrixColorFilter getFilter() { return filter; }
	
	public boolean renderAt(Canvas canvas, Paint paint, long time, float translate_x, float translate_y, float scale_x, float scale_y, float rotation)
	{
		// This early return comes before execRender calls save(), so no restore is owed.
		if(assetloader != null) {
			bmp = assetloader.get(alresource);
			if(bmp == null) return false;
		}
		boolean done = execRender(canvas, paint, time);

        // The extra transforms are applied on top of the animation transform, around the element's
        // centre, and restore() undoes both.
        canvas.translate(translate_x, translate_y);
        canvas.scale(scale_x, scale_y);
        canvas.rotate(rotation);
		if(filter != null) {
            paint.setColorFilter(filter);
            drawTime(canvas, paint, time);
            paint.setColorFilter(null);
        }
		else
			drawTime(canvas, paint, time);
		canvas.restore();
		
		if(animation == Animation.FADE)
			paint.setAlpha(255);
        
		return done;
	}
	
	/**
	 * Among the non-null elements whose bounds contain the point, returns the one whose centre is
	 * nearest. It returns null for an empty list or no hit, and on equal distances the earlier
	 * element wins.
	 */
	public static AnimatedElement findCollision(List<AnimatedElement> aelist, float rx, float ry) {
		float dist = Float.MAX_VALUE;
		AnimatedElement closest = null;
		for(AnimatedElement ae : aelist) {
			if(ae!=null && ae.inRange(rx, ry)) {
				float aedist = ae.getDistance(rx, ry);
				if(aedist < dist) {
					closest = ae; 
					dist = aedist;
				}
			}
		}
		return closest;
	}
	
	public void setScale(float f) {
		scale_factor = f;
	}
	
	public float getScale() {
		return scale_factor;
	}
	
	public boolean render(Canvas canvas, Paint paint, long time)
	{
		// The blink sound is tied to SCALE_UP, fires on the first frame with positive elapsed
		// time, and depends on MainActivity.current_activity being set.
		if(animation == Animation.SCALE_UP) {
			long t = fly_out ? SCALE_TIME + animate_time - time : time - animate_time;
			if(t > 0) {
				if(blink_sound) {
					MainActivity.current_activity.getSounds().playEffect(R.raw.blink);
					blink_sound = false;
				}
			}
		}
		if(assetloader != null) {
			bmp = assetloader.get(alresource);
			if(bmp == null) return false;
		}
		boolean done = execRender(canvas, paint, time);

		if(filter != null) {
			paint.setColorFilter(filter);
			drawTime(canvas, paint, time);
			paint.setColorFilter(null);
        }
		else 
			drawTime(canvas, paint, time);
		canvas.restore();
		
		if(animation == Animation.FADE)
			paint.setAlpha(255);
		
		return done;
	}
	
	/**
	 * Saves the canvas, leaving the matching restore to the caller. Every animation type uses
	 * FLY_TIME in its time formula here, and the result reports whether the current animation has
	 * passed its end.
	 */
	private boolean execRender(Canvas canvas, Paint paint, long time) {
        long t = fly_out ? FLY_TIME + animate_time - time : time - animate_time;
		boolean isdone = false;
		
		canvas.save();
		canvas.translate(x*parent_width, y*parent_height);
		canvas.scale(scale_factor, scale_factor);
		switch (animation) {
		case FLY_LEFT:
			if(t < FLY_TIME) {
				canvas.translate(-(x*parent_width + getWidth()/2)*
						(FLY_TIME - t)/FLY_TIME, 0);
			}
			else if( t>=0 ) isdone = true;
			break;
		case FLY_RIGHT:
			if( t < FLY_TIME) {
				canvas.translate(((1-x)*parent_width + getWidth()/2)*
						(FLY_TIME - t)/FLY_TIME, 0);
			}
			else if( t>=0 ) isdone = true;
			break;
		case FLY_TOP:
			if(t < FLY_TIME)
				canvas.translate(0, -(y*parent_height + getHeight()/2)*
						(FLY_TIME - t)/FLY_TIME);
			else if( t>=0 ) isdone = true;
			break;
		case FLY_BOTTOM:
			if(t < FLY_TIME)
				canvas.translate(0, ((1-y)*parent_height + getHeight()/2)*
						(FLY_TIME - t)/FLY_TIME);
			else if( t>=0 ) isdone = true;
			break;
		case WIGGLE:
			if(t < WIGGLE_TIME && t >= 0) {
				// integer triangle wave used as the rotation angle, repeating every 2*WIGGLE_DEGREE
				// steps, so it swings twice between +15 and -15 degrees. Examples: t=0 rotates 0
				// degrees, t=75 rotates 15, t=225 rotates -15, t=300 rotates 0.
				long triangle_height = 4*WIGGLE_DEGREE*t/WIGGLE_TIME;
				long part_height = Math.abs((triangle_height+WIGGLE_DEGREE/2)%(2*WIGGLE_DEGREE)-WIGGLE_DEGREE);
				canvas.rotate(WIGGLE_DEGREE/2 - part_height);
			}
			else if( t>=0 ) isdone = true;
			break;
		case STAMP:
			if(t < 0) {
				// don't draw
				canvas.scale(0, 0);
			}
			else {
				float scale = 1;
				if(t < STAMP_SMALL_TIME) {
					// Example: t=75 gives 0.75, t=300 gives 0.5 + 1.5*150/300 = 1.25, t=525 gives
					// 2 - 75/150 = 1.5, and from t=600 the stamp is done.
					scale = 1 - (1 - STAMP_SMALL)*t/STAMP_SMALL_TIME;
				} else if(t < STAMP_LARGE_TIME + STAMP_SMALL_TIME) {
					scale = STAMP_SMALL + (STAMP_LARGE - STAMP_SMALL)
							*(t - STAMP_SMALL_TIME)/STAMP_LARGE_TIME;
				} else if (t < STAMP_LARGE_TIME + STAMP_SMALL_TIME + STAMP_BACK_TIME) {
					scale = STAMP_LARGE - (STAMP_LARGE - 1)
							*(t - STAMP_LARGE_TIME - STAMP_SMALL_TIME)/STAMP_BACK_TIME;
				} else isdone = true;
				canvas.scale(scale, scale);
			}
			break;
		case BOUNCE:
			if(t < 0)
				break;
			else {
				// The bounce repeats every BOUNCE_TIME and never reports done. The offset is 0 at
				// t=0, falls to -0.03*parent_width at t=350 and returns to 0 at t=700; it is
				// scaled by the width even for the vertical move.
				long t_cir = (t%BOUNCE_TIME);
				t_cir = Math.abs(t_cir - BOUNCE_TIME/2);
				canvas.translate(0, (-BOUNCE_DIST + t_cir*t_cir*GRAVITY)*parent_width);
			}
			break;
		case FADE:
			if(t < 0)
			{
				canvas.scale(0, 0);
			}
			else if(t < FADE_TIME) {
				// Long arithmetic: t=100 gives 255*100/200 = 127.
				paint.setAlpha(Math.min(255, (int) (255 * t / FADE_TIME)));
			}
			else isdone = true;
			break;
		case SCALE_UP:
			if(t < 0)
			{
				canvas.scale(0, 0);
			}
			else if(t < SCALE_TIME) {
				// Only the height grows, for example to a factor of 0.25 at t=50.
				canvas.scale(1, Math.min(1, t / (float)SCALE_TIME));
			}
			else isdone = true;
			break;
		case NONE:
			// NONE hides the element until its start time, then reports done at once.
			if(t < 0) {
				canvas.scale(0, 0);
				break;
			}
			
			isdone = true;
			break;
		}
		return isdone;
	}
	
	/**
	 * Override point for subclasses that draw differently over time; the default ignores the time.
	 */
	protected void drawTime(Canvas canvas, Paint paint, long time) {
		draw(canvas, paint);
	}
	
	protected void draw(Canvas canvas, Paint paint) {
		// Draws centred on the origin, which execRender has already moved to the element's
		// position.
		canvas.drawBitmap(bmp, -bmp.getWidth()/2, -bmp.getHeight()/2, paint);
	}
}
