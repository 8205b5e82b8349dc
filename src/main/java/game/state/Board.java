/*
 * Holds win and play Scores in ScoreTable, one row per game index and one column per variation.
 * recordPlayed, recordWon and current pick the slot from the game manager's GameData, using
 * currentGame as the row and currentVariation as the column, so they act on whichever game is
 * active. Rows stay null until read or reset(false) builds them, so one of those must run before
 * any other accessor. write stores a row count, then each row's length and its Scores, in the
 * layout read expects.
 */
package game.state;

import com.brivavan.revisited.TableView;
import com.brivavan.revisited.rules.engine.GameRules;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Board
{
	/**
	 * Scores per rule set: 57 rows, one per entry of getGames(), each holding getDecks() scores.
	 */
	public static class ScoreTable
	{
		private Score[][] tallies;
		{
			this.tallies = new Score[57][];
		}

		/**
		 * Throws if the active game's row has not been built yet, or if currentVariation is past
		 * that row's length.
		 */
		private Score currentTally()
		{
			final GameState.GameData gd = TableView.gameManager.getGameState();
			return this.tallies[gd.currentGame][gd.currentVariation];
		}

		public static void read(final ScoreTable table, final ObjectInputStream in, final int version) throws IOException
		{
			// Rows below count come from the stream and the loop at the end builds the rest fresh.
			// For example, a version 5 save with getDecks() of 3 reads one Score and adds two
			// blank ones. A version 6 row holding 4 Scores with getDecks() of 2 keeps two and
			// reads and discards two.
			final int count = in.readShort();
			int index = 0;
			while (index < count)
			{
				int numberOfTallies = 1;
				final int pts = TableView.gameManager.getGames()[index].getDecks();
				if (version >= 6)
				{
					numberOfTallies = in.readShort();
				}
				table.tallies[index] = new Score[pts];
				for (int i = 0; i < pts; i++)
				{
					if (i < numberOfTallies)
					{
						table.tallies[index][i] = Score.read(in, version);
					}
					else
					{
						table.tallies[index][i] = new Score();
					}
				}
				// skip stored scores beyond the current number of decks
				for (int i = pts; i < numberOfTallies; i++)
				{
					Score.read(in, version);
				}
				index++;
			}
			final GameRules[] rules = TableView.gameManager.getGames();
			for (int i2 = count; i2 < 57; i2++)
			{
				final int pts2 = rules[i2].getDecks();
				table.tallies[i2] = new Score[pts2];
				for (int j = 0; j < pts2; j++)
				{
					final Score tallies = new Score();
					tallies.reset();
					table.tallies[i2][j] = tallies;
				}
			}
		}

		public void recordPlayed()
		{
			currentTally().recordPlayed();
		}

		public void recordWon()
		{
			currentTally().recordWon();
		}

		public Score current()
		{
			return currentTally();
		}

		public Score get(final int pile, final int player)
		{
			return this.tallies[pile][player];
		}

		/**
		 * reset(true) returns at once. reset(false) rebuilds every row with zeroed Scores sized to
		 * the current deck counts, discarding all counts.
		 */
		public void reset(final boolean recordTally)
		{
			if (recordTally)
			{
				return;
			}
			final GameRules[] rules = TableView.gameManager.getGames();
			int i = 0;
			while (i < this.tallies.length)
			{
				final int pts = rules[i].getDecks();
				this.tallies[i] = new Score[pts];
				for (int j = 0; j < pts; j++)
				{
					this.tallies[i][j] = new Score();
				}
				i++;
			}
		}

		/**
		 * Zeroes the existing Scores in place and skips null rows and entries, so it also runs
		 * before any row is built.
		 */
		public void resetAll()
		{
			for (final Score[] row : this.tallies)
			{
				if (row != null)
				{
					for (final Score score : row)
					{
						if (score != null)
						{
							score.reset();
						}
					}
				}
			}
		}

		public void resetAt(final int pile, final int player)
		{
			this.tallies[pile][player].reset();
		}

		public void write(final ObjectOutputStream out) throws IOException
		{
			// Always writes 57 rows with per-row lengths, which matches the version 6 and later
			// read path.
			out.writeShort(57);
			for (int j = 0; j < 57; j++)
			{
				final int pts = this.tallies[j].length;
				out.writeShort(pts);
				for (int i = 0; i < pts; i++)
				{
					this.tallies[j][i].write(out);
				}
			}
		}
	}

}
