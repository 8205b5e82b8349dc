/*
 * Records rule-engine actions in a 1024-slot ring buffer so that the newest group of actions can
 * be undone. Each record call appends one HistoryEntry tagged with a sequence number, and entries
 * sharing a sequence form one group. undo takes the group at the newest end and hands each entry,
 * newest first, back to TableView.rulesEngine while replaying is set. It then drops those entries
 * and decrements the game's elapsed counter. read and write save head and tail, followed by the
 * live entries from tail to head, each as kind ordinal, sequence and kind-specific fields.
 */
package game.state;

import com.brivavan.revisited.TableView;
import com.brivavan.revisited.rules.engine.Cards;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UndoHistory
{

	public static class HistoryEntry
	{
		public int fromRow;
		public int toRow;
		public int fromColumn;
		public int toColumn;
		public int count;
		public int value;
		public int pile;
		public long time;
		public int kindValue;
		public int redeals;
		public int sequence;
		public HistoryKind kind;
		public boolean flagged;
		public boolean faceUp;

		/**
		 * read passes null here and sets kind from the stream straight after.
		 */
		public HistoryEntry(final HistoryKind kind)
		{
			this.kind = kind;
		}

		/**
		 * Every kind except HISTORY_NONE carries a sequence. The remaining fields depend on kind
		 * and must be read in exactly the order write uses; HISTORY_MOVE, for instance, is stored
		 * as fromRow, toRow, toColumn, fromColumn, count rather than in field order.
		 */
		public static HistoryEntry read(final ObjectInputStream in, final int version) throws IOException
		{
			final HistoryEntry entry = new HistoryEntry(null);
			entry.kind = HistoryKind.read(in);
			if (entry.kind != HistoryKind.HISTORY_NONE)
			{
				entry.sequence = in.readShort();
			}
			switch (entry.kind)
			{
			case HISTORY_GROUP_ANIMATIONS_BEGIN:
			case HISTORY_GROUP_ANIMATIONS_END:
				entry.value = in.readShort();
				break;
			case HISTORY_NORMALISE:
				break;
			case HISTORY_MOVE:
				entry.fromRow = in.readShort();
				entry.toRow = in.readShort();
				entry.toColumn = in.readShort();
				entry.fromColumn = in.readShort();
				entry.count = in.readShort();
				break;
			case HISTORY_TURN:
				entry.pile = in.readShort();
				entry.value = in.readShort();
				entry.faceUp = in.readBoolean();
				break;
			case HISTORY_MOVE_AND_TURN:
				entry.fromColumn = in.readShort();
				entry.fromRow = in.readShort();
				entry.count = in.readShort();
				entry.value = in.readShort();
				entry.faceUp = in.readBoolean();
				break;
			case HISTORY_SET_BASE_CARD:
				entry.fromColumn = in.readShort();
				entry.fromRow = in.readShort();
				entry.value = in.readShort();
				break;
			case HISTORY_SHUFFLE:
				entry.pile = in.readShort();
				entry.time = in.readLong();
				// Before version 5 no shuffle kind is stored, and the STANDARD ordinal is assumed.
				if (version >= 5)
				{
					entry.kindValue = in.readShort();
				}
				else
				{
					entry.kindValue = Cards.ShuffleKind.STANDARD.ordinal();
				}
				break;
			case HISTORY_SET_REDEAL_COUNT:
				entry.redeals = in.readShort();
				break;
			case HISTORY_NONE:
				break;
			}
			return entry;
		}

		/**
		 * Mirrors read field for field and always writes kindValue, so output uses the version 5
		 * and later layout.
		 */
		public void write(final ObjectOutputStream out) throws IOException
		{
			this.kind.write(out);
			if (this.kind != HistoryKind.HISTORY_NONE)
			{
				out.writeShort(this.sequence);
			}
			switch (this.kind)
			{
			case HISTORY_GROUP_ANIMATIONS_BEGIN:
			case HISTORY_GROUP_ANIMATIONS_END:
				out.writeShort(this.value);
				break;
			case HISTORY_NORMALISE:
				break;
			case HISTORY_MOVE:
				out.writeShort(this.fromRow);
				out.writeShort(this.toRow);
				out.writeShort(this.toColumn);
				out.writeShort(this.fromColumn);
				out.writeShort(this.count);
				break;
			case HISTORY_TURN:
				out.writeShort(this.pile);
				out.writeShort(this.value);
				out.writeBoolean(this.faceUp);
				break;
			case HISTORY_MOVE_AND_TURN:
				out.writeShort(this.fromColumn);
				out.writeShort(this.fromRow);
				out.writeShort(this.count);
				out.writeShort(this.value);
				out.writeBoolean(this.faceUp);
				break;
			case HISTORY_SET_BASE_CARD:
				out.writeShort(this.fromColumn);
				out.writeShort(this.fromRow);
				out.writeShort(this.value);
				break;
			case HISTORY_SHUFFLE:
				out.writeShort(this.pile);
				out.writeLong(this.time);
				out.writeShort(this.kindValue);
				break;
			case HISTORY_SET_REDEAL_COUNT:
				out.writeShort(this.redeals);
				break;
			case HISTORY_NONE:
				break;
			}
		}

	}

	public enum HistoryKind
	{
		HISTORY_NONE, HISTORY_MOVE, HISTORY_TURN, HISTORY_MOVE_AND_TURN, HISTORY_SHUFFLE, HISTORY_GROUP_ANIMATIONS_BEGIN, HISTORY_GROUP_ANIMATIONS_END, HISTORY_SET_BASE_CARD, HISTORY_SET_REDEAL_COUNT, HISTORY_NORMALISE;

		/**
		 * Decoded by indexing values() with the stored short, so the constant order is part of the
		 * save format, and an out-of-range value throws.
		 */
		public static HistoryKind read(final ObjectInputStream in) throws IOException
		{
			final short col = in.readShort();
			return HistoryKind.values()[col];
		}

		public void write(final ObjectOutputStream out) throws IOException
		{
			out.writeShort(ordinal());
		}

	}

	/**
	 * head is the slot the next append fills and tail is the oldest live entry; head == tail means
	 * empty. append never leaves the buffer full, so at most 1023 entries are live.
	 */
	public static final int HISTORY_CAPACITY = 1024;
	private int head;
	private int tail;
	private HistoryEntry[] entries = new HistoryEntry[HISTORY_CAPACITY];

	/**
	 * True only while undo is replaying a group.
	 */
	private boolean replaying = false;

	/**
	 * Wraps at the capacity, so next(1023) is 0 and previous(0) is 1023.
	 */
	private int next(final int index)
	{
		return (index + 1 == HISTORY_CAPACITY) ? 0 : index + 1;
	}

	private int previous(final int index)
	{
		return (index == 0) ? HISTORY_CAPACITY - 1 : index - 1;
	}

	private boolean isEmpty()
	{
		return (this.head == this.tail);
	}

	/**
	 * Steps head back over the newest entry, and does nothing when the buffer is empty.
	 */
	private void retreat()
	{
		if (!isEmpty())
		{
			this.head = previous(this.head);
		}
	}

	// when the ring buffer is full, the oldest group of entries sharing one sequence is dropped
	private HistoryEntry append(final HistoryKind kind, final int sequence)
	{
		// Entry objects in slots are reused rather than replaced, so only kind and sequence are
		// reset here. Every other field keeps whatever an earlier use left unless the caller sets
		// it, and recordNormalise sets none.
		HistoryEntry entry = this.entries[this.head];
		if (entry == null)
		{
			entry = new HistoryEntry(kind);
			this.entries[this.head] = entry;
		}
		this.head = next(this.head);
		entry.sequence = sequence;
		entry.kind = kind;
		// head reaching tail means the buffer has just filled. For example, if the oldest three
		// slots all carry sequence 5, tail moves past all three, so they are freed together and no
		// group is left half kept.
		if (this.head == this.tail)
		{
			final long seq = this.entries[this.tail].sequence;
			this.tail = next(this.tail);
			while (!isEmpty())
			{
				if (this.entries[this.tail].sequence != seq)
				{
					break;
				}
				this.tail = next(this.tail);
			}
		}
		return entry;
	}

	/**
	 * Fills only the slots from tail forward to head, wrapping; other slots stay null until append
	 * creates entries there. Both saved indices must be below 1024.
	 */
	public static UndoHistory read(final ObjectInputStream in, final int version) throws IOException
	{
		final UndoHistory history = new UndoHistory();
		history.head = in.readShort();
		history.tail = in.readShort();
		int index = history.tail;
		while (index != history.head)
		{
			final HistoryEntry entry = HistoryEntry.read(in, version);
			history.entries[index] = entry;
			index = history.next(index);
		}
		return history;
	}

	/**
	 * Returns the entry just before head, which is the newest, or null when the buffer is empty.
	 */
	private HistoryEntry peekLast()
	{
		if (isEmpty())
		{
			return null;
		}
		return this.entries[previous(this.head)];
	}

	/**
	 * Takes the sequence of the newest entry, then passes entries newest first to the rules
	 * engine, calling retreat after each, until the sequence changes or the buffer empties. Stored
	 * values go to the engine as recorded; no inverse is computed here. For example, with
	 * sequences 4, 7, 7 from tail to head, both 7 entries replay and 4 stays. Returns false and
	 * changes nothing when the buffer is empty.
	 */
	public boolean undo()
	{
		HistoryEntry entry = peekLast();
		if (entry == null)
		{
			return false;
		}
		this.replaying = true;
		final long el = entry.sequence;
		while ((entry != null) && (entry.sequence == el))
		{
			switch (entry.kind)
			{
			case HISTORY_GROUP_ANIMATIONS_BEGIN:
				TableView.rulesEngine.unlockStack(entry.value, false);
				break;
			case HISTORY_GROUP_ANIMATIONS_END:
				TableView.rulesEngine.lockStack(entry.value, false);
				break;
			case HISTORY_NONE:
				break;
			case HISTORY_TURN:
				TableView.rulesEngine.flipCard(entry.pile, entry.value, entry.faceUp, true, false);
				break;
			case HISTORY_MOVE:
				TableView.rulesEngine.moveCardRange(entry.fromRow, entry.toRow, entry.toColumn, entry.fromColumn, entry.count, true, false);
				break;
			case HISTORY_MOVE_AND_TURN:
				TableView.rulesEngine.moveTopCard(entry.fromRow, entry.value, entry.fromColumn, entry.count, entry.faceUp, true, false);
				break;
			case HISTORY_SHUFFLE:
				TableView.rulesEngine.shuffleWithSeed(entry.pile, entry.time, entry.kindValue);
				break;
			case HISTORY_SET_BASE_CARD:
				TableView.rulesEngine.setStackKind(entry.fromColumn, entry.fromRow, 0, false);
				break;
			case HISTORY_SET_REDEAL_COUNT:
				TableView.rulesEngine.setLevel(entry.redeals, false);
				break;
			case HISTORY_NORMALISE:
				TableView.rulesEngine.runAfterMove(false);
				break;
			}
			retreat();
			entry = peekLast();
		}
		// elapsed drops by one per undo, however many entries the group held.
		TableView.gameManager.getGameState().elapsed--;
		this.replaying = false;
		return true;
	}

	/**
	 * Only the indices are reset; the old entry objects stay in their slots for append to reuse.
	 */
	public void clear()
	{
		this.head = 0;
		this.tail = 0;
	}

	public boolean isReplaying()
	{
		return this.replaying;
	}

	public void recordAnimationsBegin(final int value, final short sequence)
	{
		final HistoryEntry entry = append(HistoryKind.HISTORY_GROUP_ANIMATIONS_BEGIN, sequence);
		entry.value = value;
	}

	public void recordAnimationsEnd(final int value, final short sequence)
	{
		final HistoryEntry entry = append(HistoryKind.HISTORY_GROUP_ANIMATIONS_END, sequence);
		entry.value = value;
	}

	public void recordMoveAndTurn(final int fromColumn, final int fromRow, final int count, final int value, final boolean faceUp,
			final int sequence)
	{
		final HistoryEntry entry = append(HistoryKind.HISTORY_MOVE_AND_TURN, sequence);
		entry.fromColumn = fromColumn;
		entry.fromRow = fromRow;
		entry.count = count;
		entry.value = value;
		entry.faceUp = faceUp;
	}

	/**
	 * Parameters arrive as fromColumn, fromRow, count, toRow, toColumn, but undo hands them to
	 * moveCardRange as fromRow, toRow, toColumn, fromColumn, count.
	 */
	public void recordMove(final int fromColumn, final int fromRow, final int count, final int toRow, final int toColumn, final int sequence)
	{
		final HistoryEntry entry = append(HistoryKind.HISTORY_MOVE, sequence);
		entry.fromColumn = fromColumn;
		entry.fromRow = fromRow;
		entry.count = count;
		entry.toRow = toRow;
		entry.toColumn = toColumn;
	}

	public void recordNormalise(final short sequence)
	{
		append(HistoryKind.HISTORY_NORMALISE, sequence);
	}

	public void recordSetBaseCard(final int fromColumn, final int fromRow, final int value, final short sequence)
	{
		final HistoryEntry entry = append(HistoryKind.HISTORY_SET_BASE_CARD, sequence);
		entry.fromColumn = fromColumn;
		entry.fromRow = fromRow;
		entry.value = value;
	}

	public void recordSetRedealCount(final int redeals, final short sequence)
	{
		final HistoryEntry entry = append(HistoryKind.HISTORY_SET_REDEAL_COUNT, sequence);
		entry.redeals = redeals;
	}

	/**
	 * The shuffle kind is kept as its ordinal, so it can be saved as a short and passed back to
	 * shuffleWithSeed on undo.
	 */
	public void recordShuffle(final int pile, final long time, final Cards.ShuffleKind kind, final int sequence)
	{
		final HistoryEntry entry = append(HistoryKind.HISTORY_SHUFFLE, sequence);
		entry.pile = pile;
		entry.time = time;
		entry.kindValue = kind.ordinal();
	}

	public void recordTurn(final int pile, final int value, final boolean faceUp, final int sequence)
	{
		final HistoryEntry entry = append(HistoryKind.HISTORY_TURN, sequence);
		entry.pile = pile;
		entry.value = value;
		entry.faceUp = faceUp;
	}

	/**
	 * Every slot from tail to head must hold an entry, which append and read both ensure.
	 */
	public void write(final ObjectOutputStream out) throws IOException
	{
		out.writeShort(this.head);
		out.writeShort(this.tail);
		int index = this.tail;
		while (index != this.head)
		{
			this.entries[index].write(out);
			index = next(index);
		}

	}

}
