/*
 * Plays one sound at a time through the shared instance. Each play stops and releases any earlier
 * MediaPlayer, creates a new one for the resource id and starts it; completion or an error then
 * releases that player.
 */
package sound;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	public static SoundPlayer instance = new SoundPlayer();

	public static void init()
	{
		// no-op
	}

	public static void playSound(final Context context, final int soundId)
	{
		instance.play(context, soundId);
	}

	private MediaPlayer player;

	public SoundPlayer()
	{
		this.player = null;
	}

	@Override
	public void onCompletion(final MediaPlayer player)
	{
		player.release();
	}

	@Override
	public boolean onError(final MediaPlayer player, final int arg1, final int arg2)
	{
		try
		{
			player.release();
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
	}

	private void play(final Context context, final int soundId)
	{
		if (this.player != null)
		{
			// Exceptions from stopping or releasing the earlier player are printed and ignored,
			// and the field is cleared either way.
			try
			{
				if (this.player.isPlaying())
				{
					this.player.stop();
				}
				this.player.release();
			}
			catch (final Exception ex)
			{
				ex.printStackTrace();
			}
			this.player = null;
		}
		// A null result from create gets one more attempt; if both attempts fail, play returns
		// without sound and the field stays null.
		this.player = MediaPlayer.create(context, soundId);
		if (this.player == null)
		{
			this.player = MediaPlayer.create(context, soundId);
		}
		if (this.player == null)
		{
			return;
		}
		this.player.setOnErrorListener(this);
		this.player.setOnCompletionListener(this);
		this.player.start();
	}

}
