/*
 * Defines the saved form of a game in progress. Card, Point, PileState and GameData each read and
 * write their own fields in a fixed order, and the enums store themselves as their ordinal in a
 * short. GameData.read takes the header first, then the card array, then pileCount pile records,
 * then any game-specific state handed to the rule set's stateReader. Every read takes a save
 * version and fills defaults for fields that older versions lack, while every write emits the
 * newest layout, so an old save that is loaded and saved again comes out in the current format.
 */
package game.state;

import com.brivavan.revisited.TableView;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GameState
{

	public static class Card
	{
		public int column;
		public int row;
		public boolean faceUp;
		public int alpha = 255;
		public int cardValue;

		/**
		 * Fields are read as column, row, cardValue, faceUp, then alpha, and write keeps the same
		 * order. Before version 3 no alpha is stored, so it is set to 0xff, the same as the
		 * field's initial value.
		 */
		public static Card read(final ObjectInputStream in, final int version) throws IOException
		{
			final Card card = new Card();
			card.column = in.readShort();
			card.row = in.readShort();
			card.cardValue = in.readInt();
			card.faceUp = in.readBoolean();
			if (version >= 3)
			{
				card.alpha = in.readShort();
			}
			else
			{
				card.alpha = 0xff;
			}
			return card;
		}

		public void copyFrom(final Card other)
		{
			this.column = other.column;
			this.row = other.row;
			this.cardValue = other.cardValue;
			this.faceUp = other.faceUp;
			this.alpha = other.alpha;
		}

		public void write(final ObjectOutputStream out) throws IOException
		{
			out.writeShort(this.column);
			out.writeShort(this.row);
			out.writeInt(this.cardValue);
			out.writeBoolean(this.faceUp);
			out.writeShort(this.alpha);
		}

		/**
		 * Maps a suitOf result of 0, 16, 32 or 48 to C, D, H or S, and a rankOf result of 11 to 14
		 * to J, Q, K or A; other ranks print as digits. For example, rank 10 with suit 16, face
		 * up, gives {faceUp=Y,card=10D}.
		 */
		@Override
		public String toString()
		{
			String rank;
			final int suitKey = Cards.suitOf(this.cardValue);
			String suit;
			switch (suitKey)
			{
			case 0:
				suit = "C";
				break;
			case 16:
				suit = "D";
				break;
			case 32:
				suit = "H";
				break;
			case 48:
				suit = "S";
				break;
			default:
				suit = "?";
				break;
			}

			final int rankKey = Cards.rankOf(this.cardValue);
			switch (rankKey)
			{
			case 11:
				rank = "J";
				break;
			case 12:
				rank = "Q";
				break;
			case 13:
				rank = "K";
				break;
			case 14:
				rank = "A";
				break;
			default:
				rank = Integer.toString(Cards.rankOf(this.cardValue));
				break;
			}
			return "{" + "faceUp=" + (this.faceUp ? "Y" : "N") + "," + "card=" + rank + suit + "}";
		}
	}

	public static class Point
	{
		public int x;
		public int y;

		public Point()
		{
		}

		/**
		 * Both coordinates travel as shorts, so only values in the signed 16-bit range survive a
		 * write and read; 40000 would come back as -25536.
		 */
		public static Point read(final ObjectInputStream in) throws IOException
		{
			final Point data = new Point();
			data.x = in.readShort();
			data.y = in.readShort();
			return data;
		}

		public void write(final ObjectOutputStream out) throws IOException
		{
			out.writeShort(this.x);
			out.writeShort(this.y);
		}

		public Point(final int x, final int y)
		{
			this.x = x;
			this.y = y;
		}
	}

	public static class PileState
	{
		public PileType pileType;
		public boolean canPlay;
		public boolean canMove;
		public SpreadMode spreadMode;
		public int seed;
		public int originX;
		public int originY;
		public int stride;
		/**
		 * anchor and locked are not part of read or write, so after a load they hold their
		 * defaults.
		 */
		public Point anchor = new Point();
		public Point offset = new Point();
		public boolean locked;

		/**
		 * pileType starts null, so a PileState must be given a type before write is called on it.
		 */
		public PileState()
		{
			this.spreadMode = SpreadMode.NONE;
		}

		/**
		 * Before version 2 no stride is stored, and it defaults to 1.
		 */
		public static PileState read(final ObjectInputStream in, final int version) throws IOException
		{
			final PileState pile = new PileState();
			pile.pileType = PileType.read(in);
			pile.offset = Point.read(in);
			if (version >= 2)
			{
				pile.stride = in.readShort();
			}
			else
			{
				pile.stride = 1;
			}
			pile.originX = in.readShort();
			pile.originY = in.readShort();
			pile.seed = in.readInt();
			pile.spreadMode = SpreadMode.read(in);
			pile.canPlay = in.readBoolean();
			pile.canMove = in.readBoolean();
			return pile;
		}

		public void write(final ObjectOutputStream out) throws IOException
		{
			this.pileType.write(out);
			this.offset.write(out);
			out.writeShort(this.stride);
			out.writeShort(this.originX);
			out.writeShort(this.originY);
			out.writeInt(this.seed);
			this.spreadMode.write(out);
			out.writeBoolean(this.canPlay);
			out.writeBoolean(this.canMove);
		}
	}

	public static class GameData
	{
		/**
		 * cards always has 105 slots and piles has 56; pileCount says how many piles are live and
		 * saved.
		 */
		public Card[] cards;
		public PileState[] piles;
		public int pileCount;
		public short moves;
		public boolean inProgress;
		public long seed;
		public int cardCount;
		public int elapsed;
		public int tally;
		public boolean autoPlay;
		public int currentGame;
		public int nextGame;
		public int currentVariation;

		public GameData()
		{
			this.cards = new Card[105];
			this.piles = new PileState[56];
			this.currentGame = 0;
			this.nextGame = 0;
			this.currentVariation = 0;
		}

		/**
		 * Header fields added later are gated by version: tally from 2, autoPlay from 5, and
		 * nextGame and currentVariation from 6. Missing fields keep their defaults of 0 or false.
		 */
		public static GameData read(final ObjectInputStream in, final int version) throws IOException
		{
			final GameData data = new GameData();
			data.pileCount = in.readShort();
			data.moves = in.readShort();
			data.inProgress = in.readBoolean();
			data.currentGame = in.readShort();
			data.seed = in.readLong();
			data.cardCount = in.readShort();
			data.elapsed = in.readShort();
			if (version >= 2)
			{
				data.tally = in.readShort();
			}
			if (version >= 5)
			{
				data.autoPlay = in.readBoolean();
			}
			if (version >= 6)
			{
				data.nextGame = in.readShort();
				data.currentVariation = in.readShort();
			}
			// saves before version 9 hold one card less
			int numberOfCards = 104;
			if (version >= 9)
			{
				numberOfCards++;
			}
			int index;
			for (index = 0; index < numberOfCards; index++)
			{
				data.cards[index] = Card.read(in, version);
			}
			// Slots past what the save holds get blank Cards, so all 105 entries are non-null,
			// which write relies on.
			for (; index < 105; index++)
			{
				data.cards[index] = new Card();
			}
			for (index = 0; index < data.pileCount; index++)
			{
				data.piles[index] = PileState.read(in, version);
			}
			// Unused pile slots get fresh PileStates, so every slot is non-null.
			for (; index < 56; index++)
			{
				data.piles[index] = new PileState();
			}
			if (version >= 4)
			{
				// currentGame must already be read at this point, because it picks which rule
				// set's stateReader consumes the trailing game-specific bytes. If that game has no
				// reader, nothing more is read.
				final GameRules.StateReader stateReader = TableView.gameManager.getGames()[data.currentGame].stateReader;
				if (stateReader != null)
				{
					stateReader.read(in);
				}
			}
			return data;
		}

		/**
		 * Replaces every card and pile with a blank one. Header fields such as moves, seed and
		 * pileCount are left as they were.
		 */
		public void reset()
		{
			int index;
			for (index = 0; index < 105; index++)
			{
				this.cards[index] = new Card();
			}
			for (index = 0; index < 56; index++)
			{
				this.piles[index] = new PileState();
			}
		}

		/**
		 * Writes the version 9 and later layout: every gated header field and all 105 cards, but
		 * only the first pileCount piles.
		 */
		public void write(final ObjectOutputStream out) throws IOException
		{
			out.writeShort(this.pileCount);
			out.writeShort(this.moves);
			out.writeBoolean(this.inProgress);
			out.writeShort(this.currentGame);
			out.writeLong(this.seed);
			out.writeShort(this.cardCount);
			out.writeShort(this.elapsed);
			out.writeShort(this.tally);
			out.writeBoolean(this.autoPlay);
			out.writeShort(this.nextGame);
			out.writeShort(this.currentVariation);
			int index;
			for (index = 0; index < 105; index++)
			{
				this.cards[index].write(out);
			}
			for (index = 0; index < this.pileCount; index++)
			{
				this.piles[index].write(out);
			}
			// The trailing state comes from the manager's current game, while read picks the
			// reader by the saved currentGame, so both must name the same rule set for the bytes
			// to line up.
			final GameRules.StateWriter stateWriter = TableView.gameManager.getCurrentGame().stateWriter;
			if (stateWriter != null)
			{
				stateWriter.write(out);
			}

		}
	}

	public enum CardVisibility
	{
		SHOW_NO_CARD, SHOW_CARD_BACK, SHOW_PACK, SHOW_CARD_FACE;

		/**
		 * Decoded by indexing values() with the stored short, so the order of the constants is
		 * part of the save format. Reordering or inserting constants changes how old saves load,
		 * and an out-of-range value throws ArrayIndexOutOfBoundsException.
		 */
		public static CardVisibility read(final ObjectInputStream in) throws IOException
		{
			final short col = in.readShort();
			return CardVisibility.values()[col];
		}

		public void write(final ObjectOutputStream out) throws IOException
		{
			out.writeShort(ordinal());
		}

	}

	public enum PileType
	{
		DECK, TABLEAU, FOUNDATION, STOCK, WASTE;

		/**
		 * Uses the same ordinal encoding as CardVisibility, so the constant order must stay fixed.
		 */
		public static PileType read(final ObjectInputStream in) throws IOException
		{
			final short col = in.readShort();
			return PileType.values()[col];
		}

		public void write(final ObjectOutputStream out) throws IOException
		{
			out.writeShort(ordinal());
		}

	}

	public enum SpreadMode
	{
		TOP, TOP_COUNT, BOTTOM, ALL, ALL_FIXED, PACK, SOME, NONE, TOP_HIDDEN, TOP_OFFSET;

		/**
		 * Uses the same ordinal encoding as CardVisibility, so the constant order must stay fixed.
		 */
		public static SpreadMode read(final ObjectInputStream in) throws IOException
		{
			final short col = in.readShort();
			return SpreadMode.values()[col];
		}

		public void write(final ObjectOutputStream out) throws IOException
		{
			out.writeShort(ordinal());
		}

	}

}
