/*
 * Shows the current game's preference sub-screen and keeps the shared options registry in step
 * with it through the change listener. A change that needs the hand restarted goes through
 * confirmChange, which keeps the key and the value to restore and opens a confirm dialog.
 * Confirming dispatches a restart to the table view; cancelling writes the value back and reopens
 * this screen. That pending state is kept in the instance bundle across recreation.
 */
package com.brivavan.revisited.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.brivavan.revisited.PatienceRevisited;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.util.StringResolver;

public class GameOptionsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Ids passed to showDialog through confirmChange; onCreateDialog maps each to its message and
	 * command, and returns null for any other id.
	 */
	public static final int DIALOG_RESTART_HAND = 1;
	public static final int DIALOG_RESEED_HAND = 2;
	
	// objects for saving/restoring state
	private String prefKey;
	/**
	 * prefKey and prefValue hold the key and the value written back if the dialog is cancelled;
	 * confirmChange sets both before the dialog is shown.
	 */
	private String prefValue;
	
	private static final String KEY_PREF_KEY = "bundleKeyPrefKey";
	private static final String KEY_PREF_VALUE = "bundleKeyPrefValue";
	private static final String KEY_CONFIRM_DIALOG_ACTIVE = "bundleKeyConfirmDialogActive";
	
	private boolean confirmDialogActive = false;
	
	/**
	 * Not cancelable, so the user must press a button; both buttons clear the active flag before
	 * acting.
	 */
	private AlertDialog buildConfirmDialog(int message, final PatienceRevisited.MenuCommand command) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(2131690014, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.dismiss();
					confirmDialogActive = false;
					TableView.currentView.dispatchMenuAction(command.ordinal());
				}
			})
			.setNegativeButton(2131689905, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.dismiss();
					
					// write the saved value back for the saved key
					confirmDialogActive = false;
					TableView.optionsRegistry.setValueForKey(prefKey, prefValue);

					// Closes this screen, then asks the table view to open the game options again
					// after the write-back.
					finish();
					TableView.currentView.dispatchMenuAction(PatienceRevisited.MenuCommand.EDIT_GAME_OPTIONS.ordinal());
				}
			});
			
			return builder.create();
	}
	
	/**
	 * Callers pass the preference key, the value to restore on cancel, and DIALOG_RESTART_HAND or
	 * DIALOG_RESEED_HAND.
	 */
	protected void confirmChange(String key, String value, int dialogId) {
		prefKey = key;
		prefValue = value;
		
		confirmDialogActive = true;
		showDialog(dialogId);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// After recreation, the pending key, value and dialog flag come back from the bundle
		// written by onSaveInstanceState.
		if (savedInstanceState != null) {
			prefKey = savedInstanceState.getString(KEY_PREF_KEY);
			prefValue = savedInstanceState.getString(KEY_PREF_VALUE);
			confirmDialogActive = savedInstanceState.getBoolean(KEY_CONFIRM_DIALOG_ACTIVE);
		}
		
		addPreferencesFromResource(2131886080);
		
		// The game's subtitle, resolved through this activity's strings, is the key of its nested
		// preference screen.
		String selectedPreferenceScreenKey = TableView.gameManager.getCurrentGame().getSubtitle(new StringResolver(this));
		// Narrows the screen to the nested screen for the current game. If no preference has that
		// key the screen may be null, which onPause and onResume check for.
		// A game without options has no key; the root screen would match that null key.
		setPreferenceScreen(selectedPreferenceScreenKey == null ? null : (PreferenceScreen) getPreferenceScreen().findPreference(selectedPreferenceScreenKey));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		AlertDialog dlg = null;
		
		switch (id) {
		
		case DIALOG_RESTART_HAND: {
			dlg = buildConfirmDialog(2131689580, PatienceRevisited.MenuCommand.RESTART_HAND);
			break;
		}
		case DIALOG_RESEED_HAND: {
			dlg = buildConfirmDialog(2131689579, PatienceRevisited.MenuCommand.RESEED_AND_RESTART_HAND);
			break;
		}
		default: {
			break;
		}
		}
		
		return dlg;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only runs when a sub-screen was found: it stops listening first, then has the registry
		// install the current values.
		if (getPreferenceScreen() != null) {
	        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			
			TableView.optionsRegistry.installCurrentValues(this);
		}
	}
    @Override
	protected void onResume() {
		super.onResume();

        // Titles are updated and values installed before the listener is registered, so any
        // preference writes these calls make are not reported to refreshOption.
        if (getPreferenceScreen() != null) {
        	TableView.optionsRegistry.updateAllTitles(this);

        	TableView.optionsRegistry.installCurrentValues(this);

        	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }		
	}
   
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
    	// The pending confirm state goes into the bundle so a recreated activity can restore it in
    	// onCreate.
    	bundle.putString(KEY_PREF_KEY, prefKey);
    	bundle.putString(KEY_PREF_VALUE, prefValue);
    	bundle.putBoolean(KEY_CONFIRM_DIALOG_ACTIVE, confirmDialogActive);
    	
    	super.onSaveInstanceState(bundle);
    }
    
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		TableView.optionsRegistry.refreshOption(this, key);		
	}
}
