/*
 * Holds 57 boolean flags addressed by index. They are saved as a short count followed by that many
 * booleans, and read pads any missing trailing flags with false.
 */
package game.state;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FlagSet
{
	private boolean[] flags;

	public FlagSet()
	{
		this.flags = new boolean[57];
	}

	public static FlagSet read(final ObjectInputStream in, final int version) throws IOException
	{
		final FlagSet flagSet = new FlagSet();
		// Saves before version 8 hold no flags, so nothing is read and every flag stays false.
		if (version < 8)
		{
			return flagSet;
		}
		final int usedFlags = in.readShort();
		int i = 0;
		while (i < usedFlags)
		{
			flagSet.flags[i] = in.readBoolean();
			i++;
		}
		while (i < 57)
		{
			flagSet.flags[i] = false;
			i++;
		}
		return flagSet;
	}

	public boolean get(final int index)
	{
		return this.flags[index];
	}

	public void set(final int index, final boolean value)
	{
		this.flags[index] = value;
	}

	public void write(final ObjectOutputStream out) throws IOException
	{
		out.writeShort(57);
		for (int i = 0; i < 57; i++)
		{
			out.writeBoolean(this.flags[i]);
		}

	}

}
