/*
 * Shows the shared menu configuration from Application.getMenuManager() as an editable list, so
 * rows can be reordered by dragging and hidden or shown with their check boxes. A MenuListAdapter
 * edits that configuration's entry list directly. When a drag ends, EditMenuListView calls
 * dropListener, which moves the entry in the adapter and redraws the list. The entries' order
 * values are brought back into line with their list positions only when the activity stops, and
 * the table view is then asked to rebuild its options menu.
 */
package com.brivavan.revisited.menus;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivavan.revisited.Application;
import com.brivavan.revisited.R;
import com.brivavan.revisited.TableView;

import java.util.ArrayList;

public class EditMenuActivity extends ListActivity
{

	// Move the dropped item in the adapter and refresh the list
	private DragDropListeners.DropListener dropListener = new DragDropListeners.DropListener()
	{
		@Override public void moveItem(int from, int to)
		{
			ListAdapter adapter = getListAdapter();
			// Before onCreate sets the MenuListAdapter, getListAdapter() returns no
			// MenuListAdapter, so the check fails and the callback does nothing.
			if (adapter instanceof MenuListAdapter)
			{
				MenuListAdapter menuAdapter = (MenuListAdapter)adapter;
				menuAdapter.moveItem(from, to);
				// Moving the entry in the backing list does not update the rows on screen;
				// invalidateViews makes the visible rows bind again through getView.
				getListView().invalidateViews();
			}
		}
	};

	// Do the same thing when an item is removed
	private DragDropListeners.RemoveListener removeListener = new DragDropListeners.RemoveListener()
	{
		@Override public void removeItem(int which)
		{
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof MenuListAdapter)
			{
				MenuListAdapter menuAdapter = (MenuListAdapter)adapter;
				menuAdapter.removeItem(which);
				getListView().invalidateViews();
			}
		}
	};

	/**
	 * Hides the real row and its drag handle while a floating copy follows the finger, and shows
	 * them again when the drag ends.
	 */
	private DragDropListeners.DragListener dragListener = new DragDropListeners.DragListener()
	{
		int backgroundColor = -535810032;
		int defaultBackgroundColor;

		@Override public void onDrag(int x, int y, ListView listView)
		{
		}

		@Override public void onStopDrag(View listItem)
		{
			listItem.setVisibility(View.VISIBLE);
			listItem.setBackgroundColor(defaultBackgroundColor);
			ImageView iv = (ImageView)listItem.findViewById(R.id.drag_handle);
			if (iv != null)
				iv.setVisibility(View.VISIBLE);
		}

		@Override public void onStartDrag(View listItem)
		{
			listItem.setVisibility(View.INVISIBLE);
			// The row's current colour is saved here so that onStopDrag can restore it; if
			// onStopDrag ran without this call first, the field would still hold its default of 0.
			defaultBackgroundColor = listItem.getDrawingCacheBackgroundColor();
			listItem.setBackgroundColor(backgroundColor);
			ImageView iv = (ImageView)listItem.findViewById(R.id.drag_handle);
			if (iv != null)
				iv.setVisibility(View.INVISIBLE);
		}
	};

	/* Update the order attribute of each item based on the position in the
	  list, then ask the table view to rebuild its options menu. */
	private void renumberItems()
	{
		final MenuConfig config = Application.getMenuManager();
		ArrayList<MenuConfig.MenuEntry> items = config.getItems();
		// Numbering starts at 1 in list position order, so three rows X, Y, Z get orders 1, 2 and
		// 3, whatever orders they held before the drag.
		int order = 1;
		for (MenuConfig.MenuEntry item : items)
			item.order = order++;
		// addMenuItems passes each entry's order to the menu as its sort order, so the menu has to
		// be rebuilt after renumbering.
		TableView.currentView.requestOptionsMenu();
	}

	///////////////////////////////////////////////////////////////////////////
	//	OVERRIDDEN ACTIVITY EVENT HANDLERS									 //
	///////////////////////////////////////////////////////////////////////////

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_menu_activity);
		MenuConfig config = Application.getMenuManager();
		// Marks the configuration as changed so that MenuHelper.hasChanges() reports true until
		// the menu is next built.
		config.markChanged();
		MenuListAdapter adapter = new MenuListAdapter(this,
			R.layout.edit_menu_row,
			R.id.item_checkbox, R.id.item_icon, R.id.item_label, config);
		setListAdapter(adapter);
		ListView listView = getListView();
		// The drag listeners are attached only if the layout's list is an EditMenuListView; a
		// plain ListView would show the rows without drag support.
		if (listView instanceof EditMenuListView)
		{
			EditMenuListView defaultListView = (EditMenuListView)listView;
			defaultListView.setDropListener(dropListener);
			defaultListView.setRemoveListener(removeListener);
			defaultListView.setDragListener(dragListener);
		}
		Button button = (Button)findViewById(R.id.action_button);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override protected void onStop()
	{
		// Renumbering runs on every stop, so the new order is stored whether the user leaves with
		// the button or in some other way.
		renumberItems();
		super.onStop();
	}

}
