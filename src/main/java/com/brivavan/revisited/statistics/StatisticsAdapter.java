/*
 * Binds StatisticsEntry objects to rows of the statistics list. Each row shows the game name, an
 * optional variation label, the games played, the games won and the win percentage. Rows are
 * recycled through a view holder stored as the row's tag. The holder also keeps the game id and
 * variation index, so the activity's context menu can recover which entry a tapped row shows.
 */
package com.brivavan.revisited.statistics;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivavan.revisited.R;
import game.state.Score;

import java.util.List;

public class StatisticsAdapter extends ArrayAdapter<StatisticsEntry>
{

    /**
     * Kept so the layout inflater can be reached when a new row must be created.
     */
    private Activity activity;

    /** Each row in this adapter view will have the layout R.layout.statistics_list_item */
    public StatisticsAdapter(Activity contextActivity, List<StatisticsEntry> gameList)
    {
        super(contextActivity, R.layout.statistics_list_item, gameList);
        activity = contextActivity;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent)
    {
        StatisticsViewHolder holder;
        // A null rowView means there is no recycled row, so a new one is inflated, wired and
        // tagged; otherwise the existing holder is taken from the tag.
        if (rowView == null)
        {
        	// Create or inflate a view for the game row
        	holder = new StatisticsViewHolder();
            // Fill the view
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.statistics_list_item, null);
            // Set the click event to display the context menu
            rowView.setOnClickListener(new View.OnClickListener()
                                       {
                                    	   @Override
                                    	   public void onClick(View view)
                                    	   {
                                    		   // Opens the context menu the activity registered on
                                    		   // its list view, so a single tap offers the same
                                    		   // choices as a long press.
                                    		   view.showContextMenu();
                                    	   }
                                       });
            // Set the local holder fields
            holder.nameText = (TextView) rowView.findViewById(R.id.statistics_game_name);
            holder.variationText = (TextView) rowView.findViewById(R.id.statistics_variation_name);
            holder.playedCountText = (TextView) rowView.findViewById(R.id.statistics_play_count);
            holder.winCountText = (TextView) rowView.findViewById(R.id.statistics_win_count);
            holder.percentText = (TextView) rowView.findViewById(R.id.statistics_percent);
            // The whole variation row is kept, not just its text, so that it can be hidden.
            holder.variationRow = rowView.findViewById(R.id.statistics_variation_row);

            // Associate the holder with the row
            rowView.setTag(holder);
        }
        else
        {
            // A recycled row already carries its holder, so none of the view lookups are repeated.
            holder = (StatisticsViewHolder) rowView.getTag();
        }

        StatisticsEntry statsEntry = getItem(position);
        Score stats = statsEntry.getStats();
        int count = stats.getTotal();
        int variationIndex = statsEntry.getVariationIndex();
        // The ids are set on every bind because a recycled holder may still carry the ids of the
        // entry it showed before.
        holder.gameId = statsEntry.getGameId();
        holder.variationIndex = variationIndex;
        // Variation 0 is the standard game, which has no label, so its row is hidden and any
        // leftover text is cleared.
        if (variationIndex == 0)
        {
        	holder.variationRow.setVisibility(View.GONE);
            holder.variationText.setText("");
        }
        else
        {
        	holder.variationRow.setVisibility(View.VISIBLE);
            holder.variationText.setText(statsEntry.getVariationLabel());
        }
        holder.nameText.setText(statsEntry.getName());
        // When no games were played, all three figures show "-". A total of 4 with 1 won shows 4,
        // 1 and getWinPercentage followed by "%".
        holder.playedCountText.setText(count > 0 ? Integer.toString(count) : "-");
        holder.winCountText.setText(count > 0 ? Integer.toString(stats.getWon()) : "-");
        holder.percentText.setText(count > 0 ? stats.getWinPercentage() + "%" : "-");

        return rowView;
    }

    /**
     * Caches a row's views and the ids of the entry it shows. getName and getVariationLabel read
     * back the displayed text, not the entry.
     */
    static public class StatisticsViewHolder
    {
    	private int gameId;
    	private int variationIndex;
        private TextView nameText;
        private TextView variationText;
        private View variationRow;
        private TextView playedCountText;
        private TextView winCountText;
        private TextView percentText;

        public int getGameId()
        {
            return gameId;
        }

        public String getName()
        {
            return nameText.getText().toString();
        }

        public int getVariationIndex()
        {
        	return variationIndex;
        }

        public String getVariationLabel()
        {
            return variationText.getText().toString();
        }
    }

}
