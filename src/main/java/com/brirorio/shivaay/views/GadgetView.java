package com.brirorio.shivaay.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;
import com.brirorio.shivaay.parameters.Params;

/**
 * Gadget central: buys gadgets "gadgets_0".."gadgets_5" for crystals, one at a time, at
 * Params.GADGET_PRICE[i]. The store tutorial ends here and starts a run.
 */
public class GadgetView extends StoreCounterView
{
	private static int icons[] =
	{
		R.drawable.store_gadget_0,
		R.drawable.store_gadget_1,
		R.drawable.store_gadget_2,
		R.drawable.store_gadget_3,
		R.drawable.store_gadget_4,
		R.drawable.store_gadget_5,
	};
	private static int names[] =
	{
		R.string.store_gadget_name_0,
		R.string.store_gadget_name_1,
		R.string.store_gadget_name_2,
		R.string.store_gadget_name_3,
		R.string.store_gadget_name_4,
		R.string.store_gadget_name_5,
	};
	AnimatedElement[] gadgets = tiles;

	public GadgetView(MainActivity context, int[] over_data)
	{
		super(context, over_data, icons, R.string.gadget_central_1);

		// 28 follows the hub's 27; tapping a gadget leads to 29
		hub_tutorial = 27;
		first_tutorial = 28;
		tiles_tutorial = 28;
		dialog_tutorial = 29;
	}

	// after 29's OK the tutorial's run starts
	@Override
	protected void releaseDialog()
	{
		if (activity.releaseDialogButton())
		{
			closeScreen();
			start_level = true;
		}
	}

	// the revive tokens start at one, as the continue screen reads them
	private int owned(int i)
	{
		return activity.getSharedPref().getInt("gadgets_" + i, i == 1 ? 1 : 0);
	}

	@Override
	protected void buy(int i)
	{
		int crystals = activity.getSharedPref().getInt("crystals", 0);

		if (crystals < Params.GADGET_PRICE[i])
		{
			activity.getSounds().playEffect(R.raw.nomoney);
			return;
		}

		activity.getPrefEditor().putInt("crystals", crystals - Params.GADGET_PRICE[i]);
		activity.getPrefEditor().putInt("gadgets_" + i, owned(i) + 1);
		activity.getPrefEditor().commit();

		activity.getSounds().playEffect(R.raw.prize_appear);
	}

	/**
	 * The gadget's icon, name and owned count, and its price in crystals.
	 */
	@Override
	protected void drawTileText(Canvas myc, Paint paint, int i, float tw, float th)
	{
		Bitmap icon = activity.getAssetLoader().get(icons[i]);
		Bitmap crystal_icon = activity.getAssetLoader().get(R.drawable.storemenu_crystalsicon);

		drawNamedTile(myc, paint, icon, activity.getString(names[i]), activity.getString(R.string.store_owned, owned(i)), tw, th);

		paint.setTextSize(th * 0.12f);
		drawPrice(myc, paint, crystal_icon, activity.formatWithCommas(Params.GADGET_PRICE[i]), th, th * 0.36f);
	}

}
