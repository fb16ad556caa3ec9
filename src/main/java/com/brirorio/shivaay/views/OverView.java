/*
 * Shows the results of a finished run and lets the player leave to the store, a new level or the
 * main menu. The constructor stores the run's numbers and queues the two currency icons. The first
 * onDraw builds the panel and three buttons, and later frames animate them in, draw the result
 * rows, the title and the store tutorial. A released button calls closeScreen, which starts the
 * out animations and records close_time; onDraw then navigates once 500 ms have passed. destroy
 * stops drawing and releases the elements and icons.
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

/**
 * The game-over screen. It is built again with the same numbers whenever the player comes back
 * from the store, so it only shows the run and credits nothing.
 */
public class OverView extends XView
{
	/**
	 * onTouchEvent drops any event whose action index is 2 or more, so a third finger is ignored.
	 */
	private static final int MAX_TOUCHES = 2;

	private MainActivity activity;
	/**
	 * True while onDraw runs, so destroy can wait before unloading bitmaps a frame may still be
	 * using.
	 */
	private boolean indraw = false;
	/**
	 * isdestroy stops drawing and touch handling; destroyed makes the cleanup in destroy run once.
	 */
	private boolean isdestroy = false;
	private boolean destroyed = false;
	/**
	 * Milliseconds since start_time, recomputed each frame and passed to every element so all
	 * animations share one clock.
	 */
	private long time = 0;
	/**
	 * Reset when the asset loader first reports current, so the pop-in animations count from 0
	 * only once the assets are ready.
	 */
	private long start_time;
	private boolean loaded = false;
	private boolean initialized = false;
	private float scale;
	/**
	 * Value of time when closeScreen ran; the title slides out from close_time + 200 and
	 * navigation happens after close_time + 500.
	 */
	private long close_time = 0;
	/**
	 * Exit targets set on release; onDraw checks them in the order start_shop, to_retry, to_menu.
	 */
	public boolean close_page = false;
	public boolean start_shop = false;
	private boolean to_retry = false;
	private boolean to_menu = false;
	/**
	 * Loaded in the constructor and unloaded in destroy; the panel, button and background bitmaps
	 * are fetched through other calls.
	 */
	private static int resources[] =
	{
		R.drawable.storemenu_coinicon,
		R.drawable.storemenu_crystalsicon,
	};
	/**
	 * Holds panel, retry, shop and menu in that order, which is both the draw order and the list
	 * searched for touches.
	 */
	private List<AnimatedElement> aelist;
	private AnimatedElement panel;
	private AnimatedElement retry;
	private AnimatedElement shop;
	private AnimatedElement menu;
	/**
	 * Element under the current press; drawn darkened, and acted on only if the finger is still on
	 * it at release.
	 */
	private AnimatedElement focus = null;

	/**
	 * The run's results, shown in the panel rows and handed unchanged to openShop.
	 */
	private int dist, coin, coin_bonus, coin_gadget_bonus, sky;

	public OverView(MainActivity context, int dist, int coin, int coin_bonus, int coin_gadget_bonus, int sky)
	{
		super(context);

		activity = context;
		this.dist = dist;
		this.coin = coin;
		this.coin_bonus = coin_bonus;
		this.coin_gadget_bonus = coin_gadget_bonus;
		this.sky = sky;

		start_time = System.currentTimeMillis();
		aelist = new LinkedList<AnimatedElement>();

		for (int res : resources)
			activity.getAssetLoader().load(res, 1);
	}

	@Override
	public void destroy()
	{
		if (!destroyed)
		{
			isdestroy = true;
			destroyed = true;

			// A frame still drawing gets 200 ms before the bitmaps it uses are unloaded.
			if (indraw)
			{
				try
				{
					Thread.sleep(200);
				}
				catch (Exception e) { }
			}

			// Leaving by another way than the store button: the store tutorial shows again on
			// the next game over.
			if (activity.getTutorialIndex() == 17)
			{
				activity.unloadDialog();
				activity.getPrefEditor().putBoolean("tutorial_17", false);
				activity.getPrefEditor().commit();
			}

			// panel is null when no frame was ever drawn, since loadMenu only runs from onDraw;
			// then there are no elements to unload.
			if (panel != null)
			{
				for (AnimatedElement ae : aelist)
					ae.unload();
			}

			for (int res : resources)
				activity.getAssetLoader().unload(res);
		}
	}

	@Override
	public boolean onBack()
	{
		// A second back press while the screen is already closing does nothing.
		if (!close_page)
		{
			closeScreen();
			to_menu = true;
		}
		return false;
	}

	public void loadMenu(Canvas myc, float scale, long anim_delay)
	{
		// Offsets in 1152-unit height space are divided by aspect to become width fractions: at
		// 16:9, 450/1152 = 0.3906 becomes 0.2197, so retry sits at x 0.2803 and menu at 0.7197.
		float aspect = (float) myc.getWidth() / myc.getHeight();

		// Panel pops in at anim_delay, then retry, store and menu 200, 300 and 400 ms later, so
		// the buttons appear left to right.
		panel = new AnimatedElement(activity.getAssetLoader(), R.drawable.continue_canvas, 0.5f, 0.45f,
				myc.getWidth() / scale, myc.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, anim_delay);

		// Three 414-wide buttons 450 units apart along the bottom.
		retry = new AnimatedElement(activity.getAssetLoader(), R.drawable.button_414_retry, 0.5f - (450/1152f) / aspect, 0.9f,
				myc.getWidth() / scale, myc.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, anim_delay + 200L);
		shop = new AnimatedElement(activity.getAssetLoader(), R.drawable.results_button_store, 0.5f, 0.9f,
				myc.getWidth() / scale, myc.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, anim_delay + 300L);
		menu = new AnimatedElement(activity.getAssetLoader(), R.drawable.button_414_mainmenu, 0.5f + (450/1152f) / aspect, 0.9f,
				myc.getWidth() / scale, myc.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, anim_delay + 400L);

		for (AnimatedElement ae : new AnimatedElement[]{panel, retry, shop, menu})
			aelist.add(ae);
	}

	public void closeScreen()
	{
		// Uses the time of the last frame; elements created later are not animated out.
		close_time = time;
		close_page = true;

		if (panel != null)
		{
			for (AnimatedElement ae : aelist)
				ae.animateOut(time);
		}
	}

	@Override
	public void onDraw(Canvas myc)
	{
		super.onDraw(myc);

		indraw = true;

		if (!isdestroy)
		{
			// In portrait nothing is drawn; the view keeps invalidating until it is laid out wider
			// than tall.
			if (getWidth() < getHeight())
			{
				invalidate();
				return;
			}

			boolean animating = false;
			Paint paint = activity.getPaint();

			myc.save();

			// Maps a 1152-unit-high space onto the canvas, divided by inSampleSize: a 1080-pixel
			// height at inSampleSize 1 gives scale 0.9375, w 2048 and h 1152 at 16:9; at
			// inSampleSize 2, w and h halve.
			scale = myc.getHeight() * MainActivity.bfo.inSampleSize / 1152.0f;

			float aspect = (float) myc.getWidth() / myc.getHeight();
			float w = 1152.0f * aspect / MainActivity.bfo.inSampleSize;
			float h = 1152.0f / MainActivity.bfo.inSampleSize;

			myc.scale(scale, scale);

			// Built on the first frame because positions depend on the canvas size.
			if (!initialized)
			{
				loadMenu(myc, scale, 200L);
				initialized = true;
			}

			if (!loaded && activity.getAssetLoader().isCurrent())
			{
				loaded = true;
				start_time = System.currentTimeMillis();
			}

			time = System.currentTimeMillis() - start_time;

			// The first game over points at the store button; the store carries on with 18.
			if (!close_page && !activity.getSharedPref().getBoolean("tutorial_17", false) && !activity.getSharedPref().getBoolean("tutorial_28", false))
				activity.loadDialog(17, w, h, paint);

			Bitmap bg = activity.getAssetLoader().get(R.drawable.opening_background);
			Bitmap toppat = activity.getAssetLoader().get(R.drawable.opening_toppattern);
			Bitmap botbub = activity.getAssetLoader().get(R.drawable.opening_bubbles);

			if (bg != null && toppat != null && botbub != null)
			{
				myc.drawBitmap(bg, 0, 0, paint);
				myc.drawBitmap(toppat, w - toppat.getWidth(), 0, paint);
				myc.drawBitmap(botbub, w - botbub.getWidth(), h - botbub.getHeight(), paint);
			}

			// Until assets are ready only the background is drawn, and the frame is retried every
			// 50 ms.
			if (loaded)
			{
				paint.setColor(Color.WHITE);

				for (AnimatedElement ae : aelist)
				{
					// The filter is set only for the pressed element and removed right after, so
					// other elements draw normally.
					if (ae == focus)
						ae.setFilter(Params.filter_dark);

					// render returns false while an element is still animating, which keeps frames
					// coming without the 50 ms delay.
					if (!ae.render(myc, paint, time))
						animating = true;

					if (ae == focus)
						ae.setFilter(null);
				}

				// The run's numbers and the totals, in rows over the panel

				if (panel.isLoaded() && panel.getElapsed(time) > 0)
				{
					// Rows start only after the panel's delay has elapsed, so they never show
					// before the panel itself.
					String[] labels =
					{
						activity.getString(R.string.results_distance),
						activity.getString(R.string.results_coins),
						activity.getString(R.string.results_coin_bonus),
						activity.getString(R.string.results_gadget_bonus),
						activity.getString(R.string.results_total_coins),
						activity.getString(R.string.results_total_crystals),
					};
					String[] values =
					{
						activity.formatWithCommas(dist) + " m",
						activity.formatWithCommas(coin),
						"+" + activity.formatWithCommas(coin_bonus),
						"+" + activity.formatWithCommas(coin_gadget_bonus),
						activity.formatWithCommas(activity.getSharedPref().getInt("coins", 0)),
						activity.formatWithCommas(activity.getSharedPref().getInt("crystals", 0)),
					};

					Bitmap coin_icon = activity.getAssetLoader().get(R.drawable.storemenu_coinicon);
					Bitmap crystal_icon = activity.getAssetLoader().get(R.drawable.storemenu_crystalsicon);

					// Six rows placed from -2.5 to +2.5 row heights about the panel origin: a
					// 700-unit panel gives row 100, rows at -250 to 250, text size 50 and
					// baselines 17.5 lower to centre the text.
					float row = panel.getHeight() / 7f;
					float edge = panel.getWidth() * 0.42f;

					paint.setTypeface(activity.getPiekos());
					paint.setTextSize(row * 0.5f);

					myc.save();
					myc.translate(panel.getX(time), panel.getY(time));
					// Rows stretch with the panel's scale-up: halfway through SCALE_TIME they are
					// drawn at half height; the clamp keeps the factor between 0 and 1.
					myc.scale(1, Math.max(0, Math.min(1, panel.getElapsed(time) / (float) AnimatedElement.SCALE_TIME)));

					for (int i = 0; i < labels.length; i++)
					{
						float y = (i - 2.5f) * row + paint.getTextSize() * 0.35f;
						float value_x = edge;

						// The totals carry their currency icon at the right edge.
						Bitmap icon = i == 4 ? coin_icon : i == 5 ? crystal_icon : null;
						if (icon != null)
						{
							myc.drawBitmap(icon, edge - icon.getWidth(), (i - 2.5f) * row - icon.getHeight() / 2, paint);
							// The total is right-aligned 1.2 icon widths further left, leaving a
							// gap of 0.2 icon width before the icon.
							value_x -= icon.getWidth() * 1.2f;
						}

						// The four rows of this run are white; the two totals are gold.
						paint.setColor(i < 4 ? Color.WHITE : 0xFFFFD54F);
						paint.setTextAlign(Paint.Align.LEFT);
						myc.drawText(labels[i], -edge, y, paint);
						paint.setTextAlign(Paint.Align.RIGHT);
						myc.drawText(values[i], value_x, y, paint);
					}

					myc.restore();
				}

				// Display the screen title

				paint.setColor(0xFF004C8D);

				String title_text = activity.getResources().getString(R.string.game_over);

				paint.setTypeface(activity.getPiekos());
				paint.setTextAlign(Paint.Align.CENTER);

				paint.setTextSize(256 * h / 1536f * 0.7f);
				// Shrinks the title only when it is wider than 1200/1536 of h: at h 1152 the size
				// starts at 134.4 and is scaled so the text is at most 900 units wide.
				paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(title_text), 1200 * h / 1536f) / paint.measureText(title_text));

				myc.save();

				// Slides the title up and out over 200 ms, from 200 ms after closing; during the
				// first 200 ms it slides down into place, e.g. at time 100 it sits h/8 higher.
				if (close_page && time > close_time + 200L)
					myc.translate(0, -h / 4f * (time - close_time - 200L) / 200f);
				else if (time < 200L)
					myc.translate(0, -h / 4f * (200L - time) / 200f);

				// Centres the title 650/1536 of h left of the right edge: at 16:9 with h 1152, x
				// is 1560.5 of 2048.
				myc.drawText(title_text, (aspect - (650/1536f)) * h, (65 * h / 1536f) + paint.getTextSize() * 0.5f, paint);

				myc.restore();

				// Tutorial 17: everything dimmed but the pulsing store button

				if (activity.getTutorialIndex() > 0)
				{
					// Half-transparent black over everything, then the store button drawn again
					// above it.
					paint.setColor(0x80000000);
					myc.drawPaint(paint);

					paint.setColor(Color.WHITE);

					// Alpha follows 255 * |500 - ms % 1000| / 500: 255 at 0 ms, 0 at 500 ms, back
					// to 255 at 1000 ms, a one-second pulse; while pressed the button is darkened
					// instead.
					if (focus == shop)
						paint.setColorFilter(Params.filter_dark);
					else
						paint.setAlpha((int)(255L * Math.abs(500L - System.currentTimeMillis() % 1000) / 500));

					shop.render(myc, paint, time);

					if (focus == shop)
						paint.setColorFilter(null);

					paint.setAlpha(255);
				}

				// Drawn last so the dialog sits above the dimming.
				activity.drawDialog(myc, paint);

				myc.restore();

				indraw = false;

				// Navigation waits until 500 ms after closing so the out animations can finish.
				if (close_page && close_time + 500L < time)
				{
					if (start_shop)
						activity.openShop(new int[]{dist, coin, coin_bonus, coin_gadget_bonus, sky});
					else if (to_retry)
						activity.startLevel(sky);
					else if (to_menu)
						activity.openMenu();
					return;
				}

				if (isdestroy)
				{
					destroy();
					return;
				}

				// Redraws immediately while anything moves or the screen is closing; otherwise
				// every 50 ms, only when getDelays() returns 0.
				if (animating || close_page)
					callInvalidate();
				else if (getDelays() == 0)
					postInvalidateDelayed(50);
			}
			else
			{
				myc.restore();
				indraw = false;
				postInvalidateDelayed(50);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches are ignored before the elements exist and their assets are loaded, and once a
		// close has started.
		if (isdestroy || !loaded || !initialized || close_page)
			return false;

		if (MotionEventCompat.getActionIndex(event) >= MAX_TOUCHES)
			return false;

		callInvalidate();

		switch (MotionEventCompat.getActionMasked(event))
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:

				// Only the first press picks a target; a second finger cannot take focus from the
				// first.
				if (focus == null)
				{
					focus = AnimatedElement.findCollision(aelist, event.getX() / scale, event.getY() / scale);

					// the panel is no button, and tutorial 17 leaves only the store button
					if (focus == panel || (activity.getTutorialIndex() == 17 && focus != shop))
						focus = null;

					if (focus != null)
						activity.getSounds().playEffect(R.raw.standard_click);
				}

				break;
			case MotionEvent.ACTION_MOVE:

				// Sliding off the pressed element cancels the press.
				if (focus != null && focus != AnimatedElement.findCollision(aelist, event.getX() / scale, event.getY() / scale))
					focus = null;

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:

				// Each button sets its target only after closeScreen; onDraw reads the target when
				// the close animation ends.
				if (focus == shop)
				{
					if (activity.getTutorialIndex() > 0)
						activity.unloadDialog();

					closeScreen();
					start_shop = true;
				}
				else if (focus == retry)
				{
					closeScreen();
					to_retry = true;
				}
				else if (focus == menu)
				{
					closeScreen();
					to_menu = true;
				}

				focus = null;

				return false;
		}

		return true;
	}

}
