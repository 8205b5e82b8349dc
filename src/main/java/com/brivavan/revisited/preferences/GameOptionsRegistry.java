/*
 * Maps each game option to a SharedPreferences entry, turns the stored text back into a
 * GameSettings enum constant, and reacts when the options screen reports a change. Constructing
 * GameOptionsRegistry attaches one OptionPreference to each of the 33 OptionKey constants. Because
 * enum constants are shared process-wide, that construction must happen before any getter or loop
 * here runs, and a later construction replaces every attachment. Getters read the stored text
 * fresh on each call, while each OptionPreference also keeps a cached currentValue that only
 * loadValue refreshes. GameOptionsActivity calls refreshOption with a changed key, which retitles
 * that option and then runs its configured action: nothing, a stack rebuild on the current table
 * view, or a confirmation dialog.
 */
package com.brivavan.revisited.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import java.util.Locale;

import com.brivavan.revisited.PatienceRevisited;
import com.brivavan.revisited.R;
import com.brivavan.revisited.TableView;

public class GameOptionsRegistry {
	/**
	 * Each constant carries a mutable OptionPreference slot that stays null until a
	 * GameOptionsRegistry is built. Lookups by key walk the constants in declaration order and
	 * stop at the first match.
	 */
	public enum OptionKey {
		KLONDIKE_CARDS_DEALT, 
		KLONDIKE_TABLEAU_BASE_CARD, 
		KLONDIKE_CHANCE_TO_WIN, 
		MONTANA_NUMBER_OF_REDEALS, 
		GOLF_ROWS_DEALT, 
		GOLF_PLAY_ON_KING, 
		PYRAMID_NUMBER_OF_RESERVES, 
		PYRAMID_NUMBER_OF_REDEALS, 
		PYRAMID_CONDITION_TO_WIN, 
		TRIPEAKS_PLAY_ON_KING, 
		THIEVES_OF_EGYPT_NUMBER_OF_REDEALS, 
		ACES_AND_KINGS_NUMBER_OF_REDEALS, 
		VEGAS_CARDS_DEALT, 
		VEGAS_NUMBER_OF_REDEALS, 
		CANFIELD_CARDS_DEALT, 
		FROG_ACES_DEALT, 
		FROG_FOUNDATION_SUITS, 
		FOUR_SEASONS_NUMBER_OF_REDEALS, 
		OSMOSIS_NUMBER_OF_REDEALS, 
		OSMOSIS_CARDS_DEALT, 
		PEEK_NUMBER_OF_REDEALS, 
		PEEK_CARDS_DEALT, 
		LA_BELLE_LUCIE_NUMBER_OF_REDEALS,
		ACCORDION_CARDS_TO_DEAL,
		STOREHOUSE_NUMBER_OF_REDEALS,
		CHAMELEON_NUMBER_OF_REDEALS,
		AMERICAN_TOAD_NUMBER_OF_REDEALS,
		GATE_NUMBER_OF_REDEALS,
		ALGERIAN_PATIENCE_DEAL_KINGS,
		CAPRICIEUSE_NUMBER_OF_REDEALS,
		NATIONALE_NUMBER_OF_REDEALS,
		NATIONALE_MOVE_FOUNDATION_CARDS,
		GRANDFATHERS_CLOCK_TABLEAUS_WRAP
		;
		
		/**
		 * Shared by every caller because enum constants are singletons, and overwritten by each
		 * registry construction.
		 */
		private OptionPreference<?> option;

		public OptionPreference<?> getOption() {
			return option;
		}

		public void setOption(OptionPreference<?> option) {
			this.option = option;
		}
		
	}

	/**
	 * Couples one preference key with the enum type its stored text converts to and the reaction
	 * wanted when that text changes. EnumT only types the result of getSelectedOption; the
	 * wildcard slot on OptionKey loses it, so the registry's getters cast.
	 */
	private static class OptionPreference<EnumT extends Enum<?>> {
		/**
		 * Chosen per option in the registry constructor and dispatched by performAction. The two
		 * dialog variants differ only in the code, 1 or 2, handed to
		 * GameOptionsActivity.confirmChange.
		 */
		public enum OptionAction {
			NONE, 
			REBUILD_STACKS, 
			REQUEST_RESTART_HAND_DIALOG, 
			REQUEST_RESTART_AND_RESEED_HAND_DIALOG
		}

		/**
		 * Resolved preference key string; it is also what the key-matching loops compare against
		 * the key the options screen reports.
		 */
		private String key;
		private int keyResId;
		private EnumT[] values;
		private String[] entries;
		private int entriesResId;
		private int defaultResId;
		private String defaultValue;
		private int titleResId;
		private SharedPreferences preferences = null;
		/**
		 * Snapshot of the stored text taken at construction or at the last loadValue. saveValue
		 * and getSelectedOption leave it untouched, so it can lag behind what is stored.
		 */
		private String currentValue;
		private OptionAction action;

		/**
		 * Resource ids are resolved once here, so the key, default and entries follow the
		 * configuration active at construction. loadValue must come after preferences is assigned,
		 * since it reads through that field.
		 */
		public OptionPreference(Context context, EnumT[] values, int keyResId, int entriesResId, int defaultResId, int titleResId, OptionAction action) {
			this.values = values;
			this.keyResId = keyResId;
			this.entriesResId = entriesResId;
			this.defaultResId = defaultResId;
			this.titleResId = titleResId;
			this.action = action;

			// getString and getStringArray throw Resources.NotFoundException if an id does not
			// name a resource of the matching type.
			key = context.getString(keyResId);
			entries = context.getResources().getStringArray(entriesResId);
			defaultValue = context.getString(defaultResId);
			preferences = PreferenceManager.getDefaultSharedPreferences(context);

			loadValue();
		}

		/**
		 * Reads the stored text on every call instead of using currentValue, uppercases it with
		 * Locale.ROOT so case mapping does not depend on the device language, and swaps spaces for
		 * underscores before comparing with constant names. For example, stored text "one two"
		 * becomes "ONE_TWO" and matches only a constant with exactly that name.
		 */
		public EnumT getSelectedOption() {
			String prefKey = key;
			String value = preferences.getString(prefKey, defaultValue);
			value = value.toUpperCase(Locale.ROOT).replace(' ', '_');

			for (int i = 0; i < values.length; i++) {
				if (value.equals(values[i].name())) {
					return values[i];
				}
			}

			// Text that matches no constant name yields null, and every typed getter in the
			// registry passes that null on unchanged.
			return null;
		}

		/**
		 * The dialog cases hand confirmChange the cached currentValue, not the freshly stored
		 * text, so what the dialog receives depends on when loadValue last ran;
		 * installCurrentValues refreshes it for exactly these options.
		 */
		public void performAction(GameOptionsActivity context) {
			switch (action) {
				case NONE:
					break;
	
				case REBUILD_STACKS:
					// Goes through the static TableView.currentView, so a table view must already
					// exist when this runs; the command travels as the ordinal of the
					// REBUILD_STACKS menu command.
					TableView.currentView.dispatchMenuAction(PatienceRevisited.MenuCommand.REBUILD_STACKS.ordinal());
					break;
	
				case REQUEST_RESTART_HAND_DIALOG:
					context.confirmChange(key, currentValue, 1);
					break;
	
				case REQUEST_RESTART_AND_RESEED_HAND_DIALOG:
					context.confirmChange(key, currentValue, 2);
					break;
			}
		}

		/**
		 * commit writes synchronously before returning, and its success flag is ignored. Neither
		 * currentValue nor the screen title is updated here.
		 */
		public void saveValue(String value) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			editor.commit();
		}

		public void loadValue() {
			currentValue = preferences.getString(key, defaultValue);
		}

		/**
		 * Looks the preference up on the activity's current screen by key, so options not shown
		 * there are skipped. The title becomes the resource title plus the stored text in
		 * parentheses, for example title "Rows" with stored "3" reads "Rows (3)".
		 */
		public void updateTitle(GameOptionsActivity context) {
			Preference pref = context.getPreferenceScreen().findPreference(key);
			if (pref != null) {
				// This local shadows the currentValue field and reads the store, so the title
				// shows a just-saved value even before loadValue runs.
				String currentValue = preferences.getString(key, defaultValue);
				pref.setTitle(context.getString(titleResId) + " (" + currentValue + ")");
			}
		}
	}

	/**
	 * Each OptionPreference pairs the option's key with the enum whose constant names the stored
	 * text must match; the typed getters cast to the same enum, so changing the type here means
	 * changing its getter too. All 33 constants are assigned, which the key-matching loops rely on
	 * because they dereference every option without a null check. Building each option also reads
	 * its stored value once.
	 */
	public GameOptionsRegistry(Context context) {
		OptionKey.KLONDIKE_CARDS_DEALT.setOption(new OptionPreference<GameSettings.RedealCount>(context, GameSettings.RedealCount.values(),
				R.string.pref_key_klondike_deal_cards, R.array.pref_klondike_deal_cards, R.string.pref_default_klondike_deal_cards,
				R.string.pref_title_full_game_klondike_deal_cards, OptionPreference.OptionAction.NONE));
		OptionKey.KLONDIKE_TABLEAU_BASE_CARD.setOption(new OptionPreference<GameSettings.KingMoveRule>(context, GameSettings.KingMoveRule.values(),
				R.string.pref_key_klondike_tableau_base_card, R.array.pref_klondike_tableau_base_card, R.string.pref_default_klondike_tableau_base_card,
				R.string.pref_title_full_game_klondike_tableau_base_card, OptionPreference.OptionAction.NONE));
		// Only option using the restart-and-reseed dialog, which passes code 2 to confirmChange.
		OptionKey.KLONDIKE_CHANCE_TO_WIN.setOption(new OptionPreference<GameSettings.AutoMoveMode>(context, GameSettings.AutoMoveMode.values(),
				R.string.pref_key_klondike_chance_to_win, R.array.pref_klondike_chance_to_win, R.string.pref_default_klondike_chance_to_win,
				R.string.pref_title_full_game_klondike_chance_to_win, OptionPreference.OptionAction.REQUEST_RESTART_AND_RESEED_HAND_DIALOG));
		// Redeal-limit options use REBUILD_STACKS, so a change is dispatched to the current table
		// view immediately instead of going through a confirmation dialog.
		OptionKey.MONTANA_NUMBER_OF_REDEALS
				.setOption(new OptionPreference<GameSettings.PileLimit>(context, GameSettings.PileLimit.values(), R.string.pref_key_montana_number_of_redeals,
						R.array.pref_montana_number_of_redeals, R.string.pref_default_montana_number_of_redeals, R.string.pref_title_full_game_montana_number_of_redeals, OptionPreference.OptionAction.REBUILD_STACKS));
		// REQUEST_RESTART_HAND_DIALOG options pass code 1 to confirmChange and have their
		// currentValue refreshed by installCurrentValues.
		OptionKey.GOLF_ROWS_DEALT
				.setOption(new OptionPreference<GameSettings.RowCount>(context, GameSettings.RowCount.values(), R.string.pref_key_golf_rows_dealt,
						R.array.pref_golf_rows_dealt, R.string.pref_default_golf_rows_dealt, R.string.pref_title_full_game_golf_rows_dealt, OptionPreference.OptionAction.REQUEST_RESTART_HAND_DIALOG));
		OptionKey.GOLF_PLAY_ON_KING
				.setOption(new OptionPreference<GameSettings.CardRequirement>(context, GameSettings.CardRequirement.values(), R.string.pref_key_golf_play_on_king,
						R.array.pref_golf_play_on_king, R.string.pref_default_golf_play_on_king, R.string.pref_title_full_game_golf_play_on_king, OptionPreference.OptionAction.NONE));
		OptionKey.PYRAMID_NUMBER_OF_RESERVES
				.setOption(new OptionPreference<GameSettings.DrawCount>(context, GameSettings.DrawCount.values(), R.string.pref_key_pyramid_number_of_reserves,
						R.array.pref_pyramid_number_of_reserves, R.string.pref_default_pyramid_number_of_reserves, R.string.pref_title_full_game_pyramid_number_of_reserves, OptionPreference.OptionAction.REQUEST_RESTART_HAND_DIALOG));
		OptionKey.PYRAMID_NUMBER_OF_REDEALS
				.setOption(new OptionPreference<GameSettings.PileLimit>(context, GameSettings.PileLimit.values(), R.string.pref_key_pyramid_number_of_redeals,
						R.array.pref_pyramid_number_of_redeals, R.string.pref_default_pyramid_number_of_redeals, R.string.pref_title_full_game_pyramid_number_of_redeals, OptionPreference.OptionAction.REBUILD_STACKS));
		OptionKey.PYRAMID_CONDITION_TO_WIN.setOption(new OptionPreference<GameSettings.ClearTarget>(context, GameSettings.ClearTarget.values(),
				R.string.pref_key_pyramid_condition_to_win, R.array.pref_pyramid_condition_to_win, R.string.pref_default_pyramid_condition_to_win,
				R.string.pref_title_full_game_pyramid_condition_to_win, OptionPreference.OptionAction.NONE));
		OptionKey.TRIPEAKS_PLAY_ON_KING
				.setOption(new OptionPreference<GameSettings.CardRequirement>(context, GameSettings.CardRequirement.values(), R.string.pref_key_tripeaks_play_on_king,
						R.array.pref_tripeaks_play_on_king, R.string.pref_default_tripeaks_play_on_king, R.string.pref_title_full_game_tripeaks_play_on_king, OptionPreference.OptionAction.NONE));
		OptionKey.THIEVES_OF_EGYPT_NUMBER_OF_REDEALS.setOption(new OptionPreference<GameSettings.PileLimit>(context, GameSettings.PileLimit.values(),
				R.string.pref_key_thieves_of_egypt_number_of_redeals, R.array.pref_thieves_of_egypt_number_of_redeals, R.string.pref_default_thieves_of_egypt_number_of_redeals,
				R.string.pref_title_full_game_thieves_of_egypt_number_of_redeals, OptionPreference.OptionAction.REBUILD_STACKS));
		OptionKey.ACES_AND_KINGS_NUMBER_OF_REDEALS.setOption(new OptionPreference<GameSettings.PileLimit>(context, GameSettings.PileLimit.values(),
				R.string.pref_key_aces_and_kings_number_of_redeals, R.array.pref_aces_and_kings_number_of_redeals, R.string.pref_default_aces_and_kings_number_of_redeals,
				R.string.pref_title_full_game_aces_and_kings_number_of_redeals, OptionPreference.OptionAction.REBUILD_STACKS));
		OptionKey.VEGAS_CARDS_DEALT.setOption(new OptionPreference<GameSettings.RedealCount>(context, GameSettings.RedealCount.values(),
				R.string.pref_key_vegas_cards_dealt, R.array.pref_vegas_cards_dealt, R.string.pref_default_vegas_cards_dealt,
				R.string.pref_title_full_game_vegas_cards_dealt, OptionPreference.OptionAction.NONE));
		OptionKey.VEGAS_NUMBER_OF_REDEALS.setOption(new OptionPreference<GameSettings.PileLimit>(context, GameSettings.PileLimit.values(),
				R.string.pref_key_vegas_number_of_redeals, R.array.pref_vegas_number_of_redeals, R.string.pref_default_vegas_number_of_redeals,
				R.string.pref_title_full_game_vegas_number_of_redeals, OptionPreference.OptionAction.REBUILD_STACKS));
		OptionKey.CANFIELD_CARDS_DEALT.setOption(new OptionPreference<GameSettings.RedealCount>(context, GameSettings.RedealCount.values(),
				R.string.pref_key_canfield_cards_dealt, R.array.pref_canfield_cards_dealt, R.string.pref_default_canfield_cards_dealt,
				R.string.pref_title_full_game_canfield_cards_dealt, OptionPreference.OptionAction.NONE));
		OptionKey.FROG_ACES_DEALT
				.setOption(new OptionPreference<GameSettings.AcesDealt>(context, GameSettings.AcesDealt.values(), R.string.pref_key_frog_aces_dealt,
						R.array.pref_frog_aces_dealt, R.string.pref_default_frog_aces_dealt, R.string.pref_title_full_game_frog_aces_dealt, OptionPreference.OptionAction.REQUEST_RESTART_HAND_DIALOG));
		OptionKey.FROG_FOUNDATION_SUITS
				.setOption(new OptionPreference<GameSettings.ColorMatch>(context, GameSettings.ColorMatch.values(), R.string.pref_key_frog_foundation_suits,
						R.array.pref_frog_foundation_suits, R.string.pref_default_frog_foundation_suits, R.string.pref_title_full_game_frog_foundation_suits, OptionPreference.OptionAction.REQUEST_RESTART_HAND_DIALOG));
		OptionKey.FOUR_SEASONS_NUMBER_OF_REDEALS.setOption(new OptionPreference<GameSettings.PileLimit>(context, GameSettings.PileLimit.values(),
				R.string.pref_key_four_seasons_number_of_redeals, R.array.pref_four_seasons_number_of_redeals, R.string.pref_default_four_seasons_number_of_redeals,
				R.string.pref_title_full_game_four_seasons_number_of_redeals, OptionPreference.OptionAction.REBUILD_STACKS));
		OptionKey.OSMOSIS_NUMBER_OF_REDEALS
				.setOption(new OptionPreference<GameSettings.PileLimit>(context, GameSettings.PileLimit.values(), R.string.pref_key_osmosis_number_of_redeals,
						R.array.pref_osmosis_number_of_redeals, R.string.pref_default_osmosis_number_of_redeals, R.string.pref_title_full_game_osmosis_number_of_redeals,
						OptionPreference.OptionAction.REBUILD_STACKS));
		OptionKey.OSMOSIS_CARDS_DEALT.setOption(new OptionPreference<GameSettings.RedealCount>(context, GameSettings.RedealCount.values(),
				R.string.pref_key_osmosis_cards_dealt, R.array.pref_osmosis_cards_dealt, R.string.pref_default_osmosis_cards_dealt,
				R.string.pref_title_full_game_osmosis_cards_dealt, OptionPreference.OptionAction.NONE));
		OptionKey.PEEK_NUMBER_OF_REDEALS
				.setOption(new OptionPreference<GameSettings.PileLimit>(context, GameSettings.PileLimit.values(), R.string.pref_key_peek_number_of_redeals,
						R.array.pref_peek_number_of_redeals, R.string.pref_default_peek_number_of_redeals, R.string.pref_title_full_game_peek_number_of_redeals, OptionPreference.OptionAction.REBUILD_STACKS));
		OptionKey.PEEK_CARDS_DEALT.setOption(new OptionPreference<GameSettings.RedealCount>(context, GameSettings.RedealCount.values(), R.string.pref_key_peek_cards_dealt,
				R.array.pref_peek_cards_dealt, R.string.pref_default_peek_cards_dealt, R.string.pref_title_full_game_peek_cards_dealt, OptionPreference.OptionAction.NONE));
		OptionKey.LA_BELLE_LUCIE_NUMBER_OF_REDEALS.setOption(new OptionPreference<GameSettings.PileLimit>(context, GameSettings.PileLimit.values(),
				R.string.pref_key_la_belle_lucie_number_of_redeals, R.array.pref_la_belle_lucie_number_of_redeals, R.string.pref_default_la_belle_lucie_number_of_redeals,
				R.string.pref_title_full_game_la_belle_lucie_number_of_redeals, OptionPreference.OptionAction.REBUILD_STACKS));
		OptionKey.ACCORDION_CARDS_TO_DEAL.setOption(new OptionPreference<GameSettings.CountScope>(context, GameSettings.CountScope.values(),
				R.string.pref_key_accordion_cards_to_deal, R.array.pref_accordion_cards_to_deal, R.string.pref_default_accordion_cards_to_deal,
				R.string.pref_title_full_game_accordion_cards_to_deal, OptionPreference.OptionAction.REQUEST_RESTART_HAND_DIALOG));
		OptionKey.STOREHOUSE_NUMBER_OF_REDEALS.setOption(new OptionPreference<GameSettings.PileLimit>(context, GameSettings.PileLimit.values(),
				R.string.pref_key_storehouse_number_of_redeals, R.array.pref_storehouse_number_of_redeals, R.string.pref_default_storehouse_number_of_redeals,
				R.string.pref_title_full_game_storehouse_number_of_redeals, OptionPreference.OptionAction.REBUILD_STACKS));
		OptionKey.CHAMELEON_NUMBER_OF_REDEALS.setOption(new OptionPreference<GameSettings.PileLimit>(context, GameSettings.PileLimit.values(),
				R.string.pref_key_chameleon_number_of_redeals, R.array.pref_chameleon_number_of_redeals, R.string.pref_default_chameleon_number_of_redeals,
				R.string.pref_title_full_game_chameleon_number_of_redeals, OptionPreference.OptionAction.REBUILD_STACKS));
		OptionKey.AMERICAN_TOAD_NUMBER_OF_REDEALS.setOption(new OptionPreference<GameSettings.PileLimit>(context, GameSettings.PileLimit.values(),
				R.string.pref_key_american_toad_number_of_redeals, R.array.pref_american_toad_number_of_redeals, R.string.pref_default_american_toad_number_of_redeals,
				R.string.pref_title_full_game_american_toad_number_of_redeals, OptionPreference.OptionAction.REBUILD_STACKS));		
		OptionKey.GATE_NUMBER_OF_REDEALS.setOption(new OptionPreference<GameSettings.PileLimit>(context, GameSettings.PileLimit.values(),
				R.string.pref_key_gate_number_of_redeals, R.array.pref_gate_number_of_redeals, R.string.pref_default_gate_number_of_redeals,
				R.string.pref_title_full_game_gate_number_of_redeals, OptionPreference.OptionAction.REBUILD_STACKS));	
		OptionKey.ALGERIAN_PATIENCE_DEAL_KINGS.setOption(new OptionPreference<GameSettings.Answer>(context, GameSettings.Answer.values(),
				R.string.pref_key_algerian_patience_deal_kings, R.array.pref_algerian_patience_deal_kings, R.string.pref_default_algerian_patience_deal_kings,
				R.string.pref_title_full_game_algerian_patience_deal_kings, OptionPreference.OptionAction.REQUEST_RESTART_HAND_DIALOG));
		OptionKey.CAPRICIEUSE_NUMBER_OF_REDEALS.setOption(new OptionPreference<GameSettings.PileLimit>(context, GameSettings.PileLimit.values(),
				R.string.pref_key_capricieuse_number_of_redeals, R.array.pref_capricieuse_number_of_redeals, R.string.pref_default_capricieuse_number_of_redeals,
				R.string.pref_title_full_game_capricieuse_number_of_redeals, OptionPreference.OptionAction.REBUILD_STACKS));
		OptionKey.NATIONALE_NUMBER_OF_REDEALS.setOption(new OptionPreference<GameSettings.PileLimit>(context, GameSettings.PileLimit.values(),
				R.string.pref_key_nationale_number_of_redeals, R.array.pref_nationale_number_of_redeals, R.string.pref_default_nationale_number_of_redeals,
				R.string.pref_title_full_game_nationale_number_of_redeals, OptionPreference.OptionAction.REBUILD_STACKS));
		OptionKey.NATIONALE_MOVE_FOUNDATION_CARDS.setOption(new OptionPreference<GameSettings.Answer>(context, GameSettings.Answer.values(),
				R.string.pref_key_nationale_move_foundation_cards, R.array.pref_nationale_move_foundation_cards, R.string.pref_default_nationale_move_foundation_cards,
				R.string.pref_title_full_game_nationale_move_foundation_cards, OptionPreference.OptionAction.NONE));
		OptionKey.GRANDFATHERS_CLOCK_TABLEAUS_WRAP.setOption(new OptionPreference<GameSettings.Answer>(context, GameSettings.Answer.values(),
				R.string.pref_key_grandfathers_clock_tableaus_wrap, R.array.pref_grandfathers_clock_tableaus_wrap, R.string.pref_default_grandfathers_clock_tableaus_wrap,
				R.string.pref_title_full_game_grandfathers_clock_tableaus_wrap, OptionPreference.OptionAction.NONE));		
	}

	/**
	 * Runs the action of the first option whose key equals the given one. An unknown key does
	 * nothing, and a null key throws because equals is called on it.
	 */
	private void applyMatchingOption(GameOptionsActivity context, String key) {
		for (OptionKey optionKey : OptionKey.values()) {
			if (key.equals(optionKey.getOption().key)) {
				optionKey.getOption().performAction(context);
				break;
			}
		}
	}

	/**
	 * With updateAll true the || short-circuits, so key is never read and may be null, and every
	 * option is retitled; otherwise the loop stops after the first match.
	 */
	private void updateTitles(GameOptionsActivity context, String key, boolean updateAll) {
		for (OptionKey optionKey : OptionKey.values()) {
			if (updateAll || key.equals(optionKey.getOption().key)) {
				optionKey.getOption().updateTitle(context);
				if(!updateAll) {
					break;
				}
			}
		}
	}

	/**
	 * Each typed getter casts to the enum passed for that option in the constructor, so the cast
	 * holds, and a null from unmatched text passes through it.
	 */
	public GameSettings.DrawCount getPyramidReserves() {
		return (GameSettings.DrawCount) OptionKey.PYRAMID_NUMBER_OF_RESERVES.getOption().getSelectedOption();
	}

	public GameSettings.PileLimit getStorehouseRedeals() {
		return (GameSettings.PileLimit) OptionKey.STOREHOUSE_NUMBER_OF_REDEALS.getOption().getSelectedOption();
	}
	
	public GameSettings.PileLimit getThievesRedeals() {
		return (GameSettings.PileLimit) OptionKey.THIEVES_OF_EGYPT_NUMBER_OF_REDEALS.getOption().getSelectedOption();
	}

	public GameSettings.CardRequirement getTripeaksPlayOnKing() {
		return (GameSettings.CardRequirement) OptionKey.TRIPEAKS_PLAY_ON_KING.getOption().getSelectedOption();
	}

	public GameSettings.RedealCount getVegasCardsDealt() {
		return (GameSettings.RedealCount) OptionKey.VEGAS_CARDS_DEALT.getOption().getSelectedOption();
	}

	public GameSettings.PileLimit getVegasRedeals() {
		return (GameSettings.PileLimit) OptionKey.VEGAS_NUMBER_OF_REDEALS.getOption().getSelectedOption();
	}

	/**
	 * Title first, then action: the title already shows the new stored text before a rebuild or
	 * confirmation dialog starts.
	 */
	public void refreshOption(GameOptionsActivity context, String key) {
		updateTitles(context, key, false);
		applyMatchingOption(context, key);
	}

	// Reloads the stored value of every option whose change asks to restart the hand.
	public void installCurrentValues(GameOptionsActivity context) {
		for (OptionKey optionKey : OptionKey.values()) {
			// NONE and REBUILD_STACKS options are skipped because performAction reads currentValue
			// only for the two dialog actions.
			if (optionKey.getOption().action == OptionPreference.OptionAction.REQUEST_RESTART_HAND_DIALOG
					|| optionKey.getOption().action == OptionPreference.OptionAction.REQUEST_RESTART_AND_RESEED_HAND_DIALOG) {
				optionKey.getOption().loadValue();
			}
		}
	}

	/**
	 * Stores the constant's toString text, which getSelectedOption maps back only if uppercasing
	 * it and replacing spaces with underscores gives the constant's name, as the default Enum
	 * toString does.
	 */
	public void setKlondikeTableauBaseCard(GameSettings.KingMoveRule tableauRule) {
		OptionKey.KLONDIKE_TABLEAU_BASE_CARD.getOption().saveValue(tableauRule.toString());
	}

	/**
	 * Passes null as the key, which works only because updateAll makes updateTitles skip the key
	 * comparison.
	 */
	public void updateAllTitles(GameOptionsActivity context) {
		updateTitles(context, null, true);
	}

	/**
	 * Writes through the first option with a matching key; an unknown key is ignored and a null
	 * key throws. Neither currentValue nor the title is refreshed, so callers that need them must
	 * follow with installCurrentValues or updateAllTitles.
	 */
	public void setValueForKey(String key, String value) {
		for (OptionKey optionKey : OptionKey.values()) {
			if (key.equals(optionKey.getOption().key)) {
				optionKey.getOption().saveValue(value);
				break;
			}
		}
	}

	public GameSettings.CountScope getAccordionCardsToDeal() {
		return (GameSettings.CountScope) OptionKey.ACCORDION_CARDS_TO_DEAL.getOption().getSelectedOption();
	}
	
	public GameSettings.PileLimit getAcesAndKingsRedeals() {
		return (GameSettings.PileLimit) OptionKey.ACES_AND_KINGS_NUMBER_OF_REDEALS.getOption().getSelectedOption();
	}
	
	public GameSettings.Answer getAlgerianDealKings() {
		return (GameSettings.Answer) OptionKey.ALGERIAN_PATIENCE_DEAL_KINGS.getOption().getSelectedOption();
	}
	
	public GameSettings.PileLimit getAmericanToadRedeals() {
		return (GameSettings.PileLimit) OptionKey.AMERICAN_TOAD_NUMBER_OF_REDEALS.getOption().getSelectedOption();
	}
	
	public GameSettings.RedealCount getCanfieldCardsDealt() {
		return (GameSettings.RedealCount) OptionKey.CANFIELD_CARDS_DEALT.getOption().getSelectedOption();
	}
	
	public GameSettings.PileLimit getCapricieuseRedeals() {
		return (GameSettings.PileLimit) OptionKey.CAPRICIEUSE_NUMBER_OF_REDEALS.getOption().getSelectedOption();
	}
	
	public GameSettings.PileLimit getChameleonRedeals() {
		return (GameSettings.PileLimit) OptionKey.CHAMELEON_NUMBER_OF_REDEALS.getOption().getSelectedOption();
	}
	
	public GameSettings.PileLimit getFourSeasonsRedeals() {
		return (GameSettings.PileLimit) OptionKey.FOUR_SEASONS_NUMBER_OF_REDEALS.getOption().getSelectedOption();
	}
	
	public GameSettings.AcesDealt getFrogAcesDealt() {
		return (GameSettings.AcesDealt) OptionKey.FROG_ACES_DEALT.getOption().getSelectedOption();
	}
	
	public GameSettings.ColorMatch getFrogFoundationSuits() {
		return (GameSettings.ColorMatch) OptionKey.FROG_FOUNDATION_SUITS.getOption().getSelectedOption();
	}

	/**
	 * One path for the options registered with RedealCount: KLONDIKE_CARDS_DEALT,
	 * VEGAS_CARDS_DEALT, CANFIELD_CARDS_DEALT, OSMOSIS_CARDS_DEALT and PEEK_CARDS_DEALT. The cast
	 * to the parameterized type is unchecked, so another key is not rejected here; the result is
	 * checked against RedealCount on return and throws ClassCastException if a constant of another
	 * enum was matched.
	 */
	public GameSettings.RedealCount getOptionCardCount(OptionKey optionKey) {
		OptionPreference<GameSettings.RedealCount> optionPref = (OptionPreference<GameSettings.RedealCount>)optionKey.getOption();
		return optionPref.getSelectedOption();
	}
	
	public GameSettings.PileLimit getGateRedeals() {
		return (GameSettings.PileLimit) OptionKey.GATE_NUMBER_OF_REDEALS.getOption().getSelectedOption();
	}
	
	public GameSettings.CardRequirement getGolfPlayOnKing() {
		return (GameSettings.CardRequirement) OptionKey.GOLF_PLAY_ON_KING.getOption().getSelectedOption();
	}

	public GameSettings.RowCount getGolfRowsDealt() {
		return (GameSettings.RowCount) OptionKey.GOLF_ROWS_DEALT.getOption().getSelectedOption();
	}
	
	public GameSettings.Answer getGrandfathersClockTableausWrap() {
		return (GameSettings.Answer) OptionKey.GRANDFATHERS_CLOCK_TABLEAUS_WRAP.getOption().getSelectedOption();
	}
	
	public GameSettings.RedealCount getKlondikeCardsDealt() {
		return (GameSettings.RedealCount) OptionKey.KLONDIKE_CARDS_DEALT.getOption().getSelectedOption();
	}
	
	public GameSettings.AutoMoveMode getKlondikeChanceToWin() {
		return (GameSettings.AutoMoveMode) OptionKey.KLONDIKE_CHANCE_TO_WIN.getOption().getSelectedOption();
	}
	
	/**
	 * Reads back what setKlondikeTableauBaseCard stored, so it returns null whenever that stored
	 * text fails the name-matching rule in getSelectedOption.
	 */
	public GameSettings.KingMoveRule getKlondikeTableauBaseCard() {
		return (GameSettings.KingMoveRule) OptionKey.KLONDIKE_TABLEAU_BASE_CARD.getOption().getSelectedOption();
	}
	
	public GameSettings.PileLimit getLaBelleLucieRedeals() {
		return (GameSettings.PileLimit) OptionKey.LA_BELLE_LUCIE_NUMBER_OF_REDEALS.getOption().getSelectedOption();
	}
	
	public GameSettings.PileLimit getMontanaRedeals() {
		return (GameSettings.PileLimit) OptionKey.MONTANA_NUMBER_OF_REDEALS.getOption().getSelectedOption();
	}
	
	public GameSettings.Answer getNationaleMoveFoundationCards() {
		return (GameSettings.Answer) OptionKey.NATIONALE_MOVE_FOUNDATION_CARDS.getOption().getSelectedOption();
	}
	
	public GameSettings.PileLimit getNationaleRedeals() {
		return (GameSettings.PileLimit) OptionKey.NATIONALE_NUMBER_OF_REDEALS.getOption().getSelectedOption();
	}
	
	public GameSettings.PileLimit getOsmosisRedeals() {
		return (GameSettings.PileLimit) OptionKey.OSMOSIS_NUMBER_OF_REDEALS.getOption().getSelectedOption();
	}
	
	public GameSettings.PileLimit getPeekRedeals() {
		return (GameSettings.PileLimit) OptionKey.PEEK_NUMBER_OF_REDEALS.getOption().getSelectedOption();
	}
	
	public GameSettings.ClearTarget getPyramidConditionToWin() {
		return (GameSettings.ClearTarget) OptionKey.PYRAMID_CONDITION_TO_WIN.getOption().getSelectedOption();
	}
	
	/**
	 * Like every getter here, reads SharedPreferences on each call, so a value saved by
	 * setValueForKey is visible at once without loadValue.
	 */
	public GameSettings.PileLimit getPyramidRedeals() {
		return (GameSettings.PileLimit) OptionKey.PYRAMID_NUMBER_OF_REDEALS.getOption().getSelectedOption();
	}

}
