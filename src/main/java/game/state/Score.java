/*
 * Counts games won and played for one score table slot. It reads either an old short layout or the
 * current int layout, and always writes two ints.
 */
package game.state;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Score implements Serializable
{

	private static final long serialVersionUID = 8264815717282773041L;
	private int won;
	private int played;

	public static Score read(final ObjectInputStream in, final int version) throws IOException
	{
		final Score score = new Score();
		// From version 10 both counts are ints. Earlier saves hold shorts, masked with 0xffff to
		// read as unsigned, so the stored bits for -1 read as 65535.
		if (version >= 10)
		{
			score.won = in.readInt();
			score.played = in.readInt();
		}
		else
		{
			score.won = in.readShort() & 0xffff;
			score.played = in.readShort() & 0xffff;
		}
		return score;
	}

	public void recordPlayed()
	{
		this.played++;
	}

	public void recordWon()
	{
		this.won++;
	}

	public int getPlayed()
	{
		return this.played;
	}

	public int getTotal()
	{
		return this.won + this.played;
	}

	public int getWon()
	{
		return this.won;
	}

	/**
	 * The percentage divides won by getTotal, which is won plus played: won 3 and played 7 gives
	 * 300 / 10, formatted as 30.0.
	 */
	public String getWinPercentage()
	{
		String win = "0";
		final int total = getTotal();
		if (total != 0)
		{
			// two decimals once the total exceeds 5000, otherwise one
			win = String.format(total > 5000 ? "%3.2f" : "%3.1f", (this.won * 100f) / total);
		}
		return win;
	}

	public void reset()
	{
		this.won = 0;
		this.played = 0;
	}

	public void write(final ObjectOutputStream out) throws IOException
	{
		out.writeInt(this.won);
		out.writeInt(this.played);
	}

}
