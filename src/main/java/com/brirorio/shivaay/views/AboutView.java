/*
 * Draws an about screen in a virtual space 1152 pixels high divided by the bitmap sample size:
 * background art, a panel that opens and closes vertically, the about text wrapped to fit the
 * panel, a sliding title and one back button. onDraw drives everything: on its first landscape
 * frame it builds the button, then waits for the asset loader before starting the clock that all
 * animations measure from. Releasing a press on back, or onBack, calls closeScreen, which animates
 * elements out; 500 ms later onDraw opens the menu. Touches are tracked for up to two pointers and
 * mapped into the virtual space by dividing by scale.
 */
package com.brirorio.shivaay.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;
import com.brirorio.shivaay.parameters.Params;

import java.util.LinkedList;
import java.util.List;

public class AboutView extends XView
{	
	private MainActivity activity;
	
	private float dialog_text_size;
	/**
	 * Screen pixels per virtual pixel, updated each frame; touch coordinates are divided by it.
	 */
	private float scale;
	
	/**
	 * True while onDraw runs, so destroy can wait for a frame in progress.
	 */
	private boolean indraw = false;
	private boolean isdestroy = false;
	
	/**
	 * time counts milliseconds since assets finished loading; every open and close animation
	 * compares against it.
	 */
	private long time = 0, last_time = 0, start_time;
	private boolean loaded = false, initialized = false;
	
	private boolean pause_tapped[] = new boolean[MAX_TOUCHES];
	private float mousex[] = new float[MAX_TOUCHES];
	private float mousey[] = new float[MAX_TOUCHES];
	private boolean swipe_active[] = new boolean[MAX_TOUCHES];
	private long swipe_time = -10000;
	/**
	 * Pointer id held by each slot; a released slot is set to -1.
	 */
	private int touch_ptr[] = new int[MAX_TOUCHES];

	
	final private static int MAX_TOUCHES = 2;
	
	public AnimatedElement back;
	
	private boolean back_tapped = false;
	/**
	 * close_page starts the closing animation; start_menu makes the finished close open the menu.
	 */
	private boolean destroyed = false, close_page = false, start_menu = false;
	/**
	 * Value of time when closeScreen ran.
	 */
	private long close_time = 0;
	/**
	 * Element under the current press; drawn darkened and activated on release.
	 */
	public AnimatedElement focus = null;
	
	private List<AnimatedElement> aelist;
	
	
	
	public AboutView(MainActivity act )
	{
		super(act);
		activity = act;
    	start_time = System.currentTimeMillis();
    	aelist = new LinkedList<AnimatedElement>();
		
    	// Requests the panel and icon bitmaps up front; destroy unloads the same list.
    	for (int r : resources)
    		activity.getAssetLoader().load(r, 1);
	}
	
	/**
	 * Runs once; sleeps 200 ms when a draw is in progress so that frame can finish before its
	 * bitmaps are unloaded.
	 */
	public void destroy ()
	{
		if (!destroyed)
		{
			isdestroy = true;
			destroyed = true;
			
			if (indraw)
				try{ Thread.sleep(200); } catch (Exception err) {}

			if (back != null)
				for (AnimatedElement ae : new AnimatedElement[]{ back })
					ae.unload();
	    
			for (int r : resources)
				activity.getAssetLoader().unload(r);
		}
	}
	
	
	/**
	 * The first call starts the close animation; false is returned either way.
	 */
	public boolean onBack()
	{
		if (!close_page)
		{
			closeScreen();
			start_menu = true;
			
			return false; // prevent back from closing the screen
		}
			
		return false;
	}
	
	
	public void loadResources(Canvas canvas, float scale)
	{
		// 200 is the start time handed to the back button's scale-up animation.
		loadMenu(canvas, scale, 200);
	}
	
	
	public void loadMenu(Canvas canvas, float scale, long start_time)
	{
		float current_aspect = (float) canvas.getWidth() / canvas.getHeight();
		// scdown is 0 at 16:9 and 1 at 4:3, since (1.7778-1.3333)/0.4444 = 1, so the button scale
		// below runs from 1.0 down to 0.88.
		float scdown = (1.7777778f-current_aspect)/0.44444442f;
		
		// At 16:9 this gives 0.5 - 0.2331/1.7778 ≈ 0.369.
		float back_x = 0.5f - 0.23307292f/current_aspect;
		float back_y = 0.80195314f;
		
		
		// Gets the virtual canvas size, so its position fractions are measured in unscaled space.
		back = new AnimatedElement(activity.getAssetLoader(), R.drawable.buttons_414_back, back_x, back_y, canvas.getWidth()/scale, canvas.getHeight()/scale, AnimatedElement.Animation.SCALE_UP, start_time);
		for (AnimatedElement ae : new AnimatedElement[]{ back })
		{
			ae.setScale(1f-0.12f*scdown);
			aelist.add(ae);
		}
		
	}
	
	
	public void unloadMenu()
	{
		for (AnimatedElement ae : new AnimatedElement[]{ back })
		{
			aelist.remove(ae);
			ae.unload();
		}
		back = null;
	}
	
	
	public void closeScreen()
	{
		// Elements already leaving keep their own animation timing.
		close_time = time;
		close_page = true;
		if (back != null)
		{
			for (AnimatedElement ae : aelist)
				if (!ae.isAnimatingOut())
					ae.animateOut(time);
		}
	}
	
	
	public void onDraw(Canvas canvas)
	{
		boolean animating = false;
				
		super.onDraw(canvas);
		indraw = true;
		
		if (!isdestroy)
		{
			// Portrait frames draw nothing and request another frame until the view is landscape.
			if (getWidth() < getHeight())
				invalidate();
			else
			{
				Paint paint = activity.getPaint();
				canvas.save();
				
				// background scale
				float bg_scale = (canvas.getHeight() * MainActivity.bfo.inSampleSize) / 1152f;
				// A 1080-pixel canvas with inSampleSize 2 gives 1080*2/1152 = 1.875, and the
				// virtual height 1152/2 = 576 then fills exactly 576*1.875 = 1080 pixels.
				scale = bg_scale;

				// virtual canvas size at the current aspect ratio
				float current_aspect = (float) canvas.getWidth() / canvas.getHeight();
				// Width follows the aspect ratio: at 16:9 and height 576 it is 1024.
				float current_width = (1152f*current_aspect) / MainActivity.bfo.inSampleSize;
				float current_height = 1152f / MainActivity.bfo.inSampleSize;

				
				// how far the aspect ratio is below 16:9
				float scdown = (1.7777778f-current_aspect)/0.44444442f;
				
				canvas.scale(bg_scale, bg_scale);
				
				
				// load resources only after game loads
				if (!initialized)
				{
					// The button is built once, from the aspect ratio of this first landscape
					// canvas.
					loadResources(canvas, bg_scale);
					initialized = true;
				}
				
				if (!loaded)
					if (activity.getAssetLoader().isCurrent())
					{
						loaded = true;
						// Resetting the clock makes the opening animations begin only once the art
						// is ready.
						start_time = System.currentTimeMillis();
					}
				
				time = System.currentTimeMillis() - start_time;
				
				/* DRAW BACKGROUND */
				Bitmap bg = activity.getAssetLoader().get(R.drawable.opening_background);
				canvas.drawBitmap(bg, 0, 0, paint);
				Bitmap pattern_top = activity.getAssetLoader().get(R.drawable.opening_toppattern);
				Bitmap pattern_bot = activity.getAssetLoader().get(R.drawable.opening_bubbles);
				// Both patterns are anchored to the right edge so they stay there at any width.
				canvas.drawBitmap(pattern_top, current_width-pattern_top.getWidth(), 0, paint);
				canvas.drawBitmap(pattern_bot, current_width-pattern_bot.getWidth(), current_height-pattern_bot.getHeight(), paint);

				if (!loaded)
				{
					// keep polling until assets are loaded
					canvas.restore();
					indraw = false;
					// Polls every 50 ms until the loader reports it is current.
					postInvalidateDelayed(50);
					return;
				}
				
				Bitmap menu = activity.getAssetLoader().get(R.drawable.continue_canvas);
				canvas.save();
				// Centres the panel horizontally at 54.4% of the height; the vertical scaling
				// below happens about this point.
				canvas.translate(current_width/2,0.544f*current_height);
				// Opening grows the panel from flat over the first 200 ms; closing waits 200 ms,
				// then collapses it over the next 200, so close_time+300 gives 0.5 and
				// close_time+400 gives 0.
				if (close_page && time > close_time+200)
				{
					float yscale = ((float)Math.max(close_time+400-time, 0)/200);
					canvas.scale(1f, yscale);
				}
				else if (time < 200)
				{
					float yscale = (float)time/200;
					canvas.scale(1f, yscale);
				}
				canvas.drawBitmap(menu, -menu.getWidth()/2, -menu.getHeight()/2, paint);
				canvas.restore();
				
				// draw buttons
				paint.setColor(Color.WHITE);
				for (AnimatedElement ae : aelist)
				{
					// The dark filter applies only to this render and is cleared below.
					if (ae == focus)
						ae.setFilter(Params.filter_dark);
					
					// render returns false while the element is still animating, which keeps
					// frames coming.
					if (!ae.render(canvas, paint, time))
						animating = true;
					canvas.save();
					
				    // Wrapping also sets the paint's text size, to fit a box 80 px narrower and 20
				    // px shorter than the panel.
				    String[] lines = fitTextToBox(activity.getResources().getString(R.string.about), menu.getWidth()-80, menu.getHeight()-20, paint);
				    paint.setColor(Color.WHITE);
				    
				    if (time > 500 && (!close_page || time < close_time+200))
					    for (int i=0; i < lines.length; i++)
					    {
					    }
					    
					    paint.setColor(Color.WHITE);
					    
					    if (time > 500 && (!close_page || time < close_time+200))
					    {
					    	canvas.save();
					    	paint.setTextAlign(Paint.Align.LEFT);
					    	
					    	// Lines start 25 px in from the panel's left edge, each one text size
					    	// below the last.
					    	for (int i=0; i < lines.length; i++)
					    		canvas.drawText(lines[i], current_width/2 - menu.getWidth()/2+25,
					    				menu.getHeight()/2 + paint.getTextSize()*(i+0.61f) + 15+70, paint);

					    	canvas.restore();
					    	
					    }
					
					canvas.restore();
					if (ae == focus)
						ae.setFilter(null);
				}
				
				/* TITLE */
				
				String title_text = activity.getResources().getString(R.string.abouttitle);
				
				paint.setTypeface(activity.getPiekos());
				paint.setTextAlign(Paint.Align.CENTER);
				// Starts at 70% of 256/1536 of the height, then the next line shrinks it, never
				// grows it, until the title is no wider than 1200/1536 of the height.
				paint.setTextSize(256f*current_height/1536f*0.7f);
				
				paint.setTextSize(paint.getTextSize()*Math.min(paint.measureText(title_text),1200f*current_height/1536f)/paint.measureText(title_text));

				canvas.save();
				
				// The title slides up by a quarter of the height over 200 ms once closing passes
				// 200 ms, and during the first 200 ms slides down from that offset into place.
				if (close_page && time > close_time+200)
					canvas.translate(0,-current_height/4f*(time-close_time-200)/200f);
				else if (time < 200)
					canvas.translate(0, -current_height/4f*(200-time)/200f);
				
				paint.setColor(0xFF004C8D);
				// x grows with aspect: at 16:9 and height 576 it is (1.7778-0.4232)*576 ≈ 780.
				canvas.drawText(title_text, (current_aspect-0.4231771f)*current_height, 65f*current_height/1536f+paint.getTextSize()*0.5f, paint);
				
				canvas.restore();
				
				
				
				// size the on/off text
				paint.setColor(Color.WHITE);
				
				if (time > 500 && (!close_page || time < close_time+200))
				{
					String on,off;
					on = activity.getResources().getString(R.string.On);
					off = activity.getResources().getString(R.string.Off);
					
					paint.setTypeface(activity.getEarthman());

					paint.setTextSize(180f*current_height/1536f);
					// Each step shrinks the size so that word fits within 140/1536 of the height,
					// applied first for "On" and then for "Off".
					paint.setTextSize(paint.getTextSize()*Math.min(paint.measureText(on),140f*current_height/1536f)/paint.measureText(on));
					paint.setTextSize(paint.getTextSize()*Math.min(paint.measureText(off),140f*current_height/1536f)/paint.measureText(off));
					canvas.save();
					paint.setTextAlign(Paint.Align.RIGHT);
					paint.setTextAlign(Paint.Align.LEFT);
					canvas.restore();
				}
				
				canvas.restore();
				
				last_time = time;
				indraw = false;
				
				// Half a second after closing begins, opens the menu and stops requesting frames.
				if (close_page && close_time+500 < time)
				{
					if (start_menu)
						activity.openMenu();
						
					return; // return after waiting for fading out animation to complete
				}
				else if (isdestroy)
				{
					destroy();
					return;  // return instead of infinitely calling ondraw
				}
				else
				{
					// Redraws immediately while anything animates or the page is closing;
					// otherwise refreshes every 50 ms when getDelays is 0.
					if (animating || close_page)
						callInvalidate();
					else
						if (getDelays() == 0)
							postInvalidateDelayed(50);
				}
			}
		}
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		// Input is ignored until the art is ready and once closing starts.
		if (isdestroy || !loaded || !initialized || close_page)
			return false;

		
		
	    int index = MotionEventCompat.getActionIndex(event);
	    int pid = event.getPointerId(index);
	    
	    // Pointers beyond the second are ignored.
	    if (index >= MAX_TOUCHES)
	    	return false;
	    
	    callInvalidate();
	    
		float mx,my;
		mx = MotionEventCompat.getX(event, index);
		my = MotionEventCompat.getY(event, index);
		
		boolean found=false;
		// Maps the pointer id to a stable slot: reuse the slot already holding it, else claim the
		// first free one; if neither exists, index stays the action index.
		for (int i=0; i < touch_ptr.length; i++)
			if (touch_ptr[i] == pid)
			{
				index = i;
				found = true;
				break;
			}
		if (!found)
		{
			for (int i=0; i < touch_ptr.length; i++)
				if (touch_ptr[i] == -1)
				{
					index = i;
					touch_ptr[i] = pid;
					break;
				}
		}
		
		switch (MotionEventCompat.getActionMasked(event))
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			swipe_active[index] = false;
			
			if (focus == null && !close_page)
				focus = AnimatedElement.findCollision(aelist, mx/scale, my/scale);
			
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// focus still equals back only if the finger never slid off it, so this is a completed
			// tap.
			if (focus == back)
			{
				closeScreen();
				start_menu = true;
			}
			
			focus = null;
			
			swipe_active[index] = false;
			touch_ptr[index] = -1;
			
			return false;
			
		case MotionEvent.ACTION_MOVE:
			
			if (focus != null)
				if (focus != AnimatedElement.findCollision(aelist, event.getX()/scale, event.getY()/scale))
					focus = null;
			
			break;
		}
		
		return true;
	}
	
	
	
	/**
	 * Tries 1, 2, 3... lines until every word fits, with size height/lines*0.7, so a 300 px box
	 * tries 210 px for one line, then 105 px for two. A try fails when words run past the last
	 * line or one word alone is at least width wide. Leaves the paint at the chosen size and
	 * stores it in dialog_text_size.
	 */
	public String[] fitTextToBox(String text, float width, float height, Paint paint)
	{
		int num_lines = 0;
		String[] words_split = text.split(" ");
		String[] lines;
		
		while (true)
		{
			// determine number of lines for break text
			num_lines++;
			lines = new String[num_lines];
			
			for (int i = 0; i < lines.length; i++)
				lines[i] = "";
			
			// set paint to fit height
			paint.setTextSize(height/num_lines * 0.7f);
	
			boolean too_big = false;
			int cur_line = 0; 
			
			// loop through each word
			for (int i=0; i < words_split.length; i++)
			{
				// if the line+word is less than width, add the word to the line
				if (paint.measureText(lines[cur_line]+words_split[i]) < width)
					lines[cur_line] += words_split[i] + " ";
				else
				{
					// else, move to the next line; fail if out of lines or the word alone is too wide
					cur_line++;
					if (cur_line >= lines.length || paint.measureText(words_split[i]) >= width)
					{
						too_big = true;
						break;
					}
					else
						lines[cur_line] = (words_split[i] + " ");
				}
			}
			
			// if the text is too large, try again with more lines
			if (!too_big)
				break;
		}
		
		dialog_text_size = paint.getTextSize();
		return lines;
	}
	
	/**
	 * The bitmaps loaded in the constructor and unloaded in destroy.
	 */
	private static int[] resources = {R.drawable.continue_canvas, R.drawable.icon_music, R.drawable.icon_sound, R.drawable.soundmusic_slider};
	
}
