/*
 * Draws the game's main menu on a custom view and turns taps on its animated buttons into
 * navigation, a quit dialog, analytics events and a rewarded-video request. The constructor queues
 * bitmaps with the activity's asset loader. The first landscape onDraw builds the button elements
 * on a canvas scaled to a 1152-unit-high design space. Once the loader reports it is current, each
 * frame renders aelist against a clock measured from start_time. onTouchEvent picks a focused
 * element on press and acts on release; actions that leave the screen call closeScreen, and onDraw
 * opens the chosen screen 300 ms later.
 */
package com.brirorio.shivaay.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.net.Uri;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.widget.Toast;

import com.reliancegames.plugins.rga.RGAEvent;
import com.reliancegames.plugins.rga.RGAManager;
import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;
import com.brirorio.shivaay.animated.AnimatedElement.Animation;
import com.brirorio.shivaay.parameters.Params;

import java.util.LinkedList;
import java.util.List;

public class MenuView extends XView
{
	private MainActivity activity;



	/**
	 * Set at the start of onDraw and cleared only after a fully drawn loaded frame; destroy waits
	 * 200 ms while it is set.
	 */
	private boolean				indraw = false;
	private boolean				isdestroy = false;
	private long				start_time = 0;
	/**
	 * Milliseconds since start_time, refreshed each frame; every AnimatedElement is rendered and
	 * queried against this clock.
	 */
	private long 				time = 0;
	/**
	 * Canvas units per design unit. Touch coordinates are divided by it before hit tests, so it is
	 * only meaningful after the first landscape onDraw.
	 */
	private float 				scale;
	/**
	 * Clock value of the last completed frame, used as the start time of the quit dialog's
	 * animations so they begin when it opens.
	 */
	private long				last_time = 0;
	/**
	 * Becomes true once the asset loader is current; until then no elements are drawn and touches
	 * are ignored.
	 */
	private boolean					loaded = false;



	//Animated elements
	private AnimatedElement		play;
	private AnimatedElement		shop;
	private AnimatedElement		mission;
	private AnimatedElement		options;
	private AnimatedElement		gpgs;
	private AnimatedElement		quitcanv;
	private AnimatedElement		quityes;
	private AnimatedElement		quitno;
	private AnimatedElement		about;
	private AnimatedElement		facebook;
	private AnimatedElement		twitter;
	private AnimatedElement		youtube;





	/**
	 * Guards loadResources so the button elements are built once, on the first landscape draw.
	 */
	private boolean					initialized = false;





	private static final int MAX_TOUCHES = 2;
	private boolean[] 			pause_tapped = new boolean[MAX_TOUCHES];
	private float[]				mousex = new float[MAX_TOUCHES];
	private float[]				mousey = new float[MAX_TOUCHES];
	private boolean[]			swipe_active = new boolean[MAX_TOUCHES];
	private long 				swipe_time = -10000;
	/**
	 * Maps each of the two touch slots to the pointer id it tracks; a slot holding -1 is free and
	 * is claimed by the next unmatched pointer.
	 */
	private int[]				touch_ptr = new int[MAX_TOUCHES];
	private boolean			back_tapped = false;
	private boolean			destroyed = false;
	private boolean			already_shown;
	/**
	 * True until the flag for tutorial step 5 is stored; only the play button can then be pressed
	 * and it pulses.
	 */
	private boolean			is_first;
	/**
	 * True only when is_first is false and tutorial step 28 is not yet stored; only the shop
	 * button can then be pressed and it pulses.
	 */
	private boolean			is_second;
	private boolean				close_page = false;
	/**
	 * Clock value when closeScreen ran; onDraw opens the next screen once time passes it by 300
	 * ms.
	 */
	private long				close_time = 0;
	private boolean				start_level = false;
	public boolean				start_options = false;
	private boolean				start_shop = false;
	/**
	 * True while this view's quit dialog is open.
	 */
	public boolean		is_quit = false;
	private boolean 	start_mission = false;
	public boolean 	start_gpgs = false;
	public boolean 	start_about = false;


	private List<AnimatedElement> aelist;


	/**
	 * Bitmaps requested in the constructor and released in destroy; onDraw waits for the
	 * background and bubbles images before drawing anything else.
	 */
	private static int[]			resources =
		{
			R.drawable.opening_toppattern,
			R.drawable.menu_background,
			R.drawable.opening_bubbles

		};

	/**
	 * Count of queued redraw requests: the posting overrides raise it and invalidate lowers it, so
	 * the idle branch in onDraw posts a 50 ms poll only when none is pending.
	 */
	private int delays = 0;
	/**
	 * Element pressed by the current touch; it is drawn dark and acted on when the touch is
	 * released.
	 */
	private AnimatedElement focus = null;
	/**
	 * Once set by the quit dialog's confirm button, onBack returns true instead of toggling the
	 * dialog.
	 */
	public boolean		 perform_exit = false;


	public MenuView(MainActivity context, boolean _already_shown)
	{
		super(context);
		this.activity = context;

		// The clock is reset again when loading completes; this first value only covers frames
		// drawn before that.
		this.start_time = System.currentTimeMillis();
		if (_already_shown)
			this.start_time -= 1600;


		this.aelist = new LinkedList<AnimatedElement>();

		//Fetch resources
		for(int r : resources)
			this.activity.getAssetLoader().load(r, 1);

		this.already_shown = _already_shown;

		is_first = !this.activity.getSharedPref().getBoolean("tutorial_5", false);
		// Both flags are read once here, so tutorial state stored while this view is shown takes
		// effect only in a new MenuView.
		is_second = is_first ? false : !context.getSharedPref().getBoolean("tutorial_28",false);

	}

	public void destroy()
	{
		if(!this.destroyed)
		{
			this.isdestroy = true;
			// destroyed makes repeated calls do nothing; isdestroy stops onDraw and onTouchEvent
			// from using the elements.
			this.destroyed = true;

			if(this.indraw)
				try { Thread.sleep(200); } catch(Exception e) { }

			// play is null before loadResources and after unloadMenu; in either case there are no
			// menu elements to unload.
			if(this.play != null)
			{
				for(AnimatedElement ae : new AnimatedElement[] { this.play, this.shop, this.mission, this.options, this.gpgs, this.about, this.facebook, this.twitter, this.youtube })
				{
					ae.unload();
				}
			}

			//Unfetch resources
			for(int r : resources)
				this.activity.getAssetLoader().unload(r);

			
		}
	}

	/**
	 * Returns true only after the exit was confirmed; otherwise each back press opens or closes
	 * the quit dialog and reports it handled.
	 */
	public boolean onBack()
	{
		if(this.perform_exit)
			return true;
		else 
		{
			if (is_quit)
				unloadQuit();
			else 
				loadQuit();

			return false;
		}
		
	}

	public void loadResources(Canvas c, float scale)
	{

		// Horizontal design positions are divided by aspect so the social buttons keep their
		// spacing on wider screens.
		float aspect = (float)c.getWidth() / c.getHeight();

		this.facebook = new AnimatedElement(this.activity.getAssetLoader(), R.drawable.opening_button_fb, 			0.052083333f / aspect, 0.046875f, c.getWidth() / scale, c.getHeight() / scale, Animation.FLY_TOP, 1400);
		this.twitter = new AnimatedElement(this.activity.getAssetLoader(), R.drawable.opening_button_twitter, 		0.15559895f / aspect, 0.046875f, c.getWidth() / scale, c.getHeight() / scale, Animation.FLY_TOP, 1400);
		this.youtube = new AnimatedElement(this.activity.getAssetLoader(), R.drawable.opening_button_youtube, 		0.15559895f / aspect, 0.055338542f, c.getWidth() / scale, c.getHeight() / scale, Animation.FLY_TOP, 1400);
		// Of the three social elements only youtube joins aelist, the list that onDraw renders and
		// touches are tested against.
		this.aelist.add(this.youtube);
		// Menu buttons start 1600 ms into the clock, after the social buttons at 1400 ms.
		this.loadMenu(c,scale, 1600);

	}

	public void loadQuit(){
		System.out.println(" In loadQuit() 11111111111111111111111111111111 == "+is_quit);
		// Uses the view's own size and the scale from the last frame, since no canvas is available
		// outside onDraw.
		float aspect = (float)getWidth() / getHeight();
		System.out.println(" In loadQuit() !!!!!!!!!!!!!!!!!!!!!!!!!!!! == "+is_quit);
		try {
			this.quitcanv 	   = new AnimatedElement(this.activity.getAssetLoader(), R.drawable.continue_canvas, 					0.5f,0.5442708f, this.getWidth() / scale, this.getHeight() / scale, Animation.SCALE_UP, this.last_time);
			// The two buttons sit symmetrically about the centre, 0.19856771 design widths each
			// side, and start 200 ms after the canvas.
			this.quityes 	   = new AnimatedElement(this.activity.getAssetLoader(), R.drawable.button_414_ok, 		0.5f  -   0.19856771f / aspect ,0.74609375f, this.getWidth() / scale, this.getHeight() / scale,Animation.SCALE_UP, this.last_time + 200);
			this.quitno 	   = new AnimatedElement(this.activity.getAssetLoader(), R.drawable.button_414_continue_no, 		0.5f  +   0.19856771f / aspect ,0.74609375f, this.getWidth() / scale, this.getHeight() / scale,Animation.SCALE_UP, this.last_time + 200);
			System.out.println(" In loadQuit() @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ == "+is_quit);

			// Appended last so the dialog draws above the menu; onDraw dims the screen when its
			// loop reaches quitcanv.
			for (AnimatedElement ae : new AnimatedElement[] {this.quitcanv, this.quityes, this.quitno})
			this.aelist.add(ae);

			is_quit = true;
			System.out.println(" In loadQuit() ############################### == "+this.quitcanv);
			System.out.println(" In loadQuit() $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ == "+this.quityes);
			System.out.println(" In loadQuit() $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ == "+this.quitno);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Expects loadQuit to have built all three dialog elements first.
	 */
	public void unloadQuit(){

		for (AnimatedElement ae : new AnimatedElement[] {this.quitcanv, this.quityes, this.quitno}){
			ae.unload();
			this.aelist.remove(ae);
		}

		this.is_quit = false;
	}
	
	public void loadMenu(Canvas c, float scale, long load_time)
	{

		float aspect = (float)c.getWidth() / c.getHeight();
		System.out.println("x position:  "+ (-0.065104167f + (aspect-1.3333334f) / 2) / aspect);
		
		// Appearances are staggered from load_time: play first, mission 150 ms later, shop 300 ms
		// later, then options, about and gpgs 450 ms later; with 1600 that is 1600, 1750, 1900 and
		// 2050 ms.
		this.play 		   = new AnimatedElement(this.activity.getAssetLoader(), R.drawable.opening_button_play_notext, 		0.8f,0.9114583f, c.getWidth() / scale, c.getHeight() / scale,Animation.SCALE_UP, load_time);
		this.shop 		   = new AnimatedElement(this.activity.getAssetLoader(), R.drawable.opening_button_store, 			0.06f,0.9114583f, c.getWidth() / scale, c.getHeight() / scale,Animation.SCALE_UP, load_time + 300);
		this.mission		   = new AnimatedElement(this.activity.getAssetLoader(), R.drawable.opening_button_mission, 			0.16f,0.9114583f, c.getWidth() / scale, c.getHeight() / scale,Animation.SCALE_UP, load_time + 150);
		this.options 	   = new AnimatedElement(this.activity.getAssetLoader(), R.drawable.opening_button_options, 		0.26f,0.9114583f, c.getWidth() / scale, c.getHeight() / scale,Animation.SCALE_UP, load_time+450);
		this.about 	   = new AnimatedElement(this.activity.getAssetLoader(), R.drawable.about, 		0.36f,0.9114583f, c.getWidth() / scale, c.getHeight() / scale,Animation.SCALE_UP, load_time+450);
		
		this.gpgs 		   = new AnimatedElement(this.activity.getAssetLoader(), R.drawable.gpgs, 	    0.06f,0.7514583f, c.getWidth() / scale, c.getHeight() / scale,Animation.SCALE_UP, load_time+450);

		
		for(AnimatedElement ae : new AnimatedElement[] { this.play, this.shop, this.mission, this.options,  this.gpgs, this.about })
			this.aelist.add(ae);


	}
	public void unloadMenu()
	{
		for(AnimatedElement ae : new AnimatedElement[] { this.play, this.shop, this.mission,this.options, this.gpgs, this.about })
		{
			this.aelist.remove(ae);
			ae.unload();
		}
		// Clearing play also makes closeScreen and destroy skip the element lists.
		this.play = null;
		this.shop = null;
		this.mission = null;
		this.options = null;

		this.gpgs = null;
		this.about = null;
	}

	public void closeScreen()
	{
		this.close_time = this.time;
		this.close_page = true;
		
		if(this.play != null)
		{
			// Every element in aelist, quit dialog included, starts its exit animation at the
			// current clock.
			for(AnimatedElement ae : this.aelist)
				ae.animateOut(this.time);
		}
	}

	@Override public void onDraw(Canvas c)
	{
		super.onDraw(c);
		this.indraw = true;
		System.out.println("  In main menuuuuuu");
		if(!this.isdestroy)
		{
			// In portrait the frame is skipped and a redraw requested until the view is landscape.
			if(getWidth() < getHeight())
			{
				invalidate();
			}
			else
			{
				Paint p = this.activity.getPaint();

				c.save();

                // Maps the canvas to a design space 1152 units high divided by the decode sample
                // size. For a 720-pixel canvas with inSampleSize 1, scale is 0.625 and width and
                // height are in those design units.
                this.scale  = (float) c.getHeight() * MainActivity.bfo.inSampleSize / 1152.0f;
				float aspect = (float)c.getWidth() / c.getHeight();
                float width = 1152.0f * aspect / MainActivity.bfo.inSampleSize;
                float height = 1152.0f / MainActivity.bfo.inSampleSize;
				c.scale(this.scale, this.scale);

				if(!this.initialized)
				{
					//Load resources
					this.loadResources(c, this.scale);
					this.initialized = true;
				}

				if(!this.loaded)
					if(this.activity.getAssetLoader().isCurrent())
					{
						this.loaded = true;
						// Backdating the clock shortens the wait for the first animations: 1400 ms
						// for a repeat showing, so the menu buttons start 200 ms later and the
						// youtube button at once; otherwise 500 ms, so it waits 900 ms for youtube
						// and 1100 ms for play.
						this.start_time = System.currentTimeMillis();
						if (already_shown)
							this.start_time -= 1400;
						else
							this.start_time -= 500;
					}

				this.time = System.currentTimeMillis() - this.start_time;

				Bitmap bg = this.activity.getAssetLoader().get(R.drawable.menu_background);
				Bitmap bottombmp = this.activity.getAssetLoader().get(R.drawable.opening_bubbles);
				

				// Without both bitmaps nothing is drawn and the frame is retried after 50 ms.
				if(bg == null || bottombmp == null)
				{
					this.postInvalidateDelayed(50);

					return;
				}



				p.setColor(Color.BLACK);
				c.drawPaint(p);
				// The background is centred horizontally and the bubbles image is pinned to the
				// bottom-right corner of the design area.
				c.drawBitmap(bg, (width - bg.getWidth()) / 2, 0, p);
				c.drawBitmap(bottombmp, width - bottombmp.getWidth(), height - bottombmp.getHeight(), p);

				if(this.loaded)
				{

					p.setColor(Color.WHITE);



                    boolean animating = false;

					for(AnimatedElement ae : this.aelist)
					{
						if (is_quit && ae == this.quitcanv){
							System.out.println(" In loadQuit() 3333333333333333333333333333");
							p.setColor(Color.argb(128, 0, 0, 0));
							c.drawPaint(p);
							p.setColor(Color.WHITE);
						}

						// Pressed buttons, and during the tutorial every button but the highlighted one, are drawn dark
						if(ae == this.focus || (is_first && ae != this.play) || (is_second && ae != this.shop))
							ae.setFilter(Params.filter_dark);
						else if((is_first && (ae == this.play)) || is_second && (ae == this.shop))
						{
							// Highlighted tutorial button: dark base with a pulsing overlay
							if(ae != this.focus)
							{
								// The dark copy is drawn first so the pulsing normal copy drawn
								// below fades over it rather than over the background.
								ae.setFilter(Params.filter_dark);
								ae.render(c, p, this.time);
								ae.setFilter(null);
							}
							// A triangle wave with a one-second period: alpha is 255 at each whole
							// second, 0 at the half second, and 127 at 250 ms.
							p.setAlpha((int)(255 * Math.abs(500 - System.currentTimeMillis() % 1000)/500));

						}

                        // render returns false while an element is still animating, which keeps
                        // the immediate redraw loop running.
                        if(!ae.render(c, p, this.time))
                            animating = true;

						// The pulse alpha must not carry over into the next element.
						p.setAlpha(255);

						if(ae == this.youtube && this.youtube.getElapsed(this.time) > 0)
						{
							String btn_text = this.activity.getResources().getString(R.string.free_coins);
							p.setTypeface(this.activity.getPiekos());
							p.setTextAlign(Align.CENTER);
							p.setTextSize(this.youtube.getHeight() * 0.8f);
							// The text starts at 0.8 of the button height and is shrunk so its
							// width is at most 0.7 of the button width; the ratio never exceeds 1,
							// so short labels are not enlarged.
							p.setTextSize(p.getTextSize() * Math.min(p.measureText(btn_text), this.youtube.getWidth() * 0.7f) / p.measureText(btn_text));
							c.save();
							c.translate(this.youtube.getX(this.time), this.youtube.getY(this.time));
							// The label unfolds vertically over the button's first 200 ms,
							// matching its appearance.
							c.scale(1, Math.min(1, this.youtube.getElapsed(this.time) / 200.0f));
							// Offsetting the baseline by 0.28 of the text size centres the glyphs
							// roughly on the button's centre.
							c.drawText(btn_text, 0, p.getTextSize() * 0.28f, p);
							c.restore();
						}



						if(ae == this.focus)
							ae.setFilter(null);

					}

					if (is_quit && this.activity.getAssetLoader().isCurrent())
					{
						try {

							System.out.println(" In loadQuit() 444444444444444444444444444444");
							p.setColor(Color.WHITE);
							String quit = this.activity.getResources().getString(R.string.quit_game);
							p.setTypeface(this.activity.getPiekos());
							p.setTextAlign(Align.CENTER);
							// Both dialog lines are sized from the play button's height, so this
							// block relies on the menu being loaded.
							p.setTextSize(this.play.getHeight() * 0.6f);
							p.setTextSize(p.getTextSize() * Math.min(p.measureText(quit), this.quitcanv.getWidth() * 0.7f) / p.measureText(quit));
							c.save();
							c.translate(this.quitcanv.getX(this.time), this.quitcanv.getY(this.time));
							c.scale(1, Math.min(1, this.quitcanv.getElapsed(this.time) / (float) AnimatedElement.SCALE_TIME));
							// The title sits 0.2 of the canvas height above its centre and the
							// subtitle 0.1 below, both unfolding over SCALE_TIME.
							c.drawText(quit, 0, 	p.getTextSize() * 0.28f - this.quitcanv.getHeight() * 0.2f, p);

							
								String sub = this.activity.getResources().getString(R.string.are_you_sure);
								p.setTypeface(this.activity.getPiekos());
								p.setTextAlign(Align.CENTER);
								p.setTextSize(this.play.getHeight() * 0.4f);
								p.setTextSize(p.getTextSize() * Math.min(p.measureText(sub), this.quitcanv.getWidth() * 0.7f) / p.measureText(sub));
								c.drawText(sub, 0, 	p.getTextSize() * 0.28f + this.quitcanv.getHeight() * 0.1f, p);
							

							c.restore();	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					

					c.restore();
					this.last_time = this.time;
					this.indraw = false;

					// Navigation waits 300 ms after closeScreen for the exit animations; the flags
					// are checked in a fixed order and only one screen is opened.
					if(this.close_page && this.close_time + 300 < this.time)
					{
						if(this.start_level)
							this.activity.openSelectScreen();
						else if (this.start_options)
							this.activity.openOptions();
						else if (this.start_shop)
							this.activity.openShop(null);
						else if (this.start_mission)
							this.activity.openMissions();
						else if (this.start_gpgs)
							this.activity.openGpgs();
						else if (this.start_about)
							this.activity.openAbout();
					}
					else if(this.isdestroy)
						this.destroy();
					else if(animating || this.close_page)
						this.callInvalidate();
					else
					{
						if(this.delays == 0)
							this.postInvalidateDelayed(50);
					}
				}
				else
					this.postInvalidateDelayed(50);

			}
		}
	}

	@Override public void postInvalidateDelayed(long d)
	{
		// Counted here and cleared when the delayed request reaches invalidate.
		this.delays++;
		super.postInvalidateDelayed(d);
	}

	@Override public void callInvalidate()
	{
		// Counted up here and back down by invalidate just below, so an immediate redraw leaves
		// the count unchanged.
		this.delays++;
		this.invalidate();
	}

	@Override public void invalidate()
	{
		// Floored at zero because invalidate also runs from callers that never raised the count.
		this.delays = Math.max(0, this.delays - 1);
		super.invalidate();
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		// Touches are ignored until the menu is built and loaded, and once a screen change has
		// started.
		if(!this.isdestroy && this.loaded && this.initialized && !this.close_page)
		{
			int index = MotionEventCompat.getActionIndex(event);
			int ptr = event.getPointerId(index);

			// Only the first two pointer positions in the event are handled; others are not
			// consumed.
			if(index < MAX_TOUCHES)
			{
				this.callInvalidate();
				float x = MotionEventCompat.getX(event, index);
				float y = MotionEventCompat.getY(event, index);

				boolean found = false;

				// Reuse the slot already tracking this pointer id, else claim the first free one;
				// index then refers to a slot, not the event.
				for(int i = 0; i < this.touch_ptr.length; i++)
				{
					if(this.touch_ptr[i] == ptr)
					{
						index = i;
						found = true;

						break;
					}
				}

				if(!found)
				{
					for(int i = 0; i < this.touch_ptr.length; i++)
					{
						if(this.touch_ptr[i] == -1)
						{
							index = i;
							this.touch_ptr[i] = ptr;

							break;
						}
					}
				}

				switch(MotionEventCompat.getActionMasked(event))
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						this.swipe_active[index] = false;
						// While the quit dialog is open only its two buttons can take focus.
						if (is_quit){
							System.out.println(" In loadQuit() 555555555555555555555555555555551");
							if (this.focus == null)
							{
								if(this.quityes.inRange(x / this.scale, y / this.scale))
									this.focus = this.quityes;
								else if(this.quitno.inRange(x / this.scale, y / this.scale))
									this.focus = this.quitno;				
							}
						}

						else {
							if(this.focus == null && !this.close_page)
							{
								this.focus = AnimatedElement.findCollision(this.aelist, x / this.scale, y / this.scale);

								// Tutorial gating: during is_first only play keeps focus, during
								// is_second only shop; any other hit is dropped. Tapping options
								// during is_second fails the first two tests and is cleared by the
								// third.
								if(this.focus == this.play && !is_second)
								{
									activity.getSounds().playEffect(R.raw.startbutton);
								}
								else if (this.focus == this.shop && !is_first)
						    		activity.getSounds().playEffect(R.raw.standard_click);
								else if (this.focus == null || is_first || is_second)
									this.focus = null;
								else
									activity.getSounds().playEffect(R.raw.standard_click);	
							}
						}
						

						return true;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						

						// The action fires on release only if the press stayed on the same
						// element, since a move off it clears focus.
						if(this.focus != null)
						{
								if (this.focus == this.quityes)
								{
									// Set before onBackPressed so onBack reports the exit as
									// allowed instead of reopening the dialog.
									perform_exit = true;
									this.activity.onBackPressed();
								}
										else if (this.focus == this.quitno)
										{
											unloadQuit();
										}
										else if(this.focus == this.play)
										{
											this.closeScreen();
											this.start_level = true;
											// The play event is filed under the first-run category
											// until tutorial step 28 is stored.
											if(this.activity.getSharedPref().getBoolean("tutorial_28",false))
												RGAManager.sendEvent(new RGAEvent("Main_Menu", "Play"));
											else
												RGAManager.sendEvent(new RGAEvent("FTUE", "Play"));
										}
										else if (this.focus == this.options)
										{
											this.closeScreen();
											this.start_options = true;

											System.out.println(" In onSignInButtonClicked() before");
											System.out.println(" In onSignInButtonClicked() after");
											RGAManager.sendEvent(new RGAEvent("Main_Menu", "Options"));
										}
										else if (this.focus == this.shop)
										{
											this.closeScreen();
											this.start_shop = true;
											RGAManager.sendEvent(new RGAEvent("Main_Menu", "Options"));
											RGAManager.sendEvent(new RGAEvent("Main_Menu", "Store"));
										}
										else if (this.focus == this.mission)
										{
											this.closeScreen();
											this.start_mission = true;
											RGAManager.sendEvent(new RGAEvent("Main_Menu", "Missions"));
										}
										else if (this.focus == this.gpgs)
										{
											this.closeScreen();
											this.start_gpgs = true;
											this.activity.mSignInClicked = true;
											RGAManager.sendEvent(new RGAEvent("Main_Menu", "GPGS"));
										}
										else if (this.focus == this.about)
										{
											this.closeScreen();
											this.start_about = true;
											RGAManager.sendEvent(new RGAEvent("Main_Menu", "about"));
									
										}
										else if (this.focus == this.facebook)
										{
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.example/examplestudio"));
											this.activity.startActivity(intent);
										}
										else if (this.focus == this.twitter)
										{
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.example/examplestudio"));
											this.activity.startActivity(intent);
									
										}

										else if (this.focus == this.youtube)
										{
											if(CheckNetwork.isInternetAvailable(activity))
											{
												// Records which screen requested the rewarded video
												// before it is shown.
												activity.viewIndexForAd = 3;
												if(activity.isVideoAvailable){
													activity.ShowRewardedVideo("YOUR_AD_UNIT_ID");
													System.out.println("#### ShowRewardedVideo Free Coins");
													RGAManager.sendEvent(new RGAEvent("Main_Menu", "Free_Coins"));
												}
												else
												{
													Toast.makeText(activity, "Video Not Available. Please Try Again Later", 1000).show();
													RGAManager.sendEvent(new RGAEvent("Main_Menu", "Free_Coins_Video_NA"));
												}
											}
											else
											{
												Toast.makeText(activity, "No Internet Connection", 1000).show();
											}
										}
						}
						// Releasing always frees the slot and the focus, whether or not an action
						// ran.
						this.focus = null;
						this.swipe_active[index] = false;
						this.touch_ptr[index] = -1;

						break;

					case MotionEvent.ACTION_MOVE:
						
						// Dragging off the pressed element clears focus, cancelling the press; in
						// the quit dialog only its two buttons are tested.
						if(this.focus != null)
						{

							if (is_quit){
								System.out.println(" In loadQuit() 66666666666666666666666666666666666");
								if (this.focus == this.quityes && !this.quityes.inRange(event.getX() / this.scale, event.getY() / this.scale))
									this.focus = null;
								else if (this.focus == this.quitno && !this.quitno.inRange(event.getX() / this.scale, event.getY() / this.scale))
									this.focus = null;
							}
							else {
								if(this.focus != AnimatedElement.findCollision(this.aelist, event.getX() / this.scale, event.getY() / this.scale))
									this.focus = null;
							}
						}
						

						return true;

					default:
						return true;
				}
			}
		}

		// Events arriving while inactive, or from a third or later pointer, are left unconsumed.
		return false;
	}

}
