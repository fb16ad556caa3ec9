/*
 * A base screen for one counter of the store. It draws on a canvas scaled so that the height is
 * 1152 design units divided by MainActivity.bfo.inSampleSize. The constructor queues its bitmaps
 * with the asset loader, and the first onDraw builds the six tiles and the back button with
 * loadMenu. The animation clock starts once the loader reports it is current. Each frame then
 * draws the elements, the tile contents, the counters, the title, the tutorial overlay and the
 * dialog. Touches set a focused element, and a release buys from a tile or closes the screen.
 * closeScreen animates everything out, and about 500 ms later onDraw hands off to the shop or to a
 * level, depending on start_shop and start_level.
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
 * A counter of the store: six tiles in two rows of three under a title, the crystal and coin
 * counters, and a back button to the store. The subclass draws what is on a tile, says what a tap
 * on it does, and sets the tutorials it takes part in (-1 for none).
 */
public abstract class StoreCounterView extends XView
{
	/**
	 * Only pointers whose action index is below this are handled, and touch_ptr has this many
	 * slots.
	 */
	private static final int MAX_TOUCHES = 2;

	protected MainActivity activity;
	private boolean indraw = false;
	private boolean isdestroy = false;
	/**
	 * Milliseconds since start_time, recomputed each frame; closeScreen and every animation read
	 * it.
	 */
	private long time = 0;
	private boolean loaded = false;
	private boolean initialized = false;
	private boolean destroyed = false;
	/**
	 * close_page freezes touches and drives the slide-out; close_time is the value of time when
	 * closing began.
	 */
	private boolean close_page = false;
	private long close_time = 0;
	/**
	 * Each of these, and each id in icons, is loaded once in the constructor and unloaded once in
	 * destroy.
	 */
	private static int resources[] =
	{
		R.drawable.storemenu_coinicon,
		R.drawable.storemenu_crystalsicon,
	};
	private int[] icons;
	private int title;
	// the hub's tutorial this counter's first one follows
	protected int hub_tutorial = -1;
	/**
	 * Its dialog is loaded whenever the hub_tutorial flag is set and this one's flag is not.
	 */
	protected int first_tutorial = -1;
	// a dialog whose button is tapped, the one where the highlighted tiles are tapped, the one
	// where back is tapped
	protected int dialog_tutorial = -1;
	protected int tiles_tutorial = -1;
	protected int back_tutorial = -1;
	/**
	 * On close, start_shop makes onDraw open the shop; otherwise start_level, which a subclass
	 * sets, starts level 0.
	 */
	private boolean start_shop = false;
	protected boolean start_level = false;
	AnimatedElement back;
	protected AnimatedElement[] tiles = new AnimatedElement[6];
	private List<AnimatedElement> aelist;
	/**
	 * The element under the finger, drawn darkened; it is cleared on release or when the finger
	 * moves off it.
	 */
	private AnimatedElement focus = null;

	/**
	 * Canvas pixels per design unit, refreshed each frame; touch coordinates are divided by it.
	 */
	private float scale;

	private long start_time;
	/**
	 * Handed on to openShop when the screen closes toward the store.
	 */
	private int[] over_data;

	/**
	 * Holds a pointer id per slot; a lifted pointer frees its slot to -1, and a new pointer takes
	 * the first -1 slot.
	 */
	private int[] touch_ptr = new int[MAX_TOUCHES];

	public StoreCounterView(MainActivity context, int[] over_data, int[] icons, int title)
	{
		super(context);

		this.over_data = over_data;
		activity = context;
		this.icons = icons;
		this.title = title;

		// Reset when the assets are ready, so animations count from the moment there is something
		// to show.
		start_time = System.currentTimeMillis();

		aelist = new LinkedList<AnimatedElement>();

		for (int res : resources)
			activity.getAssetLoader().load(res, 1);

		for (int res : icons)
			activity.getAssetLoader().load(res, 1);
	}

	/**
	 * Default art for every tile; a subclass may return different art per index.
	 */
	protected int tileArt(int i)
	{
		return R.drawable.store_tile;
	}

	// whether tile i is highlighted, and may be tapped, in tiles_tutorial
	protected boolean highlighted(int i)
	{
		// By default every tile is highlighted.
		return true;
	}

	/**
	 * Called on release over tile i, with i from 0 to 5 in reading order.
	 */
	protected abstract void buy(int i);

	/**
	 * Draws what is on tile i, in the tile's own coordinates (its centre at 0, 0).
	 */
	protected abstract void drawTileText(Canvas myc, Paint paint, int i, float tw, float th);

	// called each frame before the tutorial is loaded
	protected void onFrame()
	{
	}

	/**
	 * Called on release while dialog_tutorial is showing; a subclass may do more before releasing.
	 */
	protected void releaseDialog()
	{
		activity.releaseDialogButton();
	}

	@Override
	public void destroy()
	{
		// The guard makes repeat calls, including the one onDraw makes after a deferred destroy,
		// do nothing.
		if (!destroyed)
		{
			// isdestroy stops onDraw from drawing, and the 200 ms sleep gives a draw in progress
			// time to end before assets are unloaded.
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

			if (activity.getTutorialIndex() > 0)
			{
				int index = activity.getTutorialIndex();

				activity.unloadDialog();

				// The tutorial in progress shows again next time, and the store chain rewinds to
				// its first unfinished stage, as PlumberView.destroy does.
				activity.getPrefEditor().putBoolean("tutorial_" + index, false);
				activity.getPrefEditor().commit();

				// Example: with tutorial_21 and tutorial_25 set but tutorial_28 not, tutorial_27
				// is cleared and tutorial_26 set.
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

			// back is only non-null after loadMenu, so this unloads elements only if they were
			// built.
			if (back != null)
			{
				for (AnimatedElement ae : aelist)
					ae.unload();
			}

			for (int res : resources)
				activity.getAssetLoader().unload(res);

			for (int res : icons)
				activity.getAssetLoader().unload(res);
		}
	}

	@Override
	public boolean onBack()
	{
		// While a tutorial dialog is up, back only dismisses it; otherwise the first press starts
		// closing toward the shop.
		if (activity.getTutorialIndex() > 0)
			activity.unloadDialog();
		else if (!close_page)
		{
			closeScreen();
			start_shop = true;
		}
		return false;
	}

	public void loadMenu(Canvas myc, float scale, long anim_delay)
	{
		float aspect = (float) myc.getWidth() / myc.getHeight();
		// 1.7777778 is 16:9 and 0.44444442 is 16:9 minus 4:3, so scdown is 0 at 16:9 and 1 at 4:3,
		// where tiles get scale 0.88.
		float scdown = (1.7777778f - aspect) / 0.44444442f;

		// two rows of three tiles, which shrink at 4:3 as the hub's big buttons do
		for (int i = 0; i < tiles.length; i++)
		{
			// Column i % 3 gives an x step of 430/1152, divided by aspect to stay a share of the
			// height. Row i / 3 puts y at 430/1152 or 800/1152. Tile 4 is at x 0.5 and y 800/1152,
			// and it starts 200 ms after anim_delay.
			tiles[i] = new AnimatedElement(activity.getAssetLoader(), tileArt(i),
					0.5f + ((i % 3 - 1) * 430 / 1152f) * (1 - 0.12f * scdown) / aspect,
					(430 + (i / 3) * 370) / 1152f,
					myc.getWidth() / scale, myc.getHeight() / scale,
					AnimatedElement.Animation.SCALE_UP, anim_delay + 50L * i);
			tiles[i].setScale(1 - 0.12f * scdown);
			aelist.add(tiles[i]);
		}

		// Back is staggered 300 ms after anim_delay, 50 ms after the last tile.
		back = new AnimatedElement(activity.getAssetLoader(), R.drawable.opening_button_back, (82.5f/768) / aspect, 699f/768,
				myc.getWidth() / scale, myc.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, anim_delay + 300L);

		aelist.add(back);
	}

	public void closeScreen()
	{
		// Closing begins on the current frame's clock, and onDraw hands off once time passes
		// close_time + 500.
		close_time = time;
		close_page = true;

		if (back != null)
		{
			for (AnimatedElement ae : aelist)
				ae.animateOut(time);
		}
	}

	// scales the text size down so that text fits in width
	protected static void fit(Paint paint, String text, float width)
	{
		// The size is only ever shrunk. For example, text measuring 300 against a width of 250
		// scales the size by 250/300.
		paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(text), width) / paint.measureText(text));
	}

	// setColor also sets alpha, so the pulse of the tutorial highlight is kept
	protected void whiteText(Paint paint)
	{
		int alpha = paint.getAlpha();
		paint.setColor(Color.WHITE);
		paint.setAlpha(alpha);
		paint.setTypeface(activity.getPiekos());
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * A tile's icon, its name and a line under it, as the station and the gadgets draw them.
	 */
	protected void drawNamedTile(Canvas myc, Paint paint, Bitmap icon, String name_text, String line_text, float tw, float th)
	{
		// The icon is centred horizontally, with its centre a quarter of the tile height above the
		// tile centre.
		myc.drawBitmap(icon, -icon.getWidth() / 2, -th * 0.25f - icon.getHeight() / 2, paint);

		whiteText(paint);

		paint.setTextSize(th * 0.13f);
		fit(paint, name_text, tw * 0.85f);
		// Lowering the baseline by 0.28 of the text size puts the glyphs roughly centred on the
		// intended line, here and in the counters.
		myc.drawText(name_text, 0, th * 0.04f + paint.getTextSize() * 0.28f, paint);

		paint.setTextSize(th * 0.11f);
		myc.drawText(line_text, 0, th * 0.2f + paint.getTextSize() * 0.28f, paint);
	}

	// the currency icon and the price centred together at y, in the paint's text size
	protected void drawPrice(Canvas myc, Paint paint, Bitmap icon, String price_text, float th, float y)
	{
		float icon_w = icon.getWidth() * 0.6f;
		float price_w = paint.measureText(price_text);
		// Icon at 60% size, a gap of 0.05 th, then the price, centred on 0. E.g. an icon 100 wide,
		// th 400 and a price 120 wide give left -100, icon centre -70 and text from -20.
		float left = -(icon_w + th * 0.05f + price_w) / 2;

		myc.save();
		myc.translate(left + icon_w / 2, y);
		myc.scale(0.6f, 0.6f);
		myc.drawBitmap(icon, -icon.getWidth() / 2, -icon.getHeight() / 2, paint);
		myc.restore();

		// The alignment is left at LEFT for whatever the subclass draws next.
		paint.setTextAlign(Paint.Align.LEFT);
		myc.drawText(price_text, left + icon_w + th * 0.05f, y + paint.getTextSize() * 0.28f, paint);
	}

	private void drawTile(Canvas myc, Paint paint, int i)
	{
		AnimatedElement ae = tiles[i];

		myc.save();
		myc.translate(ae.getX(time), ae.getY(time));
		// Vertical scale runs from 0 to the tile scale over SCALE_TIME of the tile's elapsed time,
		// so the text grows with the tile's scale-up.
		myc.scale(ae.getScale(), Math.max(0, Math.min(1, ae.getElapsed(time) / (float) AnimatedElement.SCALE_TIME)) * ae.getScale());

		drawTileText(myc, paint, i, ae.getWidth(), ae.getHeight());

		myc.restore();
	}

	@Override
	public void onDraw(Canvas myc)
	{
		super.onDraw(myc);

		indraw = true;

		if (!isdestroy)
		{
			// In portrait nothing is drawn; the view keeps redrawing until it is laid out wide.
			if (getWidth() < getHeight())
			{
				invalidate();
				return;
			}

			boolean animating = false;
			Paint paint = activity.getPaint();

			myc.save();

			// E.g. inSampleSize 2 and a 720-pixel-tall canvas give scale 1.25, with h = 576 design
			// units.
			scale = myc.getHeight() * MainActivity.bfo.inSampleSize / 1152.0f;

			float aspect = (float) myc.getWidth() / myc.getHeight();
			float w = 1152.0f * aspect / MainActivity.bfo.inSampleSize;
			float h = 1152.0f / MainActivity.bfo.inSampleSize;

			myc.scale(scale, scale);

			if (!initialized)
			{
				// The tiles are built on the first frame because their positions need the canvas
				// size.
				loadMenu(myc, scale, 200L);
				initialized = true;
			}

			if (!loaded && activity.getAssetLoader().isCurrent())
			{
				loaded = true;
				start_time = System.currentTimeMillis();
			}

			time = System.currentTimeMillis() - start_time;

			onFrame();

			if (activity.getSharedPref().getBoolean("tutorial_" + hub_tutorial, false) && !activity.getSharedPref().getBoolean("tutorial_" + first_tutorial, false))
			{
				activity.loadDialog(first_tutorial, 1152.0f / MainActivity.bfo.inSampleSize * myc.getWidth() / myc.getHeight(), 1152.0f / MainActivity.bfo.inSampleSize, paint);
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

			// Until the loader is current only the background is drawn and the view polls every 50
			// ms, as in the else branch below.
			if (loaded)
			{
				paint.setColor(Color.WHITE);

				for (AnimatedElement ae : aelist)
				{
					// The darkening filter is set for this one render and removed straight after,
					// so other elements are unaffected.
					if (ae == focus)
						ae.setFilter(Params.filter_dark);

					// render returns false while an element is still animating, which keeps frames
					// coming without delay.
					if (!ae.render(myc, paint, time))
						animating = true;

					if (ae == focus)
						ae.setFilter(null);
				}

				for (int i = 0; i < tiles.length; i++)
					drawTile(myc, paint, i);

				// the counters, as the hub draws them

				String crystal_text = activity.formatWithCommas(activity.getSharedPref().getInt("crystals", 0));
				String coin_tot_text = activity.formatWithCommas(activity.getSharedPref().getInt("coins", 0));

				paint.setTypeface(activity.getPiekos());
				paint.setTextAlign(Paint.Align.LEFT);

				// Both counters are fitted with the same paint, and fit only shrinks, so they
				// share the smaller of the two sizes.
				paint.setTextSize(128 * h / 1536f * 0.7f);
				fit(paint, crystal_text, 250 * h / 1536f);
				fit(paint, coin_tot_text, 250 * h / 1536f);

				myc.save();
				paint.setColor(0xFF004C8D);

				// The counters slide right by h per 200 ms, into view over the first 200 ms and
				// out from 200 ms after closing begins.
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

				// the title

				String title_text = activity.getResources().getString(title);

				paint.setTextAlign(Paint.Align.CENTER);

				paint.setTextSize(256 * h / 1536f * 0.7f);
				fit(paint, title_text, 1200 * h / 1536f);

				myc.save();

				// The title slides in from, and out to, a quarter of the height above its place on
				// the same 200 ms schedule.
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

				// the tutorial dialogs, over the dimmed screen with the element to tap pulsing

				if (activity.getTutorialIndex() > 0)
				{
					// Half-transparent black dims everything drawn so far, and the element to tap
					// is drawn again above it.
					paint.setColor(0x80000000);
					myc.drawPaint(paint);

					paint.setColor(Color.WHITE);

					if (activity.getTutorialIndex() == tiles_tutorial)
					{
						for (int i = 0; i < tiles.length; i++)
						{
							if (!highlighted(i))
								continue;

							if (focus == tiles[i])
								paint.setColorFilter(Params.filter_dark);
							else
								paint.setAlpha((int)(255L * Math.abs(500L - System.currentTimeMillis() % 1000) / 500));

							tiles[i].render(myc, paint, time);
							drawTile(myc, paint, i);

							paint.setColorFilter(null);
							paint.setAlpha(255);
						}
					}
					else if (activity.getTutorialIndex() == back_tutorial)
					{
						if (focus == back)
							paint.setColorFilter(Params.filter_dark);
						else
							paint.setAlpha((int)(255L * Math.abs(500L - System.currentTimeMillis() % 1000) / 500));

						back.render(myc, paint, time);

						paint.setColorFilter(null);
					}

					paint.setAlpha(255);
				}

				activity.drawDialog(myc, paint);

				myc.restore();

				// Cleared before any early return, so destroy no longer waits on this frame.
				indraw = false;

				// After 500 ms of closing the hand-off happens, and no further frame is asked for.
				if (close_page && close_time + 500L < time)
				{
					if (start_shop)
						activity.openShop(over_data);
					else if (start_level)
						activity.startLevel(0);
					return;
				}

				if (isdestroy)
				{
					destroy();
					return;
				}

				// The screen redraws at once while animating or closing; otherwise it polls every
				// 50 ms only when getDelays() is 0.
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
		// Touches are ignored until the tiles exist and the assets are ready, and once closing or
		// destroying has begun.
		if (isdestroy || !loaded || !initialized || close_page)
			return false;

		int ptr_index = MotionEventCompat.getActionIndex(event);

		int ptr_id = event.getPointerId(ptr_index);

		if (ptr_index < MAX_TOUCHES)
		{
			callInvalidate();

			float x = MotionEventCompat.getX(event, ptr_index);
			float y = MotionEventCompat.getY(event, ptr_index);

			boolean ptr_found = false;
			int i;

			// From here on ptr_index is the slot of this pointer in touch_ptr, not the event's
			// action index.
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

					// During dialog_tutorial only the dialog button reacts, and tiles and back are
					// not hit-tested.
					if (activity.getTutorialIndex() == dialog_tutorial)
					{
						if (activity.dialogInRange(x / scale, y / scale))
							activity.pressDialogButton();
					}
					else if (focus == null)
					{
						// The hit test is in design units, the same space the elements were laid
						// out in.
						focus = AnimatedElement.findCollision(aelist, event.getX() / scale, event.getY() / scale);

						// during the tutorial only the highlighted elements answer

						if (activity.getTutorialIndex() == tiles_tutorial)
						{
							// A hit on a tile that is not highlighted is dropped, as is anything
							// else.
							boolean on_tile = false;

							for (int n = 0; n < tiles.length; n++)
							{
								if (focus == tiles[n] && highlighted(n))
									on_tile = true;
							}

							if (!on_tile)
								focus = null;
						}
						else if (activity.getTutorialIndex() == back_tutorial)
						{
							if (focus != back)
								focus = null;
						}

						// The click only sounds for a press the current tutorial accepts.
						if (focus != null)
							activity.getSounds().playEffect(R.raw.standard_click);
					}

					break;
				case MotionEvent.ACTION_MOVE:

					if (activity.getTutorialIndex() == dialog_tutorial)
					{
						if (!activity.dialogInRange(x / scale, y / scale))
							activity.offDialogButton();
					}
					else if (focus != null)
					{
						// Moving off the pressed element cancels it, so releasing elsewhere does
						// nothing.
						if (focus != AnimatedElement.findCollision(aelist, event.getX() / scale, event.getY() / scale))
							focus = null;
					}

					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:

					if (activity.getTutorialIndex() == dialog_tutorial)
					{
						releaseDialog();
					}
					else if (focus == back)
					{
						// Any tutorial dialog is dismissed first, then the screen closes toward
						// the shop.
						if (activity.getTutorialIndex() > 0)
							activity.unloadDialog();

						closeScreen();
						start_shop = true;
					}
					else if (focus != null)
					{
						for (int n = 0; n < tiles.length; n++)
						{
							if (focus == tiles[n])
								buy(n);
						}

						// tapping a tile, bought or refused, leads on to the next tutorial
						if (activity.getTutorialIndex() == tiles_tutorial)
						{
							activity.pressDialogButton();
							activity.releaseDialogButton();
						}
					}

					focus = null;

					// Frees the slot for the next pointer to go down.
					touch_ptr[ptr_index] = -1;

					// Release returns false; down and move return true to keep getting the
					// gesture.
					return false;
			}

			return true;
		}

		return false;
	}

}
