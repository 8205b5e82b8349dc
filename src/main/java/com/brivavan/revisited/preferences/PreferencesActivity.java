/*
 * Shows the general preferences and starts the two image pickers from their entries, passing each
 * the currently chosen image name. Picker results come back through onActivityResult by request
 * code and are stored through GamePreferences as the card back or the table background.
 */
package com.brivavan.revisited.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class PreferencesActivity extends PreferenceActivity {

	/**
	 * Request codes that tell onActivityResult which setting a result belongs to.
	 */
	private static final int REQUEST_CARD_BACK = 1;	
	private static final int REQUEST_TABLE_BACKGROUND = 2;

	protected static final int MODE_NONE = 0;
	protected static final int MODE_SELECT = 1;

	/**
	 * Created in onCreate; it supplies the current names and stores the picked images.
	 */
	private GamePreferences backgroundPrefs;
	
    private void launchTableBackgroundPicker() {
        Intent intent = new Intent(this, ChooseTableBackgroundActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_SELECTED_IMAGE, this.backgroundPrefs.getBackgroundName());
        startActivityForResult(intent, REQUEST_TABLE_BACKGROUND);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The extra holds a resource name or a content URI string from the picker; a cancelled
	    // pick changes nothing.
	    if (requestCode == REQUEST_CARD_BACK && resultCode == Activity.RESULT_OK) {
	        String chosenImage = data.getStringExtra(ImagePickerActivity.EXTRA_SELECTED_IMAGE);
	        backgroundPrefs.setCardBack(chosenImage, this);
	        return;
	    }

	    if (requestCode == REQUEST_TABLE_BACKGROUND && resultCode == Activity.RESULT_OK) {
	        String chosenImage = data.getStringExtra(ImagePickerActivity.EXTRA_SELECTED_IMAGE);
	        backgroundPrefs.setBackground(chosenImage, this);
	    }
	}

	@Override
	public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);				
        
        addPreferencesFromResource(2131886081);
        
        backgroundPrefs = new GamePreferences(this);
	}
	
    /**
     * Both key checks run independently, and the click still goes to the superclass so normal
     * preference handling continues.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.getKey().equals(getString(2131689914))) {
            Intent intent = new Intent(this, ChooseCardBackActivity.class);
            intent.putExtra(ImagePickerActivity.EXTRA_SELECTED_IMAGE, this.backgroundPrefs.getCardBackName());
            startActivityForResult(intent, REQUEST_CARD_BACK);
        }
        
        if (preference.getKey().equals(getString(2131689930))) {
            launchTableBackgroundPicker();
        }
        
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
