/*
 * Supplies the shared image picker with the card-back images, drawn centered.
 */
package com.brivavan.revisited.preferences;

import android.widget.ImageView;

public class ChooseCardBackActivity extends ImagePickerActivity {
	private Integer[] imageIds = {
        	2131230828, 2131230831, 2131230820, 2131230825,
        	2131230826, 2131230818, 2131230827, 2131230830,
        	2131230822, 2131230819, 2131230817, 2131230829,
        	2131230821, 2131230823};
	/**
	 * Same array as imageIds, so a tap returns, and the initial selection matches, the shown
	 * image's own name.
	 */
	private Integer[] pickerIds = imageIds;
	
    @Override
	protected ImageSet createImageSet() {
		return new ImageSet(imageIds, pickerIds, ImageView.ScaleType.CENTER);
	}
}
