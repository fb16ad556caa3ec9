/*
 * Sets up the shared store tile screen for six upgrades: it passes the icon list and title to
 * StoreCounterView, sets that class's tutorial step numbers, and supplies the buying rule and the
 * tile text. Levels are read from "upgrade_" + i with a default of 1. buy and drawTileText both
 * index UPGRADE_PRICES[i] by the current level, so the price shown is the price charged.
 */
package com.brirorio.shivaay.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;
import com.brirorio.shivaay.parameters.Params;

/**
 * The Omnitrix station: raises "upgrade_0".."upgrade_5" one level at a time for coins, at
 * Params.UPGRADE_PRICES[i][level]; the top level is the length of that row.
 */
public class OmnitrixView extends StoreCounterView
{
	private static int icons[] =
	{
		R.drawable.store_upgrade_0,
		R.drawable.store_upgrade_1,
		R.drawable.store_upgrade_2,
		R.drawable.store_upgrade_3,
		R.drawable.store_upgrade_4,
		R.drawable.store_upgrade_5,
	};
	private static int names[] =
	{
		R.string.store_upgrade_name_0,
		R.string.store_upgrade_name_1,
		R.string.store_upgrade_name_2,
		R.string.store_upgrade_name_3,
		R.string.store_upgrade_name_4,
		R.string.store_upgrade_name_5,
	};
	/**
	 * Names the superclass's tile array; it refers to the same array, not a copy.
	 */
	AnimatedElement[] upgrades = tiles;

	public OmnitrixView(MainActivity context, int[] over_data)
	{
		super(context, over_data, icons, R.string.omnitrix_station_1);

		// 24 follows the hub's 23; its Next leads to 25
		hub_tutorial = 23;
		first_tutorial = 24;
		dialog_tutorial = 24;
		tiles_tutorial = 25;
		back_tutorial = 26;
	}

	@Override
	protected void buy(int i)
	{
		// With row length 5, level 1 costs UPGRADE_PRICES[i][1] and level 4 costs [4]. Level 5 is
		// the top level, and the purchase is refused with the no-money sound.
		int level = activity.getSharedPref().getInt("upgrade_" + i, 1);
		int coins = activity.getSharedPref().getInt("coins", 0);

		if (level >= Params.UPGRADE_PRICES[i].length || coins < Params.UPGRADE_PRICES[i][level])
		{
			activity.getSounds().playEffect(R.raw.nomoney);
			return;
		}

		// The coin deduction and the level increase are committed together.
		activity.getPrefEditor().putInt("coins", coins - Params.UPGRADE_PRICES[i][level]);
		activity.getPrefEditor().putInt("upgrade_" + i, level + 1);
		activity.getPrefEditor().commit();

		activity.getSounds().playEffect(R.raw.prize_appear);
	}

	/**
	 * The upgrade's icon, name and level, and the coins for the next level (none at the top).
	 */
	@Override
	protected void drawTileText(Canvas myc, Paint paint, int i, float tw, float th)
	{
		Bitmap icon = activity.getAssetLoader().get(icons[i]);
		Bitmap coin_icon = activity.getAssetLoader().get(R.drawable.storemenu_coinicon);

		// The same default of 1 as buy, so a stored level and the one shown never disagree.
		int level = activity.getSharedPref().getInt("upgrade_" + i, 1);
		int top = Params.UPGRADE_PRICES[i].length;

		drawNamedTile(myc, paint, icon, activity.getString(names[i]), activity.getString(R.string.store_level, level, top), tw, th);

		paint.setTextSize(th * 0.12f);

		// Below the top level the next price is drawn with a coin icon; at the top a label takes
		// its place at the same height.
		if (level < top)
			drawPrice(myc, paint, coin_icon, activity.formatWithCommas(Params.UPGRADE_PRICES[i][level]), th, th * 0.36f);
		else
			myc.drawText(activity.getString(R.string.store_top_level), 0, th * 0.36f + paint.getTextSize() * 0.28f, paint);
	}

}
