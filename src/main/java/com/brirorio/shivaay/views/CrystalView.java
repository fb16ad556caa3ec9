package com.brirorio.shivaay.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;
import com.brirorio.shivaay.parameters.Params;

/**
 * Six crystal packs. Types 0, 1, 4 and 5 are bought in the store through buyCrystals, and
 * MainActivity credits them; types 2 and 3 are exchanged here for coins.
 */
public class CrystalView extends StoreCounterView
{
	// set on the billing thread, played on the next frame
	private volatile boolean purchased = false;
	AnimatedElement[] packs = tiles;

	public CrystalView(MainActivity context, int[] over_data)
	{
		super(context, over_data, new int[0], R.string.crystals_1);

		// 21 follows the hub's 20; its text gets the crystal count
		hub_tutorial = 20;
		first_tutorial = 21;
		tiles_tutorial = 21;
		back_tutorial = 22;
	}

	/**
	 * Called on MainActivity's billing thread after it has credited the crystals.
	 */
	public void onPurchaseSuccess()
	{
		purchased = true;
		postInvalidate();
	}

	public void onPurchaseCancelled()
	{
		invalidate();
	}

	private static boolean exchanged(int type)
	{
		return type == 2 || type == 3;
	}

	@Override
	protected int tileArt(int type)
	{
		return exchanged(type) ? R.drawable.store_pack_exchange : R.drawable.store_pack_store;
	}

	// 21 highlights the exchanged packs
	@Override
	protected boolean highlighted(int type)
	{
		return exchanged(type);
	}

	@Override
	protected void onFrame()
	{
		if (purchased)
		{
			purchased = false;
			activity.getSounds().playEffect(R.raw.prize_appear);
		}
	}

	@Override
	protected void buy(int type)
	{
		if (exchanged(type))
		{
			int coins = activity.getSharedPref().getInt("coins", 0);

			if (coins < Params.CRYSTAL_SCREEN_PRICES[type])
			{
				activity.getSounds().playEffect(R.raw.nomoney);
				return;
			}

			activity.getPrefEditor().putInt("coins", coins - Params.CRYSTAL_SCREEN_PRICES[type]);
			activity.getPrefEditor().putInt("crystals", activity.getSharedPref().getInt("crystals", 0) + Params.CRYSTAL_SCREEN_QUANTITIES[type]);
			activity.getPrefEditor().commit();

			activity.getSounds().playEffect(R.raw.prize_appear);
		}
		else
			activity.buyCrystals(type);
	}

	/**
	 * The crystals on the tile, its quantity and its price: the store's label for the packs bought
	 * with money, or the coins asked for the exchanged ones.
	 */
	@Override
	protected void drawTileText(Canvas myc, Paint paint, int type, float tw, float th)
	{
		Bitmap crystal_icon = activity.getAssetLoader().get(R.drawable.storemenu_crystalsicon);
		Bitmap coin_icon = activity.getAssetLoader().get(R.drawable.storemenu_coinicon);

		String quantity_text = activity.getString(R.string.store_crystals_quantity, activity.formatWithCommas(Params.CRYSTAL_SCREEN_QUANTITIES[type]));
		String price_text = exchanged(type) ? activity.formatWithCommas(Params.CRYSTAL_SCREEN_PRICES[type]) : Params.IAP_PRICES[type];

		myc.drawBitmap(crystal_icon, -crystal_icon.getWidth() / 2, -th * 0.22f - crystal_icon.getHeight() / 2, paint);

		whiteText(paint);

		paint.setTextSize(th * 0.15f);
		fit(paint, quantity_text, tw * 0.85f);
		myc.drawText(quantity_text, 0, th * 0.1f + paint.getTextSize() * 0.28f, paint);

		paint.setTextSize(th * 0.13f);

		if (exchanged(type))
			drawPrice(myc, paint, coin_icon, price_text, th, th * 0.33f);
		else
		{
			fit(paint, price_text, tw * 0.85f);
			myc.drawText(price_text, 0, th * 0.33f + paint.getTextSize() * 0.28f, paint);
		}
	}

}
