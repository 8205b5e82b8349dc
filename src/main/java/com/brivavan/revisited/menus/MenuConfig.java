/*
 * Holds the list of configurable menu entries, each with a command id, label and icon resource, a
 * sort order, a shown flag, an action-bar flag and a disabled flag. New entries get increasing
 * order numbers from nextOrder. write and read store the list in a stream as a short count
 * followed by each entry's fields. Formats below version 7 give an empty list. The changed flag is
 * set by every mutator and by read, and is cleared by whoever rebuilds the menu from the list.
 */
package com.brivavan.revisited.menus;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class MenuConfig
{
	public static final int NO_ID = -1;
	public static final boolean DEFAULT_ENABLED = true;
	public static final boolean DEFAULT_HIDDEN = false;
	public static final boolean DEFAULT_SHOWN = true;

	/**
	 * Starts true, and is set again by adding, clearing or markChanged, so a fresh or newly read
	 * configuration always counts as changed.
	 */
	private boolean changed = true;
	private ArrayList<MenuEntry> items = new ArrayList<MenuEntry>();
	/**
	 * The order that the next added entry gets; it increases by one with each add.
	 */
	private int nextOrder = 1;

	public static class MenuEntry implements Comparable<MenuEntry>
	{
		public int id;
		public int order;
		public boolean checked;
		public int labelResId;
		public int iconResId;
		public boolean showAsAction;
		public boolean disabled;

		@Override public int compareTo(MenuEntry other)
		{
			// Sorts entries in ascending order, with no tie-break on id.
			return order - other.order;
		}

		@Override public boolean equals(Object otherObject)
		{
			if (otherObject instanceof MenuEntry)
			{
				MenuEntry other = (MenuEntry)otherObject;
				// Two entries count as equal when their orders match, whatever their ids or other
				// fields.
				if (order == other.order)
					return true;
			}
			return false;
		}

		/**
		 * The resource ids are written as ints, the other ints as shorts. The field order must
		 * match read().
		 */
		public void write(ObjectOutputStream out) throws IOException
		{
			// writeShort keeps only the low 16 bits and readShort sign-extends, so id and order
			// round-trip only within -32768 to 32767.
			out.writeShort(id);
			out.writeShort(order);
			out.writeBoolean(checked);
			out.writeInt(labelResId);
			out.writeInt(iconResId);
			out.writeBoolean(showAsAction);
			out.writeBoolean(disabled);
		}

		public static MenuEntry read(ObjectInputStream in, int versionNumber)
			throws IOException
		{
			MenuEntry entry = new MenuEntry();
			// For a format below 7, nothing is read and the entry keeps all fields at 0 or false.
			if (versionNumber >= 7)
			{
				entry.id = in.readShort();
				entry.order = in.readShort();
				entry.checked = in.readBoolean();
				entry.labelResId = in.readInt();
				entry.iconResId = in.readInt();
				entry.showAsAction = in.readBoolean();
				entry.disabled = in.readBoolean();
			}
			return entry;
		}

		private MenuEntry()
		{
		}

		private MenuEntry(int id, int order, boolean checked, int labelResId,
			int iconResId, boolean showAsAction, boolean disabled)
		{
			this.id = id;
			this.order = order;
			this.checked = checked;
			this.labelResId = labelResId;
			this.iconResId = iconResId;
			this.showAsAction = showAsAction;
			this.disabled = disabled;
		}
	}

	public MenuConfig()
	{
		markChanged();
	}

	public void write(ObjectOutputStream out) throws IOException
	{
		int count = items.size();
		// The count goes first as a short, which read takes as the loop bound.
		out.writeShort(count);
		for (MenuEntry item : items)
			item.write(out);
	}

	public static MenuConfig read(ObjectInputStream in, int versionNumber)
		throws IOException
	{
		MenuConfig menuConfig = new MenuConfig();
		if (versionNumber >= 7)
		{
			int count = in.readShort();
			for (int i = 0; i < count; i++)
				menuConfig.items.add(MenuEntry.read(in, versionNumber));
			// Later additions follow the loaded entries; for example, 5 entries read means the
			// next added entry gets order 6.
			menuConfig.nextOrder = count + 1;
		}
		menuConfig.markChanged();
		return menuConfig;
	}

	public void addItem(int id, int labelResId, int iconResId,
		boolean showAsAction)
	{
		addItemFlagged(id, labelResId, iconResId, showAsAction, false);
	}

	public void addItemFlagged(int id, int labelResId, int iconResId,
		boolean showAsAction, boolean disabled)
	{
		// A new entry starts shown (checked is DEFAULT_SHOWN) and takes the next free order.
		items.add(new MenuEntry(id, nextOrder, DEFAULT_SHOWN, labelResId,
			iconResId, showAsAction, disabled));
		++nextOrder;
		changed = true;
	}

	public void clearItems()
	{
		items.clear();
		nextOrder = 1;
		changed = true;
	}

	public ArrayList<MenuEntry> getItems()
	{
		return items;
	}

	public boolean isChanged()
	{
		return changed;
	}

	public void markChanged()
	{
		changed = true;
	}

	public void clearChanged()
	{
		changed = false;
	}

}
