/*
 * Static helpers that work on the application's shared MenuConfig. It builds the default entry
 * list, adds the shown entries to an Android Menu, and tracks whether the menu needs rebuilding
 * through the configuration's changed flag. It adds and removes entries by id for favourite games.
 * It also merges a saved configuration into the current one, so that the saved order and shown
 * states carry over to the current entries.
 */
package com.brivavan.revisited.menus;

import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import com.brivavan.revisited.Application;
import com.brivavan.revisited.GameController;
import com.brivavan.revisited.PatienceRevisited;
import com.brivavan.revisited.R;

import java.util.ArrayList;
import java.util.Collections;

public class MenuHelper
{
	public static final int DEFAULT_GROUP = Menu.NONE;

	public static void populateDefaults()
	{
		final MenuConfig config = Application.getMenuManager();
		// Clearing also resets nextOrder to 1, so the defaults are numbered 1, 2, 3 and so on in
		// the order of these calls.
		config.clearItems();
		config.addItem(PatienceRevisited.MenuCommand.UNDO_LAST_MOVE.ordinal(),
			R.string.undo_last_move, android.R.drawable.ic_menu_revert, true);
		config.addItem(PatienceRevisited.MenuCommand.GIVE_HINT.ordinal(),
			R.string.give_hint, R.drawable.ic_menu_hint, true);
		config.addItem(PatienceRevisited.MenuCommand.RESTART_HAND_WITH_CONFIRMATION.ordinal(),
			R.string.restart_hand_with_confirmation,
			R.drawable.ic_menu_redeal, true);
		config.addItem(PatienceRevisited.MenuCommand.START_NEW_HAND_WITH_CONFIRMATION.ordinal(),
			R.string.start_new_game_with_confirmation,
			R.drawable.ic_menu_new_game, true);
		config.addItem(PatienceRevisited.MenuCommand.EXIT.ordinal(), R.string.exit,
			android.R.drawable.ic_menu_close_clear_cancel, true);
		config.addItem(PatienceRevisited.MenuCommand.SHOW_RULES.ordinal(), R.string.rules,
			android.R.drawable.ic_menu_info_details, true);
		config.addItem(PatienceRevisited.MenuCommand.AUTO_PLAY.ordinal(), R.string.demo_mode,
			MenuConfig.NO_ID, true);
		config.addItem(PatienceRevisited.MenuCommand.CHOOSE_GAME.ordinal(),
			R.string.choose_game, MenuConfig.NO_ID, true);
		config.addItem(PatienceRevisited.MenuCommand.EDIT_PREFERENCES.ordinal(),
			R.string.edit_preferences, MenuConfig.NO_ID, true);
		config.addItem(PatienceRevisited.MenuCommand.EDIT_GAME_OPTIONS.ordinal(),
			R.string.edit_game_options, MenuConfig.NO_ID, true);
		config.addItem(PatienceRevisited.MenuCommand.ADD_FAVOURITE.ordinal(),
			R.string.add_favourite, MenuConfig.NO_ID, true);
		config.addItem(PatienceRevisited.MenuCommand.REMOVE_FAVOURITE.ordinal(),
			R.string.remove_favourite, MenuConfig.NO_ID, true);
		// Added as disabled, so MenuListAdapter disables its check box and this entry cannot be
		// hidden from the editor screen.
		config.addItemFlagged(PatienceRevisited.MenuCommand.EDIT_MENUS.ordinal(),
			R.string.edit_menus, MenuConfig.NO_ID, true, true);
		config.addItem(PatienceRevisited.MenuCommand.SHOW_HELP.ordinal(),
			R.string.show_help, MenuConfig.NO_ID, true);
		config.addItem(PatienceRevisited.MenuCommand.SHOW_TIPS.ordinal(),
			R.string.show_tips, MenuConfig.NO_ID, true);
		config.addItem(PatienceRevisited.MenuCommand.SHOW_STATS.ordinal(),
			R.string.show_stats, MenuConfig.NO_ID, true);
		config.addItem(PatienceRevisited.MenuCommand.SHOW_GAME_NUMBER_DIALOG.ordinal(),
			R.string.go_to_game_number, MenuConfig.NO_ID, true);
		config.addItem(PatienceRevisited.MenuCommand.CONFIRM_SAVE_GAME_TO_SDCARD.ordinal(),
			R.string.save_game_to_sdcard, MenuConfig.NO_ID, true);
		config.addItem(PatienceRevisited.MenuCommand.CONFIRM_LOAD_GAME_FROM_SDCARD.ordinal(),
			R.string.load_game_from_sdcard, MenuConfig.NO_ID, true);
		config.addItem(PatienceRevisited.MenuCommand.EMAIL_US.ordinal(),
			R.string.email_us, MenuConfig.NO_ID, true);
		config.addItem(PatienceRevisited.MenuCommand.SHOW_WHATS_NEW_SCREEN.ordinal(),
			R.string.whats_new, MenuConfig.NO_ID, true);
		config.addItem(PatienceRevisited.MenuCommand.SHOW_ABOUT_DIALOG.ordinal(),
			R.string.about_game, MenuConfig.NO_ID, true);
		// Debug builds get extra entries after the normal ones, each with showAsAction false.
		if (PatienceRevisited.debugBuild)
		{
			config.addItem(PatienceRevisited.MenuCommand.SHOW_WELCOME_SCREEN.ordinal(),
				R.string.welcome_to_patience_revisited, MenuConfig.NO_ID,
				false);
			config.addItem(PatienceRevisited.MenuCommand.SAVE_PREFS_TO_SDCARD.ordinal(),
				R.string.save_prefs_to_sdcard, MenuConfig.NO_ID,
				false);
			config.addItem(PatienceRevisited.MenuCommand.LOAD_PREFS_FROM_SDCARD.ordinal(),
				R.string.load_prefs_from_sdcard, MenuConfig.NO_ID,
				false);
			config.addItem(PatienceRevisited.MenuCommand.DEBUG_PREVIOUS_GAME.ordinal(),
				R.string.debug_previous_game, MenuConfig.NO_ID,
				false);
			config.addItem(PatienceRevisited.MenuCommand.DEBUG_NEXT_GAME.ordinal(),
				R.string.debug_next_game, MenuConfig.NO_ID,
				false);
			config.addItem(PatienceRevisited.MenuCommand.DEBUG_SHOW_GAME_WON.ordinal(),
				R.string.debug_show_game_won, MenuConfig.NO_ID,
				false);
			config.addItem(PatienceRevisited.MenuCommand.DEBUG_CAUSE_CRASH.ordinal(),
				R.string.debug_cause_crash, MenuConfig.NO_ID,
				false);
		}
	}

	public static void addMenuItems(Menu menu)
	{
		MenuConfig menuConfig = Application.getMenuManager();
		MenuItem item;
		for (MenuConfig.MenuEntry entry : menuConfig.getItems())
		{
			// Unchecked entries are left out of the menu but stay in the configuration, keeping
			// their order.
			if (entry.checked)	// Not hidden
			{
				// The entry's order becomes the menu item's order, so the menu is sorted by order
				// rather than by list position.
				item = menu.add(DEFAULT_GROUP, entry.id,
					entry.order, entry.labelResId);
				if (entry.iconResId != MenuConfig.NO_ID)
					item.setIcon(entry.iconResId);
				if (entry.showAsAction)
					MenuItemCompat.setShowAsAction(item, 1);
			}
		}
		// Clearing the flag here makes hasChanges() return false until the configuration is
		// changed again.
		menuConfig.clearChanged();
	}

	public static boolean hasChanges()
	{
		return Application.getMenuManager().isChanged();
	}

	/**
	 * A favourite is a menu entry whose id selects a game (GameController.ACTION_OFFSET + index),
	 * labelled with the game's title. It is saved with the menus.
	 */
	public static boolean isFavourite(int id)
	{
		// Any entry with this id counts, including built-in commands.
		for (MenuConfig.MenuEntry entry : Application.getMenuManager().getItems())
			if (entry.id == id)
				return true;
		return false;
	}

	public static void addFavourite(int id, int titleResId)
	{
		// A favourite is added once only, with no icon and not as an action, after all the
		// existing entries.
		if (!isFavourite(id))
			Application.getMenuManager().addItem(id, titleResId, MenuConfig.NO_ID, false);
	}

	public static void removeFavourite(int id)
	{
		final MenuConfig config = Application.getMenuManager();
		// Only the first entry with this id is removed; if none matches, nothing is changed and
		// the flag is left as it was.
		for (int i = 0; i < config.getItems().size(); i++)
			if (config.getItems().get(i).id == id)
			{
				config.getItems().remove(i);
				config.markChanged();
				return;
			}
	}

	public static void mergeMenus(MenuConfig newMenus)
	{
		/* Renumber both the current menus and the new ones starting with 1.
		  Each current entry that has a matching new entry takes over its
		  order and checked state; the current list is then sorted by order
		  and every entry is numbered again from 1. */
		final MenuConfig defaults = Application.getMenuManager();
		ArrayList<MenuConfig.MenuEntry> defaultItems = defaults.getItems();
		ArrayList<MenuConfig.MenuEntry> newItems = newMenus.getItems();
		// Example: current A, B, C get 1, 2, 3 and saved C, A get 1, 2. Then C takes 1 and A takes
		// 2, while B keeps 2.
		int order = 1;
		for (MenuConfig.MenuEntry item : defaultItems)
			item.order = order++;
		order = 1;
		for (MenuConfig.MenuEntry item : newItems)
			item.order = order++;
		// The first saved entry with the same id wins. A current entry with no match keeps its own
		// number, and saved entries whose id is not current are dropped, except favourites.
		for (MenuConfig.MenuEntry defaultItem : defaultItems)
		{
			for (MenuConfig.MenuEntry newItem : newItems)
			{
				if (newItem.id == defaultItem.id)
				{
					defaultItem.order = newItem.order;
					defaultItem.checked = newItem.checked;
					break;
				}
			}
		}
		// Saved favourites are not among the defaults: they are taken over as saved.
		for (MenuConfig.MenuEntry newItem : newItems)
			if (newItem.id >= GameController.ACTION_OFFSET && !isFavourite(newItem.id))
				defaultItems.add(newItem);
		// Collections.sort is stable, so A (2) stays ahead of B (2). Renumbering then gives C 1, A
		// 2 and B 3.
		Collections.sort(defaultItems);
		order = 1;
		for (MenuConfig.MenuEntry defaultItem : defaultItems)
			defaultItem.order = order++;
		defaults.markChanged();
	}

}
