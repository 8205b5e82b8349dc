/*
 * A ListView whose rows can be dragged by their handle to a new position. A drag starts only when
 * a touch goes down in a horizontal band around the first row's drag handle. A bitmap copy of the
 * touched row is then added to the window manager as a floating, non-touchable overlay that
 * follows the finger vertically. On release, the overlay is removed and the drop listener is given
 * the adapter positions the drag started and ended at. The drag listener is told when a drag
 * starts and stops so it can hide and restore the real row.
 */
package com.brivavan.revisited.menus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.brivavan.revisited.R;
import com.brivavan.revisited.util.BitmapCreator;

public class EditMenuListView extends ListView
{

	DragDropListeners.DropListener dropListener;
	DragDropListeners.RemoveListener removeListener;
	DragDropListeners.DragListener dragListener;

	ImageView dragView;
	GestureDetector gestureDetector;
	int dragOffset;
	int dropPosition;
	int touchedPosition;
	/**
	 * -1 means the band has not been measured yet; it is worked out on the first touch event and
	 * then reused.
	 */
	int leftBound = -1;
	int rightBound = -1;
	boolean dragging;

	public EditMenuListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Callers always pass x as 0. Subtracting dragOffset turns the finger's list-relative y into
	 * the overlay's window y.
	 */
	private void moveDragView(int x, int y)
	{
		if (dragView != null)
		{
			WindowManager.LayoutParams layoutParams =
				(WindowManager.LayoutParams)dragView.getLayoutParams();
			layoutParams.x = x;
			layoutParams.y = y - dragOffset;
			WindowManager mgr = (WindowManager)getContext()
				.getSystemService(Context.WINDOW_SERVICE);
			mgr.updateViewLayout(dragView, layoutParams);
			if (dragListener != null)
				dragListener.onDrag(x, y, null);
		}
	}

	private void startDrag(int itemNumber, int y)
	{
		// Any overlay left over from an earlier drag is removed before a new one is created.
		stopDrag(itemNumber);
		View item = getChildAt(itemNumber);
		if (item == null)
			return;
		// The drawing cache has to be enabled for getDrawingCache to return a bitmap of the row;
		// the copy is what the overlay shows.
		item.setDrawingCacheEnabled(true);
		if (dragListener != null)
			dragListener.onStartDrag(item);
		Bitmap b = BitmapCreator.copyBitmap(item.getDrawingCache());
		WindowManager.LayoutParams mLayoutParams =
			new WindowManager.LayoutParams();
		mLayoutParams.gravity = Gravity.TOP;
		mLayoutParams.x = 0;
		mLayoutParams.y = y - dragOffset;
		mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// FLAG_NOT_TOUCHABLE lets touches pass through the overlay, so the following move and up
		// events still reach this list.
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
			| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
			| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mLayoutParams.format = PixelFormat.TRANSLUCENT;
		mLayoutParams.windowAnimations = 0;

		Context context = getContext();
		ImageView v = new ImageView(context);
		v.setImageBitmap(b); 

		WindowManager mWindowManager = 
			(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(v, mLayoutParams);
		dragView = v;
	}

	private void stopDrag(int itemNumber)
	{
		if (dragView != null)
		{
			if (dragListener != null)
				dragListener.onStopDrag(getChildAt(itemNumber));
			dragView.setVisibility(GONE);
			WindowManager wm = (WindowManager)getContext()
				.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		final int x = (int)event.getX();
		final int y = (int)event.getY();
	 
		if (leftBound == -1)
		{
			// Example: a handle with left 400, right 460 and width 60 gives an inset of 30 and a
			// band of 370 to 490.
			View draggable = getChildAt(0).findViewById(R.id.drag_handle);
			int inset = draggable.getWidth() / 2;
			leftBound = draggable.getLeft() - inset;
			rightBound = draggable.getRight() + inset;
		}

		// Only a down event inside the band turns dragging on; the rest of that gesture then stays
		// in the switch below until an event ends it.
		if (action == MotionEvent.ACTION_DOWN && x >= leftBound
			&& x <= rightBound)
		{
			dragging = true;
		}
	 
		if (!dragging)
			return super.onTouchEvent(event);
		switch (action)
		{
		 
			case MotionEvent.ACTION_DOWN:
			{
				touchedPosition = pointToPosition(x, y);
				if (touchedPosition != INVALID_POSITION)
				{
					// getChildAt counts only the visible rows, so the adapter position is made
					// relative to the first visible one.
					int itemNumber = touchedPosition - getFirstVisiblePosition();
					// Example: y 150, row top 120 and rawY 350 give 30 - 200 = -170. Then y -
					// dragOffset = 320, which is the row's top in screen coordinates.
					dragOffset = y - getChildAt(itemNumber).getTop();
					dragOffset -= ((int)event.getRawY() - y);
					startDrag(itemNumber, y);
					moveDragView(0, y);
				}
				break;
			}
		 
			case MotionEvent.ACTION_MOVE:
			{
				moveDragView(0, y);
				break;             	   
			}
		 
			// Any action other than down or move, such as up or cancel, ends the drag.
			default:
			{
				dragging = false;
				dropPosition = pointToPosition(x, y);
				int itemNumber = touchedPosition - getFirstVisiblePosition();
				stopDrag(itemNumber);
				// Releasing where no row lies, for example below the last row, gives
				// INVALID_POSITION, and nothing is moved.
				if (dropListener != null && touchedPosition != INVALID_POSITION
					&& dropPosition != INVALID_POSITION)
				{
					dropListener.moveItem(touchedPosition, dropPosition);
				}
				break;
			}
			    
		}
		// Returning true consumes the whole gesture, so the list does not scroll while a row is
		// being dragged.
		return true;
	}

	public void setDragListener(DragDropListeners.DragListener dragListener)
	{
		this.dragListener = dragListener;
	}

	public void setDropListener(DragDropListeners.DropListener dropListener)
	{
		this.dropListener = dropListener;
	}

	public void setRemoveListener(DragDropListeners.RemoveListener removeListener)
	{
		this.removeListener = removeListener;
	}

}
