/*
 * Shows the missions met in the last run as a column of tabs on a canvas scaled so its height
 * spans 1152 units divided by the decode sample size. The constructor parses the stored indices
 * and unlocks achievements for some of them. On the first frame onDraw builds the next button,
 * timed to follow the last tab. Tabs unfold one after another and fold together on close. Next or
 * back calls closeScreen, and 500 ms later onDraw opens game over with the run totals passed
 * through.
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
 * Lists the missions met in the run that just ended ("last_run_missions") with the crystals each
 * paid. GameModel has already paid them, so this screen only shows them.
 */
public class MissionCompleteView extends XView
{
	/**
	 * Presses whose pointer index is this or higher are ignored.
	 */
	private static final int MAX_TOUCHES = 2;

	private MainActivity activity;
	private boolean indraw = false;
	private boolean isdestroy = false;
	private boolean destroyed = false;
	private long time = 0;
	private long start_time;
	private boolean loaded = false;
	private boolean initialized = false;
	private float scale;
	private boolean close_page = false;
	private long close_time = 0;
	/**
	 * Loaded in the constructor and unloaded in destroy.
	 */
	private static int resources[] =
	{
		R.drawable.missionscreen_missiontab,
		R.drawable.missionscreen_tab_crystals,
	};
	private List<AnimatedElement> aelist;
	private AnimatedElement next;
	private AnimatedElement focus = null;
	/**
	 * Zero-based mission indices in stored order, used both for the mission text and as the index
	 * into MISSION_BONUS.
	 */
	private List<Integer> missions;

	private int dist, coin, coin_bonus, coin_gadget_bonus, sky;

	public MissionCompleteView(MainActivity context, int dist, int coin, int coin_bonus, int coin_gadget_bonus, int sky)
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

		missions = new LinkedList<Integer>();

		// Blank pieces are skipped, so an empty preference or a trailing comma adds nothing;
		// "0,4," gives [0, 4]. A piece that is not a number makes parseInt throw.
		for (String s : activity.getSharedPref().getString("last_run_missions", "").split(","))
		{
			if (s.trim().length() == 0)
				continue;

			int i = Integer.parseInt(s.trim());
			missions.add(i);

			// Switching on i + 1 makes the cases match 1-based mission numbers: index 1 is mission
			// 2 and unlocks achievement_really_start. Only missions 2 to 6 unlock anything here.
			switch (i + 1)
			{
				case 2:
					activity.unlockAchievement(R.string.achievement_really_start);
					break;
				case 3:
					activity.unlockAchievement(R.string.achievement_really_bored);
					break;
				case 4:
					activity.unlockAchievement(R.string.achievement_bored);
					break;
				case 5:
					activity.unlockAchievement(R.string.achievement_humble);
					break;
				case 6:
					activity.unlockAchievement(R.string.achievement_arrogant);
					break;
			}
		}
	}

	@Override
	public void destroy()
	{
		// Runs at most once; next is the only animated element, so it alone is unloaded, after a
		// 200 ms wait if a frame is being drawn.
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

			if (next != null)
				next.unload();

			for (int res : resources)
				activity.getAssetLoader().unload(res);
		}
	}

	@Override
	public boolean onBack()
	{
		// Closing leads on to game over; false is returned as on the other screens.
		closeScreen();
		return false;
	}

	/**
	 * Goes on to the game-over screen once the close animation has run; later calls do nothing.
	 */
	public void closeScreen()
	{
		// The guard keeps a repeated call from restarting the close timing.
		if (close_page)
			return;

		close_time = time;
		close_page = true;

		if (next != null)
			next.animateOut(time);
	}

	@Override
	public void onDraw(Canvas myc)
	{
		super.onDraw(myc);

		indraw = true;

		if (!isdestroy)
		{
			if (getWidth() < getHeight())
			{
				invalidate();
				return;
			}

			boolean animating = false;
			Paint paint = activity.getPaint();

			myc.save();

			scale = myc.getHeight() * MainActivity.bfo.inSampleSize / 1152.0f;

			float aspect = (float) myc.getWidth() / myc.getHeight();
			float w = 1152.0f * aspect / MainActivity.bfo.inSampleSize;
			float h = 1152.0f / MainActivity.bfo.inSampleSize;

			myc.scale(scale, scale);

			// Delayed 300 + 150 ms per mission so it follows the tabs: with 3 missions the last
			// tab finishes at 700 ms and the button starts at 750.
			if (!initialized)
			{
				next = new AnimatedElement(activity.getAssetLoader(), R.drawable.button_414_next, 0.5f, 0.9f,
						myc.getWidth() / scale, myc.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, 300L + 150L * missions.size());
				aelist.add(next);
				initialized = true;
			}

			if (!loaded && activity.getAssetLoader().isCurrent())
			{
				loaded = true;
				start_time = System.currentTimeMillis();
			}

			time = System.currentTimeMillis() - start_time;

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
				Bitmap missiontab = activity.getAssetLoader().get(R.drawable.missionscreen_missiontab);
				Bitmap missioncrystal = activity.getAssetLoader().get(R.drawable.missionscreen_tab_crystals);

				// One tab a mission, shrunk together when they would not fit between the title
				// and the button.
				float tab_scale = Math.min(1, 0.6f * h / (missions.size() * missiontab.getHeight() * 1.1f));
				float row = missiontab.getHeight() * 1.1f * tab_scale;

				paint.setTypeface(activity.getEarthman());
				// Starts at half a tab height; each text wider than 0.6 of a tab scales the
				// running size down in proportion, and since the size only falls, the final size
				// fits the widest text.
				paint.setTextSize(missiontab.getHeight() / 2);

				String[] texts = new String[missions.size()];

				// The text size shrinks until every mission text fits its tab
				for (int k = 0; k < texts.length; k++)
				{
					texts[k] = MissionView.getMissionText(activity, missions.get(k));
					paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(texts[k]), missiontab.getWidth() * 0.6f) / paint.measureText(texts[k]));
				}

				float mission_size = paint.getTextSize();

				for (int k = 0; k < texts.length; k++)
				{
					int i = missions.get(k);
					// Tab k starts unfolding at 200 + 150k ms and takes 200 ms. On close, elapsed
					// is capped at 200 minus the time since closing, so all tabs fold together;
					// 100 ms after the close each is at half height. Tabs with elapsed at or below
					// zero are skipped.
					long elapsed = time - 200L - 150L * k;

					if (close_page)
						elapsed = Math.min(elapsed, 200L - (time - close_time));

					if (elapsed <= 0)
						continue;

					if (elapsed < 200L)
						animating = true;

					myc.save();
					// Tabs are centred as a block on 0.55 of the height; with 3 tabs the offsets
					// are -1, 0 and +1 rows.
					myc.translate(w / 2, h * 0.55f + (k - (texts.length - 1) / 2f) * row);
					myc.scale(tab_scale, tab_scale * Math.min(1, elapsed / 200f));

					myc.drawBitmap(missiontab, -missiontab.getWidth() / 2, -missiontab.getHeight() / 2, paint);
					myc.drawBitmap(missioncrystal, missiontab.getWidth() / 2 - missioncrystal.getWidth(), -missioncrystal.getHeight() / 2, paint);

					paint.setColor(Color.WHITE);
					paint.setTypeface(activity.getEarthman());
					paint.setTextAlign(Paint.Align.CENTER);
					paint.setTextSize(mission_size);
					// Shifted left by 0.12 of the tab width to leave room for the crystal and its
					// count.
					myc.drawText(texts[k], -missiontab.getWidth() * 0.12f, paint.getTextSize() * 0.35f, paint);

					// the crystals this mission paid, left of the crystal
					paint.setColor(0xFF00E5FF);
					paint.setTypeface(activity.getPiekos());
					paint.setTextAlign(Paint.Align.RIGHT);
					paint.setTextSize(missiontab.getHeight() * 0.45f);
					// The crystals each mission pays, right-aligned just left of the crystal icon.
					myc.drawText("+" + activity.formatWithCommas(Params.MISSION_BONUS[i]), missiontab.getWidth() / 2 - missioncrystal.getWidth() * 1.1f, paint.getTextSize() * 0.35f, paint);

					myc.restore();
				}

				paint.setColor(Color.WHITE);

				for (AnimatedElement ae : aelist)
				{
					// Only the pressed button is dimmed, and its filter is removed right after
					// rendering.
					if (ae == focus)
						ae.setFilter(Params.filter_dark);

					if (!ae.render(myc, paint, time))
						animating = true;

					if (ae == focus)
						ae.setFilter(null);
				}

				// Display the screen title

				paint.setColor(0xFF004C8D);

				String title_text = activity.getResources().getString(R.string.mission_complete);

				paint.setTypeface(activity.getPiekos());
				paint.setTextAlign(Paint.Align.CENTER);

				paint.setTextSize(256 * h / 1536f * 0.7f);
				paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(title_text), 1200 * h / 1536f) / paint.measureText(title_text));

				myc.save();

				// The title slides down from a quarter of the height above during the first 200 ms
				// and back up from 200 ms after the close.
				if (close_page && time > close_time + 200L)
					myc.translate(0, -h / 4f * (time - close_time - 200L) / 200f);
				else if (time < 200L)
					myc.translate(0, -h / 4f * (200L - time) / 200f);

				myc.drawText(title_text, (aspect - (650/1536f)) * h, (65 * h / 1536f) + paint.getTextSize() * 0.5f, paint);

				myc.restore();

				myc.restore();

				indraw = false;

				// 500 ms after the close started, leaves for game over.
				if (close_page && close_time + 500L < time)
				{
					activity.openGameOver(dist, coin, coin_bonus, coin_gadget_bonus, sky);
					return;
				}

				if (isdestroy)
				{
					destroy();
					return;
				}

				// Redraws without delay while tabs or the button move or while closing; otherwise
				// it posts a 50 ms redraw only when getDelays reports zero.
				if (animating || close_page)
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

				if (focus == null)
				{
					// Only the first press takes focus; the click sounds on the press rather than
					// on the release.
					focus = AnimatedElement.findCollision(aelist, event.getX() / scale, event.getY() / scale);

					if (focus != null)
						activity.getSounds().playEffect(R.raw.standard_click);
				}

				break;
			case MotionEvent.ACTION_MOVE:

				// Sliding off the button cancels the press.
				if (focus != null && focus != AnimatedElement.findCollision(aelist, event.getX() / scale, event.getY() / scale))
					focus = null;

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:

				// Releasing on next closes the screen; any other release only clears the focus.
				if (focus == next)
					closeScreen();

				focus = null;

				return false;
		}

		return true;
	}

}
