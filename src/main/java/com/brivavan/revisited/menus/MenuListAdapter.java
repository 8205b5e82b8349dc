/*
 * Adapts the entry list of a MenuConfig to a ListView. Reads and the drag callbacks both act on
 * the configuration's own list. Each row shows a check box bound to the entry's checked flag, an
 * optional icon and a label. moveItem and removeItem change the list order in place and leave the
 * order fields untouched.
 */
package com.brivavan.revisited.menus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavan.revisited.PatienceRevisited;
import com.brivavan.revisited.R;

import java.util.ArrayList;

public final class MenuListAdapter extends BaseAdapter
	implements DragDropListeners.RemoveListener, DragDropListeners.DropListener
{
	private Context context;
	private LayoutInflater inflater;
	private int rowLayoutId;
	private int checkBoxId;
	private int labelViewId;
	private int iconViewId;
	private MenuConfig menuConfig;

	private void init(Context context, int rowLayoutId, int checkBoxId,
		int iconId, int labelId, MenuConfig menuConfig)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.rowLayoutId = rowLayoutId;
		this.checkBoxId = checkBoxId;
		iconViewId = iconId;
		labelViewId = labelId;
		this.menuConfig = menuConfig;
	}

	public MenuListAdapter(Context context, int rowLayoutId, int checkBoxId,
		int iconViewId, int labelViewId, MenuConfig menuConfig)
	{
		init(context, rowLayoutId, checkBoxId, iconViewId, labelViewId,
			menuConfig);
	}

	@Override public void moveItem(int from, int to)
	{
		ArrayList<MenuConfig.MenuEntry> items = menuConfig.getItems();
		// Removing first shifts later indices; for example, moving 1 to 3 in A, B, C, D gives A,
		// C, D and then A, C, D, B.
		MenuConfig.MenuEntry item = items.get(from);
		items.remove(from);
		items.add(to, item);
	}

	@Override public void removeItem(int which)
	{
		ArrayList<MenuConfig.MenuEntry> items = menuConfig.getItems();
		// Positions outside the list are ignored rather than thrown.
		if (which < 0 || which >= items.size())
			return;
		items.remove(which);
	}

	@Override public MenuConfig.MenuEntry getItem(int position)
	{
		return menuConfig.getItems().get(position);
	}

	@Override public long getItemId(int position)
	{
		// The id is the row position, so a moved entry gets a different id.
		return position;
	}

	@Override public int getCount()
	{
		return menuConfig.getItems().size();
	}

	static class ViewHolder
	{
		CheckBox checkBox;
		ImageView iconView;
		TextView labelView;
	}

	@Override public View getView(final int position, View convertView,
		ViewGroup parent)
	{
		View view;
		ViewHolder holder;
		// A newly inflated row keeps its child views in a ViewHolder tag, so a recycled row skips
		// the findViewById lookups.
		if (convertView == null)
		{
			view = inflater.inflate(rowLayoutId, null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox)view.findViewById(checkBoxId);
			holder.labelView = (TextView)view.findViewById(labelViewId);
			holder.iconView = (ImageView)view.findViewById(iconViewId);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder)convertView.getTag();
		}
		MenuConfig.MenuEntry entry = menuConfig.getItems().get(position);
		// The old listener of a recycled row is removed first; otherwise setChecked would write
		// this entry's state into the entry the row showed before.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(entry.checked);
		holder.checkBox.setOnCheckedChangeListener(
			new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked)
			{
				// The position is captured when the row is bound, so the tick goes to whatever
				// entry is at that position when it is clicked.
				menuConfig.getItems().get(position).checked = isChecked;
			}
		});
		holder.checkBox.setEnabled(!entry.disabled);
		if (entry.iconResId != MenuConfig.NO_ID)
		{
			holder.iconView.setImageResource(entry.iconResId);
			holder.iconView.setVisibility(View.VISIBLE);
		}
		else
			holder.iconView.setVisibility(View.GONE);
		// This label is a format string, and its argument is filled in with the default table view
		// name.
		if (entry.id == PatienceRevisited.MenuCommand.EDIT_GAME_OPTIONS.ordinal())
			holder.labelView.setText(context.getString(
				entry.labelResId, context.getString(R.string.default_tableview_name)));
		else
			holder.labelView.setText(entry.labelResId);
		return view;
	}

}
