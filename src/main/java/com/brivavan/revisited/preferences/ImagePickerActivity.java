/*
 * Base for the image picker screens: a subclass supplies an ImageSet, which a gallery shows
 * through ImageAdapter. onCreate selects the image named in the incoming extra. A tap returns the
 * matching picker image's resource name, or, at position DEFAULT_BACKGROUND, opens the system
 * image picker, whose URI string onActivityResult passes on.
 */
package com.brivavan.revisited.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brivavan.revisited.R;
import com.brivavan.revisited.ResourceIds;

public abstract class ImagePickerActivity extends Activity
{
	/**
	 * One extra key in both directions: the caller puts the current image's resource name, and the
	 * result carries either a resource name or a content URI string.
	 */
	public static final String EXTRA_SELECTED_IMAGE = "selectedImage";
	/**
	 * Gallery position that asks the system for an image instead of returning a picker resource.
	 */
	private static final int DEFAULT_BACKGROUND = 1;

	/**
	 * imageIds are shown and pickerIds are named in results, matched by index; the count comes
	 * from imageIds, so pickerIds must be at least as long.
	 */
	public class ImageSet {
		private Integer[] imageIds = null;
		private Integer[] pickerIds = null;
		
		private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;
		
		public ImageSet(Integer[] imageIds, Integer[] pickerIds, ImageView.ScaleType scaleType) {
			this.imageIds = imageIds;
			this.pickerIds = pickerIds;
			this.scaleType = scaleType;
		}
		
		public Integer[] getPickerIds() {
			return pickerIds;
		}
		
		public ImageView.ScaleType getScaleType() {
			return scaleType;
		}
		
		public Integer[] getImageIds() {
			return imageIds;
		}
	}

	public class ImageAdapter extends BaseAdapter {
	    private int backgroundResId;
	    private Context context;
	    
	    private ImageSet imageSet = null;
	    
	    public ImageAdapter(Context ctx, ImageSet imageSet) {
	        this.context = ctx;
	        
	        this.imageSet = imageSet;
	        
	        // The item frame is read from the first attribute of the gallery styleable; it is 0 if
	        // the theme leaves it unset.
	        TypedArray typedArray = obtainStyledAttributes(ResourceIds.StyleableIds.galleryAttrs);
	        backgroundResId = typedArray.getResourceId(0, 0);
	        typedArray.recycle();
	    }

		@Override
		public int getCount() {
			return imageSet.getImageIds().length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(context);

			imageView.setImageResource(imageSet.getImageIds()[position]);
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setBackgroundResource(backgroundResId);

	        return imageView;
		}
	}	

	protected ImageSet imageSet = null;

	/**
	 * Called once from onCreate, before the adapter and the selection lookup, which both read
	 * imageSet.
	 */
	abstract protected ImageSet createImageSet();
    
	// index of the picker image with the given resource name, or -1
	private int indexOfResource(String resourceName) {
	    // Compares full resource names; a missing extra gives -1, since equals(null) is false.
	    Resources resources = getResources();
	    
	    int index=0;
		for (Integer pickerId: imageSet.getPickerIds()) {
	        if (resources.getResourceName(pickerId).equals(resourceName)) {
	            return index;
	        }
	        index++;
	    }
	    
	    return -1;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only the system picker is started for a result here; a cancel or an empty URI leaves
	    // this screen open.
	    if (resultCode == Activity.RESULT_OK) {
	        Uri uri = data.getData();
	        if (uri != null) {
	            Intent intent = new Intent();
	            intent.putExtra(EXTRA_SELECTED_IMAGE, uri.toString());
	            setResult(Activity.RESULT_OK, intent);
	            finish();
	        }
	    }
	}

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    	// Window features must be requested before setContentView adds content.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        setContentView(2131492897);
        
        imageSet = createImageSet();
        
        Gallery gallery = (Gallery) findViewById(R.id.picker_activity_gallery);
        gallery.setAdapter(new ImageAdapter(this, imageSet));
        
        // Callers must pass the extras bundle; its name selects the current image if found among
        // pickerIds.
        int currIndex = indexOfResource(getIntent().getExtras().getString(EXTRA_SELECTED_IMAGE));                
        if (currIndex != -1) {           
            gallery.setSelection(currIndex);
        }
        
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    Intent intent = new Intent();
			    
		        if (position == -1) // nothing selected
		        	return;
		        
			    switch (position) {
				case DEFAULT_BACKGROUND:
		        	// Asks for any image type through the generic pick action; the answer returns
		        	// to onActivityResult with request code 0.
		        	intent.setAction("android.intent.action.PICK");
		        	intent.setType("image/*");
				    
					startActivityForResult(intent, 0);
					break;

				default:
					int pickerId = imageSet.getPickerIds()[position];
					
					// The full resource name is returned, the same form that indexOfResource later
					// matches.
					String imageName = getResources().getResourceName(pickerId);
					
		            intent.putExtra(EXTRA_SELECTED_IMAGE, imageName);
					setResult(Activity.RESULT_OK, intent);
					finish();
					break;
				}
			}
		});
    }	    
}
