/*
 * Draws a hub screen of three large labelled buttons, a back button, a free-coins video button,
 * the crystal and coin balances and a title, with a tutorial overlay driven by boolean flags in
 * shared preferences. The constructor queues asset loads, and the first onDraw builds the
 * AnimatedElement buttons from the canvas size. Once the asset loader reports current, drawing
 * starts and time restarts at zero so the entrance animations begin then. A touch-down sets focus,
 * a move off the button clears it, and a release calls closeScreen and sets one destination flag.
 * onDraw opens that destination 500 ms after closing began, and destroy later releases the assets
 * and rewinds an unfinished tutorial chain.
 */
package com.brirorio.shivaay.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.widget.Toast;

import com.reliancegames.plugins.rga.RGAEvent;
import com.reliancegames.plugins.rga.RGAManager;
import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;
import com.brirorio.shivaay.parameters.Params;

import java.util.LinkedList;
import java.util.List;

public class PlumberView extends XView
{
	/**
	 * Number of pointer slots tracked; a touch whose action index is 2 or more is ignored by
	 * onTouchEvent.
	 */
	private static final int MAX_TOUCHES = 2;

	private MainActivity activity;
	/**
	 * Set at the start of each onDraw and cleared only at the end of a fully loaded frame; destroy
	 * sleeps 200 ms while it is set.
	 */
	private boolean indraw = false;
	/**
	 * isdestroy stops drawing and touch handling, while destroyed keeps destroy from running its
	 * body twice.
	 */
	private boolean isdestroy = false;
	/**
	 * Milliseconds since start_time, recomputed each frame; all element animations are timed
	 * against it.
	 */
	private long time = 0;
	private long last_time = 0;
	private boolean loaded = false;
	private boolean initialized = false;
	private boolean[] pause_tapped = new boolean[MAX_TOUCHES];
	private boolean back_tapped = false;
	private boolean destroyed = false;
	/**
	 * close_page blocks further input and triggers the exit animations; close_time is the time
	 * value at which closing began.
	 */
	private boolean close_page = false;
	private long close_time = 0;
	/**
	 * Loaded in the constructor and unloaded in destroy; the other drawables fetched through the
	 * asset loader here are not in this list.
	 */
	private static int resources[] =
	{
		R.drawable.storemenu_bigbutton_base,
		R.drawable.storemenu_sectiontabs,
		R.drawable.storemenu_coinicon,
		R.drawable.storemenu_crystalsicon,
	};
	/**
	 * Destination flags, each set right after closeScreen; onDraw checks them in this order once
	 * the close animation ends.
	 */
	public boolean start_menu = false;
	public boolean to_crystals = false;
	public boolean to_omnitrix = false;
	public boolean to_gadgets = false;
	public AnimatedElement back;
	public AnimatedElement freecoins;
	/**
	 * Insertion order is both draw order and the set searched by findCollision for hits.
	 */
	private List<AnimatedElement> aelist;
	public AnimatedElement crystal;
	public AnimatedElement omnitrix;
	public AnimatedElement gadget;
	/**
	 * Element under a held press, compared by identity; it is drawn with Params.filter_dark and
	 * acted on at release.
	 */
	public AnimatedElement focus = null;
	
	/**
	 * Canvas-to-virtual scale recomputed each frame; touch coordinates are divided by it before
	 * hit testing.
	 */
	private float scale;
	
	private long start_time;
	/**
	 * Passed on to the next screen; when leaving through start_menu a non-null array supplies its
	 * first five entries to openGameOver, otherwise the menu opens.
	 */
	private int[] over_data;

	private float[] mousex = new float[MAX_TOUCHES];
	private float[] mousey = new float[MAX_TOUCHES];
	private boolean[] swipe_active = new boolean[MAX_TOUCHES];
	private long swipe_time = -10000;
	/**
	 * Maps each slot to a pointer id, with -1 marking a free slot; slots start at 0, so pointer id
	 * 0 matches slot 0 from the start.
	 */
	private int[] touch_ptr = new int[MAX_TOUCHES];

	public PlumberView(MainActivity context, int[] over_data)
	{
		super(context);
		
		this.over_data = over_data;
		activity = context;
		
		// Provisional start; it is reset once the assets finish loading.
		start_time = System.currentTimeMillis();

		// list of animated graphics, filled once the canvas size is known
		aelist = new LinkedList<AnimatedElement>();
		
		for (int res : resources)
			activity.getAssetLoader().load(res, 1);

	}


	@Override
	public void destroy()
	{
		// Guards against a second call, since onDraw can also call destroy.
		if (!destroyed)
		{
			isdestroy = true;
			destroyed = true;

			// purge memory if done

			if (indraw) //make sure not drawing, then delete memory
			{
				try
				{
					Thread.sleep(200);
				}
				catch (Exception e) { }
			}

			// A tutorial still in progress when the screen goes away has its own flag cleared and
			// the chain rewound so it replays next visit.
			if (activity.getTutorialIndex() > 0)
			{
				int index = activity.getTutorialIndex();
				
				// finish out the tutorials

				activity.unloadDialog();

				activity.getPrefEditor().putBoolean("tutorial_" + index, false);
				activity.getPrefEditor().commit();

				// reset the store tutorial chain depending on progress

				if (!activity.getSharedPref().getBoolean("tutorial_21", false))
				{
					activity.getPrefEditor().putBoolean("tutorial_20", false);
					activity.getPrefEditor().commit();
				}
				else if (!activity.getSharedPref().getBoolean("tutorial_25", false))
				{
					activity.getPrefEditor().putBoolean("tutorial_23", false);
					activity.getPrefEditor().putBoolean("tutorial_24", false);

					activity.getPrefEditor().putBoolean("tutorial_22", true);
					activity.getPrefEditor().commit();
				}
				else if (!activity.getSharedPref().getBoolean("tutorial_28", false))
				{
					activity.getPrefEditor().putBoolean("tutorial_27", false);

					activity.getPrefEditor().putBoolean("tutorial_26", true);
					activity.getPrefEditor().commit();
				}
							
				over_data = null;
			}

			// The elements exist only after loadMenu has run, which this null check detects.
			if (back != null)
			{
				for (AnimatedElement ae : aelist)
					ae.unload();
			}

			if (freecoins != null)
			{
				for (AnimatedElement ae : aelist)
					ae.unload();
			}

			// Releases the four drawables queued in the constructor.
			for (int res : resources)
				activity.getAssetLoader().unload(res);

		}
	}
	
	public void onBackKey()
	{
		if (activity.getTutorialIndex() > 0)
			over_data = null;

		// Repeated back presses while already closing are ignored.
		if (!close_page)
		{
			closeScreen();
			start_menu = true;
		}
		return;
	}
	
	/**
	 * Same handling as onBackKey, and returns false in every case.
	 */
	@Override
	public boolean onBack()
	{	
		if (activity.getTutorialIndex() > 0)
			over_data = null;

		if (!close_page)
		{
			closeScreen();
			start_menu = true;
		}
		return false;
	}
	
	public void loadResources(Canvas myc, float scale)
	{
		loadMenu(myc, scale, 200L);
	}
	/**
	 * Positions are fractions; x offsets are divided by aspect so they are measured in
	 * screen-height units. scdown is 0 at aspect 1.7777778 and 1 at aspect 1.3333333, so the
	 * button scale 1 - 0.12 * scdown runs from 1 down to 0.88. The delays 100 to 400 ms stagger
	 * the entrance.
	 */
	public void loadMenu(Canvas myc, float scale, long anim_delay)
	{
		float aspect = (float) myc.getWidth() / myc.getHeight();

		float scdown = (1.7777778f - aspect) / 0.44444442f;

		omnitrix = new AnimatedElement(activity.getAssetLoader(), R.drawable.storemenu_bigbutton_omnitrix, 
				0.5f + (-113/768f) * (1 - 0.12f * scdown) / aspect, 
				1.0f / 3 + (11/768f) * (1 - 0.12f * scdown), 
				myc.getWidth() / scale, myc.getHeight() / scale, 
				AnimatedElement.Animation.SCALE_UP, 100L);
		
		crystal = new AnimatedElement(activity.getAssetLoader(), R.drawable.storemenu_bigbutton_crystals, 0.5f + (117/768f) * 
				(1 - 0.12f * scdown) / aspect, 
				1.0f / 3 + (141.5f/768) * (1 - 0.12f * scdown), 
				myc.getWidth() / scale, myc.getHeight() / scale,
				AnimatedElement.Animation.SCALE_UP, 200L);

		gadget = new AnimatedElement(activity.getAssetLoader(), R.drawable.storemenu_bigbutton_gadgetcentral, 
				0.5f + (-113/768f) * (1 - 0.12f * scdown) / aspect, 
				1.0f / 3 + (272.5f/768) * (1 - 0.12f * scdown), 
				myc.getWidth() / scale, myc.getHeight() / scale, 
				AnimatedElement.Animation.SCALE_UP, 300L);

		back = new AnimatedElement(activity.getAssetLoader(), R.drawable.opening_button_back, (82.5f/768) / aspect, 699f/768,
				myc.getWidth() / scale, myc.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, 400L);
		
		freecoins = new AnimatedElement(activity.getAssetLoader(), R.drawable.free_video, (125.0f/768) / aspect, 70.0f/768,
				myc.getWidth() / scale, myc.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, 400L);

		// Only the three big buttons are shrunk for narrower screens; back and freecoins keep
		// their own size.
		for (AnimatedElement ae : new AnimatedElement[]{omnitrix, crystal, gadget})
		{
			ae.setScale(1 - 0.12f * scdown);
			aelist.add(ae);
		}

		// Added last, so they are drawn after the big buttons and tested after them by
		// findCollision.
		aelist.add(back);
		aelist.add(freecoins);
	}


	/**
	 * Starts every element's exit at the current time; the caller then sets a destination flag,
	 * which onDraw acts on 500 ms later.
	 */
	public void closeScreen()
	{
		close_time = time;
		close_page = true;

		if (back != null)
		{
			for (AnimatedElement ae : aelist)
				ae.animateOut(time);
		}

		if (freecoins != null)
		{
			for (AnimatedElement ae : aelist)
				ae.animateOut(time);
		}
	}


	@Override
	public void onDraw(Canvas myc)
	{
		super.onDraw(myc);

		indraw = true; //used for sleep thread
		
		if (!isdestroy)
		{
			// A portrait-shaped view draws nothing and just requests another frame until the size
			// is landscape.
			if (getWidth() < getHeight())
			{
				invalidate();
				return;
			}
			
			boolean animating = false; //to use full frame rate
			Paint paint = activity.getPaint();

			myc.save();
			
			// Maps the virtual height 1152 / inSampleSize onto the canvas: a 720 px canvas with
			// inSampleSize 2 gives scale 1.25 and h = 576.
			scale = myc.getHeight() * MainActivity.bfo.inSampleSize / 1152.0f;

			float aspect = (float) myc.getWidth() / myc.getHeight();
			float w = 1152.0f * aspect / MainActivity.bfo.inSampleSize;
			float h = 1152.0f / MainActivity.bfo.inSampleSize;
			
			float scdown = (1.7777778f - aspect) / 0.44444442f;


			myc.scale(scale, scale);
			

			// Load initial screen objects on the first draw

			if (!initialized)
			{
				loadResources(myc, scale);
				initialized = true;
			}


			// check if resources loaded

			if (!loaded && activity.getAssetLoader().isCurrent())
			{
				loaded = true;
				start_time = System.currentTimeMillis();
			}


			time = System.currentTimeMillis() - start_time;


			// Shows the first pending dialog of the tutorial chain; when loadDialog returns true
			// for dialog 18, an RGAEvent is sent.
			if (!activity.getSharedPref().getBoolean("tutorial_18", false))
			{
	        	if (activity.loadDialog(18, 1152.0f / MainActivity.bfo.inSampleSize * myc.getWidth() / myc.getHeight(), 1152.0f / MainActivity.bfo.inSampleSize, paint))
	        	{ RGAManager.sendEvent(new RGAEvent("FTUE", "Upgrades")); }
	        }
	        else if (activity.getSharedPref().getBoolean("tutorial_18", false) && !activity.getSharedPref().getBoolean("tutorial_20", false))
	        {
	        	activity.loadDialog(20, 1152.0f / MainActivity.bfo.inSampleSize * myc.getWidth() / myc.getHeight(), 1152.0f / MainActivity.bfo.inSampleSize, paint);
	        }
			else if (activity.getSharedPref().getBoolean("tutorial_22", false) && !activity.getSharedPref().getBoolean("tutorial_23", false))
			{
				activity.loadDialog(23, 1152.0f / MainActivity.bfo.inSampleSize * myc.getWidth() / myc.getHeight(), 1152.0f / MainActivity.bfo.inSampleSize, paint);
			}
			else if (activity.getSharedPref().getBoolean("tutorial_26", false) && !activity.getSharedPref().getBoolean("tutorial_27", false))
			{
				activity.loadDialog(27, 1152.0f / MainActivity.bfo.inSampleSize * myc.getWidth() / myc.getHeight(), 1152.0f / MainActivity.bfo.inSampleSize, paint);
			}

	        
	        
			// draw the background

			Bitmap bg = activity.getAssetLoader().get(R.drawable.opening_background);
			Bitmap toppat = activity.getAssetLoader().get(R.drawable.opening_toppattern);
			Bitmap botbub = activity.getAssetLoader().get(R.drawable.opening_bubbles);

			// The background is drawn even before the buttons have loaded.
			if (bg != null && toppat != null && botbub != null)
			{
				myc.drawBitmap(bg, 0, 0, paint);
				myc.drawBitmap(toppat, w - toppat.getWidth(), 0, paint);
				myc.drawBitmap(botbub, w - botbub.getWidth(), h - botbub.getHeight(), paint);
			}

			
			// Initialized all objects (buttons should be loaded)
			
			if (loaded)
			{
				paint.setColor(Color.BLACK);

				Bitmap button = activity.getAssetLoader().get(R.drawable.storemenu_bigbutton_base);
				Bitmap tab	  = activity.getAssetLoader().get(R.drawable.storemenu_sectiontabs);

				paint.setTypeface(activity.getEarthman());
				paint.setTextAlign(Paint.Align.CENTER);

				// omnitrix stuff

				myc.save();

				myc.translate(omnitrix.getX(time), omnitrix.getY(time));
				// The vertical factor grows from 0 to 1 over SCALE_TIME of the element's elapsed
				// time, unfolding the button; the clamp keeps it at 0 before the element's delay
				// passes.
				myc.scale(1 - 0.12f * scdown, Math.max(0, Math.min(1, omnitrix.getElapsed(time) / (float) AnimatedElement.SCALE_TIME)) * (1 - 0.12f * scdown));

				myc.save();
				
				// Places the label tab above and left of the button centre; the crystal tab goes
				// right, and the gadget tab sits on the lower edge.
				myc.translate(-button.getWidth() / 8 - tab.getWidth() / 2, -button.getHeight() * 197/437.0f);
				myc.drawBitmap(tab, -tab.getWidth() / 2, 0, paint);

				String omni_text_1 = activity.getString(R.string.omnitrix_station_1);
				String omni_text_2 = activity.getString(R.string.omnitrix_station_2);

				// Shrink-to-fit: with h = 576 the start size is 31.5 and the width limit is 150,
				// so a line measuring 200 px gives 31.5 * 150 / 200 = 23.6. The second line is
				// measured at the reduced size, so both lines end up within the limit.
				paint.setTextSize(120 * h / 1536f * 0.7f);
				paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(omni_text_1), 400 * h / 1536f) / paint.measureText(omni_text_1)); 
				paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(omni_text_2), 400 * h / 1536f) / paint.measureText(omni_text_2));

				myc.drawText(omni_text_1, -tab.getWidth() / 12, tab.getHeight() * 0.5f + paint.getTextSize() * 0.25f, paint);
				myc.drawText(omni_text_2, -tab.getWidth() / 12, tab.getHeight() * 0.7f + paint.getTextSize() * 0.25f, paint);

				myc.restore();

				// Darkens the pressed button; the filter is removed right after so later drawing
				// is unaffected.
				if (omnitrix == focus)
					paint.setColorFilter(Params.filter_dark);

				myc.drawBitmap(button, -button.getWidth() / 2, -button.getHeight() / 2, paint);

				if (omnitrix == focus)
					paint.setColorFilter(null);

				myc.restore();

				// crystal stuff

				myc.save();

				myc.translate(crystal.getX(time), crystal.getY(time));
				myc.scale(1 - 0.12f * scdown, Math.max(0, Math.min(1, crystal.getElapsed(time) / (float) AnimatedElement.SCALE_TIME)) * (1 - 0.12f * scdown));

				myc.save();
				
				myc.translate(button.getWidth() / 8 + tab.getWidth() / 2, -button.getHeight() * 197/437.0f);
				myc.drawBitmap(tab, -tab.getWidth() / 2, 0, paint);

				String crystals_text_1 = activity.getString(R.string.crystals_1);
				String crystals_text_2 = activity.getString(R.string.crystals_2);

				paint.setTextSize(180 * h / 1536f * 0.7f);
				paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(crystals_text_1), 400 * h / 1536f) / paint.measureText(crystals_text_1)); 
				paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(crystals_text_2), 400 * h / 1536f) / paint.measureText(crystals_text_2));

				myc.drawText(crystals_text_1, tab.getWidth() / 10, tab.getHeight() * 0.5f + paint.getTextSize() * 0.25f, paint);
				myc.drawText(crystals_text_2, tab.getWidth() / 10, tab.getHeight() * 0.7f + paint.getTextSize() * 0.25f, paint);

				myc.restore();

				if (crystal == focus)
					paint.setColorFilter(Params.filter_dark);

				myc.drawBitmap(button, -button.getWidth() / 2, -button.getHeight() / 2, paint);

				if (crystal == focus)
					paint.setColorFilter(null);

				myc.restore();
				
				// gadget stuff

				myc.save();

				myc.translate(gadget.getX(time), gadget.getY(time));
				myc.scale(1 - 0.12f * scdown, Math.max(0, Math.min(1, gadget.getElapsed(time) / (float) AnimatedElement.SCALE_TIME)) * (1 - 0.12f * scdown));

				myc.save();
				
				myc.translate(-button.getWidth() / 8 - tab.getWidth() / 2, button.getHeight() * 197/437.0f - tab.getHeight());
				myc.drawBitmap(tab, -tab.getWidth() / 2, 0, paint);

				String gadget_text_1 = activity.getString(R.string.gadget_central_1);
				String gadget_text_2 = activity.getString(R.string.gadget_central_2);

				paint.setTextSize(120 * h / 1536f * 0.7f);
				paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(gadget_text_1), 400 * h / 1536f) / paint.measureText(gadget_text_1)); 
				paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(gadget_text_2), 400 * h / 1536f) / paint.measureText(gadget_text_2));

				myc.drawText(gadget_text_1, -tab.getWidth() / 12, tab.getHeight() * 0.5f + paint.getTextSize() * 0.25f, paint);
				myc.drawText(gadget_text_2, -tab.getWidth() / 12, tab.getHeight() * 0.7f + paint.getTextSize() * 0.25f, paint);

				myc.restore();

				if (gadget == focus)
					paint.setColorFilter(Params.filter_dark);

				myc.drawBitmap(button, -button.getWidth() / 2, -button.getHeight() / 2, paint);

				if (gadget == focus)
					paint.setColorFilter(null);

				myc.restore();


				// Draw all animated elements

				paint.setColor(Color.WHITE);

				// render returns false while an element is still animating, which sets animating
				// and keeps the frame rate at full speed.
				for (AnimatedElement ae : aelist)
				{
					if (ae == focus)
						ae.setFilter(Params.filter_dark);

					if (!ae.render(myc, paint, time))
						animating = true;
					
					// print out the text on the free coins button

					if (ae == freecoins)
					{
						// The label appears only once the element's start delay has passed, and it
						// unfolds with the same vertical scale as the button.
						if (freecoins.getElapsed(time) > 0)
						{
							String btn_text = activity.getResources().getString(R.string.free_coins);

							paint.setTypeface(activity.getPiekos());
							paint.setTextAlign(Paint.Align.CENTER);
							paint.setTextSize(freecoins.getHeight() * 0.8f);

							paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(btn_text), freecoins.getWidth() * 0.7f) / paint.measureText(btn_text));

							myc.save();
							myc.translate(freecoins.getX(time), freecoins.getY(time));
							myc.scale(1, Math.min(1, freecoins.getElapsed(time) / (float) AnimatedElement.SCALE_TIME));

							myc.drawText(btn_text, 0, paint.getTextSize() * 0.28f, paint);
							
							myc.restore();
						}
					}

					if (ae == focus)
						ae.setFilter(null);
				}

				String crystal_text = activity.formatWithCommas(activity.getSharedPref().getInt("crystals", 0));
				String coin_tot_text = activity.formatWithCommas(activity.getSharedPref().getInt("coins", 0));

				paint.setTypeface(activity.getPiekos());
				paint.setTextAlign(Paint.Align.LEFT);

				// One size, shrunk to fit both numbers within 250 * h / 1536, keeps the two
				// balances matching.
				paint.setTextSize(128 * h / 1536f * 0.7f);
				paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(crystal_text), 250 * h / 1536f) / paint.measureText(crystal_text));
				paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(coin_tot_text), 250 * h / 1536f) / paint.measureText(coin_tot_text));

				myc.save();
				paint.setColor(0xFF004C8D);


				// Balances slide in from the right over the first 200 ms (at time 50 the offset is
				// 0.75h) and slide out right from 200 ms after closing began.
				if (close_page && time > close_time + 200L)
				{
					myc.translate((time - close_time - 200L) * h / 200f, 0);
				}
				else if (time < 200L)
				{
					myc.translate((200L - time) * h / 200f, 0);
				}

				Bitmap crystal_icon = activity.getAssetLoader().get(R.drawable.storemenu_crystalsicon);
				Bitmap coin_icon = activity.getAssetLoader().get(R.drawable.storemenu_coinicon);

				myc.drawBitmap(crystal_icon, (aspect - (770/1536f)) * h - crystal_icon.getWidth(), 1420 * h / 1536f - (crystal_icon.getHeight() / 2), paint);
				myc.drawBitmap(coin_icon, (aspect - (320/1536f)) * h - coin_icon.getWidth(), 1420 * h / 1536f - (coin_icon.getHeight() / 2), paint);

				myc.drawText(crystal_text, (aspect - (750/1536f)) * h, 1420 * h / 1536f + paint.getTextSize() * 0.28f, paint);
				myc.drawText(coin_tot_text, (aspect - (300/1536f)) * h, 1420 * h / 1536f + paint.getTextSize() * 0.28f, paint);

				myc.restore();


				// Display the screen title

				paint.setColor(0xFF004C8D);

				String title_text = activity.getResources().getString(R.string.plumber_hq);

				paint.setTypeface(activity.getPiekos());
				paint.setTextAlign(Paint.Align.CENTER);

				paint.setTextSize(256 * h / 1536f * 0.7f);
				paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(title_text), 1200 * h / 1536f) / paint.measureText(title_text));

				myc.save();

				// The title uses the same timing but slides vertically, by up to a quarter of h.
				if (close_page && time > close_time + 200L)
				{
					myc.translate(0, -h / 4f * (time - close_time - 200L) / 200f);
				}
				else if (time < 200L)
				{
					myc.translate(0, -h / 4f * (200L - time) / 200f);
				}

				myc.drawText(title_text, (aspect - (650/1536f)) * h, (65 * h / 1536f) + paint.getTextSize() * 0.5f, paint);

				myc.restore();


				// Draw the tutorial dialogs

				if (activity.getTutorialIndex() > 0)
				{
					paint.setColor(0x80000000);
					myc.drawPaint(paint);

					paint.setColor(Color.WHITE);

					if (activity.getTutorialIndex() == 20)
					{
						if (focus == crystal)
							paint.setColorFilter(Params.filter_dark);
						else
							paint.setAlpha((int)(255L * Math.abs(500L - System.currentTimeMillis() % 1000) / 500));

						crystal.render(myc, paint, time);
						
						if (focus == crystal)
							paint.setColorFilter(null);
					}
					else if (activity.getTutorialIndex() == 23)
					{
						if (focus == omnitrix)
							paint.setColorFilter(Params.filter_dark);
						else
							paint.setAlpha((int)(255L * Math.abs(500L - System.currentTimeMillis() % 1000) / 500));

						omnitrix.render(myc, paint, time);
						
						if (focus == omnitrix)
							paint.setColorFilter(null);

					}
					else if (activity.getTutorialIndex() == 27)
					{
						if (focus == gadget)
							paint.setColorFilter(Params.filter_dark);
						else
							paint.setAlpha((int)(255L * Math.abs(500L - System.currentTimeMillis() % 1000) / 500));

						gadget.render(myc, paint, time);
						
						if (focus == gadget)
							paint.setColorFilter(null);
					}


					// Restores full opacity for the dialog and later frames.
					paint.setAlpha(255);
				}

				// Drawn last so the dialog sits above everything else.
				activity.drawDialog(myc, paint);

				myc.restore();

				last_time = time;
				indraw = false;

				// Once the closing animation is over, open the requested screen

				if (close_page && close_time + 500L < time)
				{
					if (start_menu)
					{
						if (over_data == null)
							activity.openMenu();
						else 
							activity.openGameOver(over_data[0], over_data[1], over_data[2], 
									over_data[3], over_data[4]);
						return;
					}
					else if (to_crystals)
					{
						activity.openCrystals(over_data);
						return;
					}
					else if (to_omnitrix)
					{
						activity.openOmnitrixStation(over_data);
						return;
					}
					else if (to_gadgets)
					{
						activity.openGadgetCentral(over_data);
						return;
					}
					return;
				}

				
				// Check for destory out of close screen
				
				if (isdestroy)
				{
					destroy();
					return;
				}
				
				
				// will return quicker even if already called due to motion track events
				
				if (animating || close_page)
					callInvalidate();
				else if (getDelays() == 0)
					postInvalidateDelayed(50);
			}
			else
			{
				// if resources not done, then sleep for a bit
				postInvalidateDelayed(50);
			}
		}
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches are ignored while destroyed, still loading, not yet initialised or already
		// closing.
		if (isdestroy || !loaded || !initialized || close_page)
			return false;

		int ptr_index = MotionEventCompat.getActionIndex(event);

		int ptr_id = event.getPointerId(ptr_index);

		if (ptr_index < MAX_TOUCHES)
		{
			// repaint screen on any motion event

			callInvalidate();


			// update the touch locations to the current pointer

			float x = MotionEventCompat.getX(event, ptr_index);
			float y = MotionEventCompat.getY(event, ptr_index);

			boolean ptr_found = false;
			int i;

			// Reuses the slot already tracking this pointer id, or else claims the first free one;
			// if none is free, ptr_index keeps the event's action index.
			for (i = 0; i < touch_ptr.length; i++)
			{
				if (touch_ptr[i] == ptr_id)
				{
					ptr_index = i;
					ptr_found = true;
					break;
				}
			}

			if (!ptr_found)
			{
				for (i = 0; i < touch_ptr.length; i++)
				{
					if (touch_ptr[i] == -1)
					{
						ptr_index = i;
						touch_ptr[i] = ptr_id;
						break;
					}
				}
			}

			switch (MotionEventCompat.getActionMasked(event))
			{
				case MotionEvent.ACTION_DOWN:	
				case MotionEvent.ACTION_POINTER_DOWN:

					// no swipes on this screen

					swipe_active[ptr_index] = false;

					// During dialogs 18 and 19 touches go to the dialog button; x is shifted 150
					// when MainActivity.height exceeds 1400 before the range test.
					if (activity.getTutorialIndex() == 18 || activity.getTutorialIndex() == 19)
					{
				        if (MainActivity.height > 1400)
				        	x -= 150f;
				        
						if (activity.dialogInRange(x / scale, y / scale))
							activity.pressDialogButton();
					}
						
					else if (focus == null && !close_page)
					{
						// Hit-tests the event's primary position in virtual units against aelist.
						focus = AnimatedElement.findCollision(aelist, event.getX() / scale, event.getY() / scale);


						// set the tutorial focus if used

						if (activity.getTutorialIndex() == 20)
						{
							if (focus != crystal)
								focus = null;
						}

						else if (activity.getTutorialIndex() == 23)
						{
							if (focus != omnitrix)
								focus = null;
						}

						else if (activity.getTutorialIndex() == 27)
						{
							if (focus != gadget)
								focus = null;
						}
						
						// click sound for button focus

						if (focus != null)
							activity.getSounds().playEffect(R.raw.standard_click);
					}

					break;
				case MotionEvent.ACTION_MOVE:
					
					// release the pressed dialog button or focus when dragged off it
					
					if (activity.getTutorialIndex() == 18 || activity.getTutorialIndex() == 19)
					{
				        if (MainActivity.height > 1400)
				        	x -= 150f;

				        if (!activity.dialogInRange(x / scale, y / scale))
							activity.offDialogButton();
					}
					else if (focus != null)
					{
						// Dragging off the pressed element cancels it, so a later release does
						// nothing.
						if (focus != AnimatedElement.findCollision(aelist, event.getX() / scale, event.getY() / scale))
							focus = null;
					}

					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:

					if (activity.getTutorialIndex() == 18)
					{
						// A successful release of dialog 18's button adds Params.CRYSTAL_BONUS
						// crystals and Params.COIN_BONUS coins and commits them.
						if (activity.releaseDialogButton())
						{
							activity.getPrefEditor().putInt("crystals", activity.getSharedPref().getInt("crystals", 0) + Params.CRYSTAL_BONUS);
							activity.getPrefEditor().putInt("coins", activity.getSharedPref().getInt("coins", 0) + Params.COIN_BONUS);
							activity.getPrefEditor().commit();
						}
					}
					else if (activity.getTutorialIndex() == 19)
					{
						activity.releaseDialogButton();
					}
					else if (focus == back)
					{
						if (activity.getTutorialIndex() > 0)
							activity.unloadDialog();

						closeScreen();
						start_menu = true;
					}
					
					// Sets viewIndexForAd to 3 and shows a rewarded video if one is available;
					// otherwise a toast explains why not. The screen stays open.
					if(focus == freecoins){
						if(CheckNetwork.isInternetAvailable(activity)){
							activity.viewIndexForAd = 3;
							if(activity.isVideoAvailable)
							{
								activity.ShowRewardedVideo("REWARDED_PLACEMENT_ID");
								System.out.println("#### ShowRewardedVideo Free Coins");
							}
							else
							{
								Toast.makeText(activity, "Video Not Available. Please Try Again Later", 1000).show();
							}
						}
						else
						{
							Toast.makeText(activity, "No Internet Connection", 1000).show();
						}
					}
					
					else if (focus == crystal)
					{
						if (activity.getTutorialIndex() > 0)
							activity.unloadDialog();

						closeScreen();
						to_crystals = true;
					}

					else if (focus == omnitrix)
					{
						if (activity.getTutorialIndex() > 0)
							activity.unloadDialog();

						closeScreen();
						to_omnitrix = true;
					}

					else if (focus == gadget)
					{
						if (activity.getTutorialIndex() > 0)
							activity.unloadDialog();

						closeScreen();
						to_gadgets = true;
					}
						
					// Focus is always cleared on release and the pointer's slot freed; release
					// returns false, while other handled actions return true.
					focus = null;

					swipe_active[ptr_index] = false; //no swipe events here
					touch_ptr[ptr_index] = -1;

					return false;
			}

			return true;
		}

		return false;
	}

}
