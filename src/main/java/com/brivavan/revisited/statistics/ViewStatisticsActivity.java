/*
 * Shows win statistics for every game, one row per game and one per extra variation. From a row
 * the player can pick an entry to play or ask for the statistics to be cleared. launchForResult
 * gathers the entries from the game manager, sorts them and passes them in a serializable Intent
 * extra, which onCreate hands to a StatisticsAdapter. Both choices end the activity with a result
 * code and change no data here: RESULT_FIRST_USER asks to clear, and RESULT_FIRST_USER + 1 carries
 * the chosen game and variation as extras.
 */
package com.brivavan.revisited.statistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.brivavan.revisited.R;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.rules.engine.Variant;
import com.brivavan.revisited.util.StringResolver;
import game.state.Score;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Display list of game statistics.
 *
 * variationIndex in StatisticsEntry:
 * 0 : standard game
 * 1 : variation 1
 * 2 : variation 2
 * 3 : variation 3 (etc.)
 */
public class ViewStatisticsActivity extends ListActivity
{

	/**
	 * Result extras that the caller reads when the result code is RESULT_FIRST_USER + 1.
	 */
	public final static String EXTRA_GAME_ID = "selectedGameId";
	public final static String EXTRA_VARIATION_ID = "selectedGameVariationId";

	/**
	 * Private key for handing the sorted entry list from launchForResult to onCreate.
	 */
	private final static String EXTRA_STATISTICS_LIST = "statisticsList";

	/**
	 * The options menu and the context menu share these ids, so the clear choice from either menu
	 * reaches confirmExit.
	 */
	private final static int MENU_ITEM_CLEAR = Menu.FIRST;
	private final static int MENU_ITEM_SELECT = Menu.FIRST + 1;


	/** Confirm then return RESULT_FIRST_USER for clear data. */
	private void confirmExit()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.txt_ask_clear_data).setTitle(R.string.General_dialog_title);
		builder.setPositiveButton(R.string.General_btn_yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// Only the yes button sets a result and finishes; no just closes the
						// dialog and leaves the list open.
						setResult(RESULT_FIRST_USER);
						finish();
					}
				})
				.setNegativeButton(R.string.General_btn_no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/** Confirm then return RESULT_FIRST_USER + 1 for variation for requested game. */
	private void confirmSelectVariation(final int gameId, final int variationIndex, final String name)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.txt_choose_variation, name))
				.setTitle(R.string.label_select_game_variation);
		builder.setPositiveButton(R.string.General_btn_yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// The chosen game id and variation index go back to the caller as extras,
						// with result code RESULT_FIRST_USER + 1.
						Intent resultIntent = new Intent();
						resultIntent.putExtra(EXTRA_GAME_ID, gameId);
						resultIntent.putExtra(EXTRA_VARIATION_ID, variationIndex);
						setResult(RESULT_FIRST_USER + 1, resultIntent);
						finish();
					}
				})
				.setNegativeButton(R.string.General_btn_no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/** Collect the statistics of all games and start this activity for a result. */
	public static void launchForResult(Activity parentActivity, final int requestCode)
	{
		// This local is a StringResolver passed to getTitle, and inside this method its name hides
		// the R resource class.
		StringResolver R = new StringResolver(parentActivity);

		/* Collect game list with their variations */
		ArrayList<StatisticsEntry> list = new ArrayList<StatisticsEntry>();
		// Null slots in the game list are skipped.
		for (GameRules gameDef : TableView.gameManager.getGames())
		{
			if (gameDef != null)
			{
				// selectedPile serves both as the game id and as the key into the score table.
				int gameId = gameDef.selectedPile;
				Variant varDef = gameDef.variantRef;
				String gameName = gameDef.getTitle(R);
				Score stats = TableView.gameManager.getScores().get(gameDef.selectedPile, 0);
				// Every game gets a variation-0 entry with a null label, which the adapter shows
				// as the standard game.
				list.add(new StatisticsEntry(gameId, 0, gameName, null, stats));
				if (varDef != null)
				{
					int nStats = varDef.getDecks();
					// Starts at 1 because index 0 is the standard entry added above. For example,
					// getDecks() returning 3 adds entries for variations 1 and 2.
					for (int v = 1; v < nStats; v++)
					{
						// The parentheses are added here, and the adapter and the menus show the
						// label as given.
						String label = '(' + varDef.getLabel(v, parentActivity) + ')';
						Score varStats = TableView.gameManager.getScores().get(gameDef.selectedPile, v);
						list.add(new StatisticsEntry(gameId, v, gameName, label, varStats));
					}
				}
			}
		}
		// Sorts with StatisticsEntry.compareTo, which orders by name with the variation index
		// appended as text.
		Collections.sort(list);
		/* Launch this activity for a result */
		Intent dialog = new Intent(parentActivity, ViewStatisticsActivity.class);
		dialog.putExtra(EXTRA_STATISTICS_LIST, list);
		parentActivity.startActivityForResult(dialog, requestCode);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch (item.getItemId())
		{
			case MENU_ITEM_SELECT :
				// The row's tag is the holder set by StatisticsAdapter, which carries the game id
				// and variation index of the pressed row.
				StatisticsAdapter.StatisticsViewHolder statsHolder = (StatisticsAdapter.StatisticsViewHolder)info.targetView.getTag();
				int gameId = statsHolder.getGameId();
				int variation = statsHolder.getVariationIndex();
				String gameName = statsHolder.getName();
				// Only a variation has a label to append; the standard game is named alone.
				if (variation > 0)
					gameName += ' ' + statsHolder.getVariationLabel();
				confirmSelectVariation(gameId, variation, gameName);
				return true;
			case MENU_ITEM_CLEAR :
				confirmExit();
				return true;
		}
		// Items not handled here fall back to the default handling.
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_main);
		@SuppressWarnings("unchecked")
		ArrayList<StatisticsEntry> statsList = (ArrayList<StatisticsEntry>)getIntent().getSerializableExtra(EXTRA_STATISTICS_LIST);
		setListAdapter(new StatisticsAdapter(this, statsList));
		// Registering the list view lets both a long press and the adapter's tap listener open the
		// menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		StatisticsAdapter.StatisticsViewHolder statsHolder = (StatisticsAdapter.StatisticsViewHolder)info.targetView.getTag();
		String gameName = statsHolder.getName();
		int variation = statsHolder.getVariationIndex();
		if (variation > 0)
			gameName += ' ' + statsHolder.getVariationLabel();
		// The select item's title names the game, plus the variation label when the row is a
		// variation.
		menu.add(0, MENU_ITEM_SELECT, Menu.FIRST, getString(R.string.txt_select_statistics, gameName));
		menu.add(0, MENU_ITEM_CLEAR, Menu.FIRST + 1, 2131689894);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The options menu offers only clearing.
		menu.add(0, MENU_ITEM_CLEAR, 0, R.string.General_menu_clear);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// Clearing is handled here for the options menu; other items go to the default handler.
		switch (item.getItemId())
		{
			case MENU_ITEM_CLEAR :
				confirmExit();
				return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

}
