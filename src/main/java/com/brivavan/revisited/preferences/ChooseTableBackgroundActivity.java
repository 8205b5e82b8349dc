/*
 * Supplies the image picker with table backgrounds, drawn centered.
 */
package com.brivavan.revisited.preferences;

import android.widget.ImageView;

public class ChooseTableBackgroundActivity extends ImagePickerActivity {

        private Integer[] imageIds = {
        	2131230888, 2131230889, 2131230893, 2131230895,
        	2131230897, 2131230890, 2131230892, 2131230891,
        	2131230896, 2131230894};
        
        /**
         * Parallel to imageIds by index: position i shows imageIds[i] but returns and matches the
         * name of pickerIds[i]; both arrays hold ten entries.
         */
        private Integer[] pickerIds = {
        	2131230801, 2131230889, 2131230803, 2131230805,
        	2131230807, 2131230799, 2131230802, 2131230800,
        	2131230806, 2131230804};
		
        @Override
        protected ImageSet createImageSet() {
        	return new ImageSet(imageIds, pickerIds, ImageView.ScaleType.CENTER);
        }
}
