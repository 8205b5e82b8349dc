/*
 * Holds one row of the statistics list: a game id, a variation index, the game name, an optional
 * variation label and the game's Score. It is Serializable so a list of entries can travel as an
 * Intent extra, and Comparable so that list can be sorted.
 */
package com.brivavan.revisited.statistics;

import game.state.Score;

import java.io.Serializable;

public class StatisticsEntry implements Comparable<StatisticsEntry>, Serializable
{

	private static final long serialVersionUID = 7991932381791502758L;
	private int gameId;
    private int variationIndex;
    private String name;
    private String variationLabel;
    private Score stats;

    public StatisticsEntry(int gameId, int variationIndex, String name, String variationLabel, Score stats)
    {
    	this.gameId = gameId;
        this.variationIndex = variationIndex;
        this.name = name;
        this.variationLabel = variationLabel;
        this.stats = stats;
    }

    @Override
    public int compareTo(StatisticsEntry another)
    {
        // Compares the name with the index appended as text, so the order is by string. "Name0"
        // sorts before "Name1", and variation 10 would sort before variation 2 because "Name10" <
        // "Name2".
        return (name + variationIndex).compareTo((another.name + another.variationIndex));
    }

	public int getGameId()
	{
		return gameId;
	}

    public String getName()
	{
		return name;
	}

	public int getVariationIndex()
	{
		return variationIndex;
	}

	public String getVariationLabel()
	{
		return variationLabel;
	}

	public Score getStats()
	{
		return stats;
	}

}
