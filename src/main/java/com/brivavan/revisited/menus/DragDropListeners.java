/*
 * Groups the three callbacks of EditMenuListView: moving a row from one position to another,
 * removing a row, and drag progress with its start and stop.
 */
package com.brivavan.revisited.menus;

import android.view.View;
import android.widget.ListView;

/**
 * Callbacks of EditMenuListView for moving, removing and dragging rows.
 */
public class DragDropListeners
{
	public interface DropListener
	{
		void moveItem(int from, int to);
	}

	public interface RemoveListener
	{
		void removeItem(int which);
	}

	public interface DragListener
	{
		void onDrag(int x, int y, ListView listView);

		void onStartDrag(View item);

		void onStopDrag(View item);
	}
}
