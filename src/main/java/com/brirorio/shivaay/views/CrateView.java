/*
 * Runs the crate screen as a self-drawn view on a canvas scaled so its height spans 1152 units
 * divided by the decode sample size. The first frame builds the three crate elements, and the
 * clock restarts once the asset loader is current. A tap on a crate sets opened and open_time and
 * pays the prize. 300 ms later onDraw swaps in the open art and adds the next button. Next or back
 * calls closeScreen, and 500 ms after that onDraw hands the run totals to the following screen.
 * onDraw and onTouchEvent share time, focus, opened and close_page.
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
 * The crate bash between runs: the player opens one of three crates and wins
 * Params.COIN_CRATE_REWARD coins, then goes on to mission complete or game over.
 */
public class CrateView extends XView
{
	/**
	 * Presses whose pointer index is this or higher are ignored.
	 */
	private static final int MAX_TOUCHES = 2;

	private MainActivity activity;
	/**
	 * True while onDraw runs, so destroy waits before unloading art that a frame may still use.
	 */
	private boolean indraw = false;
	private boolean isdestroy = false;
	private boolean destroyed = false;
	/**
	 * Milliseconds since start_time; every animation delay and the open and close timings are
	 * measured on this clock.
	 */
	private long time = 0;
	private long start_time;
	private boolean loaded = false;
	private boolean initialized = false;
	private float scale;
	private boolean close_page = false;
	private long close_time = 0;
	/**
	 * Loaded in the constructor and unloaded in destroy, on top of the art the animated elements
	 * load themselves.
	 */
	private static int resources[] =
	{
		R.drawable.storemenu_coinicon,
	};
	private List<AnimatedElement> aelist;
	/**
	 * Only the crates, kept apart from aelist so that before the choice a press can hit nothing
	 * but a crate.
	 */
	private List<AnimatedElement> crates;
	/**
	 * Null until a crate is released on; once set it is never cleared, which blocks a second
	 * choice.
	 */
	private AnimatedElement opened = null;
	private AnimatedElement next;
	private AnimatedElement focus = null;
	private long open_time = 0;
	private boolean prize_shown = false;
	/**
	 * Guards credit so that opening a crate and pressing back together pay the reward only once.
	 */
	private boolean credited = false;

	/**
	 * Totals of the finished run, passed unchanged to the mission-complete or game-over screen.
	 */
	private int dist, coin, coin_bonus, coin_gadget_bonus, sky;

	public CrateView(MainActivity context, int dist, int coin, int coin_bonus, int coin_gadget_bonus, int sky)
	{
		super(context);

		activity = context;
		this.dist = dist;
		this.coin = coin;
		this.coin_bonus = coin_bonus;
		this.coin_gadget_bonus = coin_gadget_bonus;
		this.sky = sky;

		// Provisional start; onDraw resets it once the assets are ready.
		start_time = System.currentTimeMillis();
		aelist = new LinkedList<AnimatedElement>();
		crates = new LinkedList<AnimatedElement>();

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

			if (indraw)
			{
				try
				{
					Thread.sleep(200);
				}
				catch (Exception e) { }
			}

			for (AnimatedElement ae : aelist)
				ae.unload();

			for (int res : resources)
				activity.getAssetLoader().unload(res);
		}
	}

	@Override
	public boolean onBack()
	{
		// Returns false after starting the close, as the other screens do.
		onBackKey();
		return false;
	}

	/**
	 * The back key skips the crates; the prize is still paid, once.
	 */
	public void onBackKey()
	{
		credit();

		if (!close_page)
			closeScreen();
	}

	/**
	 * Adds the reward to the stored coin count and commits at once, so 250 stored coins become 350
	 * even if the screen is left early.
	 */
	private void credit()
	{
		if (!credited)
		{
			credited = true;
			activity.getPrefEditor().putInt("coins", activity.getSharedPref().getInt("coins", 0) + Params.COIN_CRATE_REWARD);
			activity.getPrefEditor().commit();
		}
	}

	/**
	 * Dividing 400/1152 by the aspect turns 400 height units into a share of the width; at 16:9
	 * the crates sit at about 0.305, 0.5 and 0.695. With anim_delay 200 they scale up at 200, 350
	 * and 500 ms.
	 */
	public void loadMenu(Canvas myc, float scale, long anim_delay)
	{
		float aspect = (float) myc.getWidth() / myc.getHeight();

		// Three crates 400 units apart
		for (int k = -1; k <= 1; k++)
		{
			AnimatedElement crate = new AnimatedElement(activity.getAssetLoader(), R.drawable.results_crate_closed, 0.5f + k * (400/1152f) / aspect, 0.55f,
					myc.getWidth() / scale, myc.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, anim_delay + 150L * (k + 1));
			crates.add(crate);
			aelist.add(crate);
		}
	}

	/**
	 * Records when the close began; onDraw moves on 500 ms later. Callers check close_page first,
	 * because a second call would restart the timing.
	 */
	public void closeScreen()
	{
		close_time = time;
		close_page = true;

		for (AnimatedElement ae : aelist)
			ae.animateOut(AnimatedElement.Animation.SCALE_UP, time);
	}

	@Override
	public void onDraw(Canvas myc)
	{
		super.onDraw(myc);

		indraw = true;

		if (!isdestroy)
		{
			// In portrait nothing is drawn and another frame is asked for; this return comes
			// before the save, so there is nothing to restore.
			if (getWidth() < getHeight())
			{
				invalidate();
				return;
			}

			boolean animating = false;
			Paint paint = activity.getPaint();

			myc.save();

			// Maps 1152 units of height to the canvas, scaled up by inSampleSize for downsampled
			// art; for example, a height of 1080 with a sample size of 2 gives a scale of 1.875,
			// and h, the canvas height in units, becomes 576.
			scale = myc.getHeight() * MainActivity.bfo.inSampleSize / 1152.0f;

			float aspect = (float) myc.getWidth() / myc.getHeight();
			float w = 1152.0f * aspect / MainActivity.bfo.inSampleSize;
			float h = 1152.0f / MainActivity.bfo.inSampleSize;

			myc.scale(scale, scale);

			// Built on the first frame because the crate positions need the real canvas size.
			if (!initialized)
			{
				loadMenu(myc, scale, 200L);
				initialized = true;
			}

			// Restarting the clock here makes every entry animation start from zero once the art
			// is ready, not during loading.
			if (!loaded && activity.getAssetLoader().isCurrent())
			{
				loaded = true;
				start_time = System.currentTimeMillis();
			}

			time = System.currentTimeMillis() - start_time;

			// The tapped crate drops, then opens on the prize and the way on appears.
			if (opened != null && !prize_shown && time > open_time + 300L && !close_page)
			{
				prize_shown = true;
				opened.setPNG(R.drawable.results_crate_open);
				activity.getSounds().playEffect(R.raw.prize_appear);

				next = new AnimatedElement(activity.getAssetLoader(), R.drawable.button_414_next, 0.5f, 0.9f,
						myc.getWidth() / scale, myc.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, time + 300L);
				aelist.add(next);
			}

			Bitmap bg = activity.getAssetLoader().get(R.drawable.opening_background);
			Bitmap toppat = activity.getAssetLoader().get(R.drawable.opening_toppattern);
			Bitmap botbub = activity.getAssetLoader().get(R.drawable.opening_bubbles);

			if (bg != null && toppat != null && botbub != null)
			{
				myc.drawBitmap(bg, 0, 0, paint);
				myc.drawBitmap(toppat, w - toppat.getWidth(), 0, paint);
				myc.drawBitmap(botbub, w - botbub.getWidth(), h - botbub.getHeight(), paint);
			}

			if (loaded)
			{
				paint.setColor(Color.WHITE);

				for (AnimatedElement ae : aelist)
				{
					// pressed, or left closed once another crate was chosen
					if (ae == focus || (opened != null && ae != opened && ae != next))
						ae.setFilter(Params.filter_dark);

					if (!ae.render(myc, paint, time))
						animating = true;

					ae.setFilter(null);
				}

				// The prize above the opened crate

				Bitmap coin_icon = activity.getAssetLoader().get(R.drawable.storemenu_coinicon);

				// The prize grows vertically from 0 to 1 over 200 ms starting 300 ms after the
				// tap; at open_time + 400 it is drawn at half height.
				if (prize_shown && !close_page && opened.isLoaded())
				{
					String prize_text = "+" + activity.formatWithCommas(Params.COIN_CRATE_REWARD);

					paint.setTypeface(activity.getPiekos());
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setTextSize(coin_icon.getHeight() * 0.8f);
					paint.setColor(0xFFFFD54F);

					float prize_width = coin_icon.getWidth() * 1.2f + paint.measureText(prize_text);

					myc.save();
					myc.translate(opened.getX(time) - prize_width / 2, opened.getY(time) - opened.getHeight() * 0.6f - coin_icon.getHeight());
					myc.scale(1, Math.max(0, Math.min(1, (time - open_time - 300L) / 200f)));
					myc.drawBitmap(coin_icon, 0, -coin_icon.getHeight() / 2, paint);
					myc.drawText(prize_text, coin_icon.getWidth() * 1.2f, paint.getTextSize() * 0.35f, paint);
					myc.restore();
				}

				// Display the screen title and what to do

				paint.setColor(0xFF004C8D);

				String title_text = activity.getResources().getString(R.string.crate_bash);
				String sub_text = prize_shown ? activity.getResources().getString(R.string.crate_won).replace("X_X", activity.formatWithCommas(Params.COIN_CRATE_REWARD))
						: activity.getResources().getString(R.string.crate_tap);

				paint.setTypeface(activity.getPiekos());
				paint.setTextAlign(Paint.Align.CENTER);

				// Starts at 256*h/1536*0.7 and shrinks in proportion if wider than 1200*h/1536;
				// with h = 1152 that is 134.4, and a 1200-unit-wide title drops to 100.8 to fit
				// 900 units.
				paint.setTextSize(256 * h / 1536f * 0.7f);
				paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(title_text), 1200 * h / 1536f) / paint.measureText(title_text));

				myc.save();

				// The title and subtitle slide down a quarter of the height during the first 200
				// ms (at 100 ms they are h/8 up) and slide back up from 200 ms after the close.
				if (close_page && time > close_time + 200L)
					myc.translate(0, -h / 4f * (time - close_time - 200L) / 200f);
				else if (time < 200L)
					myc.translate(0, -h / 4f * (200L - time) / 200f);

				// Since w equals aspect*h, the title's centre sits 650/1536 of the height left of
				// the right edge.
				myc.drawText(title_text, (aspect - (650/1536f)) * h, (65 * h / 1536f) + paint.getTextSize() * 0.5f, paint);

				paint.setColor(Color.WHITE);
				paint.setTextSize(120 * h / 1536f * 0.7f);
				myc.drawText(sub_text, w / 2, 0.27f * h, paint);

				myc.restore();

				// Matches the save made before scaling at the top of the frame.
				myc.restore();

				indraw = false;

				// A non-empty "last_run_missions" sends the player to mission complete first;
				// otherwise straight to game over.
				if (close_page && close_time + 500L < time)
				{
					if (activity.getSharedPref().getString("last_run_missions", "").length() > 0)
						activity.openMissionComplete(dist, coin, coin_bonus, coin_gadget_bonus, sky);
					else
						activity.openGameOver(dist, coin, coin_bonus, coin_gadget_bonus, sky);
					return;
				}

				if (isdestroy)
				{
					destroy();
					return;
				}

				// Redraws without delay while anything moves, while closing or during the 300 ms
				// before the crate opens; when still, it posts a 50 ms redraw only when getDelays
				// reports zero.
				if (animating || close_page || (opened != null && !prize_shown))
					callInvalidate();
				else if (getDelays() == 0)
					postInvalidateDelayed(50);
			}
			else
			{
				// Art not yet ready: restore the scale and poll again in 50 ms.
				myc.restore();
				indraw = false;
				postInvalidateDelayed(50);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches do nothing before the first loaded frame or once the close has begun.
		if (isdestroy || !loaded || !initialized || close_page)
			return false;

		if (MotionEventCompat.getActionIndex(event) >= MAX_TOUCHES)
			return false;

		callInvalidate();

		switch (MotionEventCompat.getActionMasked(event))
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:

				// Only the first press takes focus; further pointers cannot steal it.
				if (focus == null)
				{
					// before the choice only the crates answer, after it only the way on
					focus = AnimatedElement.findCollision(opened == null ? crates : aelist, event.getX() / scale, event.getY() / scale);

					// After the choice a press counts only on the next button; a hit on a crate,
					// or any press before next exists, drops the focus.
					if (opened != null && focus != next)
						focus = null;
				}

				break;
			case MotionEvent.ACTION_MOVE:

				// Sliding off the pressed element cancels it, so lifting elsewhere does nothing.
				if (focus != null && focus != AnimatedElement.findCollision(aelist, event.getX() / scale, event.getY() / scale))
					focus = null;

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:

				// Releasing on next closes the screen; releasing on a crate before the choice
				// opens it, stamps it, plays the drop and pays at once.
				if (focus != null && focus == next)
				{
					activity.getSounds().playEffect(R.raw.standard_click);
					closeScreen();
				}
				else if (focus != null && opened == null)
				{
					opened = focus;
					open_time = time;
					opened.animate(AnimatedElement.Animation.STAMP, time);
					activity.getSounds().playEffect(R.raw.crate_drop);
					credit();
				}

				// Cleared on every release so the next press starts afresh.
				focus = null;

				return false;
		}

		return true;
	}

}
