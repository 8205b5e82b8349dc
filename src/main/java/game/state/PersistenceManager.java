package game.state;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brivavan.revisited.Application;
import com.brivavan.revisited.PatienceRevisited;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.menus.MenuConfig;
import com.brivavan.revisited.menus.MenuHelper;
import com.brivavan.revisited.preferences.GameSettings.RedealCount;
import com.brivavan.revisited.rules.engine.Cards.ShuffleKind;
import com.brivavan.revisited.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Takes care of all the reading and writing of game state and user preferences.
 * Also loads game shuffle seeds from bundled asset files.
 */
public class PersistenceManager {
	/**
	 * File to write state to.
	 */
	public static final String STATE_FILE = "patience_revisited.state";

	/**
	 * Temporary file to write state to.
	 */
	public static final String STATE_TEMP_FILE = "patience_revisited.state_temp";

	//region PublicConstants
	/** File to write preferences to. */
	public static final String PREFS_FILE = "patience_revisited.prefs.xml";

	/** Path prefix for seed file assets that live under assets/seed_files/. */
	public static final String SEED_DIR = "seed_files/";

	/** Suffix for seed file names after the base name. */
	public static final String SEED_SUFFIX = "_seeds.dat";

	/** MIME type for binary state files. */
	public static final String BINARY_MIME_TYPE = "application/octet-stream";

	/** MIME type for XML preference files. */
	public static final String XML_MIME_TYPE = "text/xml";

	/** Integer value of 1. */
	public static final int VALUE_ONE = 1;

	/** Integer value of 2. */
	public static final int VALUE_TWO = 2;

	/** Save state to external file chosen by the user. */
	public static final int SAVE_STATE_REQUEST = 3;

	/** Load state from external file chosen by the user. */
	public static final int OPEN_STATE_REQUEST = 4;

	/** Save preferences to external file chosen by the user. */
	public static final int SAVE_PREFS_REQUEST = 5;

	/** Load preferences from external file chosen by the user. */
	public static final int OPEN_PREFS_REQUEST = 6;

	/** Integer value of 7. */
	public static final int VALUE_SEVEN = 7;

	/** Integer value of 8. */
	public static final int VALUE_EIGHT = 8;

	/** Integer value of 9. */
	public static final int VALUE_NINE = 9;

	/** State file format version written by this build. */
	public static final int SAVE_VERSION = 10;

	/** Highest state file format version this build understands. */
	public static final int MAX_VERSION = 10;
	//endregion

	//region Variables
	/** Timestamp at the start of the current save/load (used for logging the elapsed time). */
	private static long startTimeMillis;

	/** Timestamp at the end of the current save/load (used for logging the elapsed time). */
	private static long endTimeMillis;

	/** Whether the state has been loaded. */
	private static boolean stateLoaded;
	//endregion

	//region StateFiles

	/**
	 * Builds the seed asset file name for a (game, shuffle, redeal) combination.
	 * All user-visible game names are lowercased and have spaces replaced with
	 * underscores so they match the seed file asset naming convention.
	 *
	 * @param gameName Game name
	 * @param shuffleName Shuffle name
	 * @param redealName Redeal name
	 * @return Seed file name including the SEED_DIR prefix and SEED_SUFFIX
	 */
	public static String seedFileName( final String gameName, final String shuffleName, final String redealName ) {
		// Only the game name has spaces replaced; enum names cannot contain any. Example:
		// "Klondike Deal", "ABC", "XY" gives seed_files/klondike_deal_abc_xy_seeds.dat. This
		// relative path serves both as an asset path and after an external directory prefix.
		return SEED_DIR + gameName.toLowerCase( Locale.ROOT ).replace( " ", "_" ) + '_' + shuffleName.toLowerCase( Locale.ROOT ) + '_' + redealName.toLowerCase( Locale.ROOT ) + SEED_SUFFIX;
	}

	/**
	 * Returns true if a state file exists on disk.
	 *
	 * @return True if state file exists; false otherwise
	 */
	public static boolean stateFileExists( final Context context ) {
		return FileUtils.fileExists( context, STATE_FILE );
	}

	/**
	 * Returns whether the game has been loaded yet or not.
	 *
	 * @return True if the game has been loaded yet; false otherwise
	 */
	public static boolean isStateLoaded() {
		return stateLoaded;
	}

	/**
	 * Reads the candidate shuffle seeds for a game/shuffle/redeal combination
	 * from a seed file in the given directory.
	 *
	 * @param gameName Game name
	 * @param shuffleKind Shuffle type to read seeds for
	 * @param redealCount Redeal count to read seeds for
	 * @param externalPath Absolute path to the directory containing seed files
	 * @return List of seed values, or an empty list if the file does not exist or cannot be read
	 */
	public static java.util.ArrayList<Long> readSeedList(
			final String gameName,
			final ShuffleKind shuffleKind,
			final RedealCount redealCount,
			final String externalPath ) {
		final java.util.ArrayList<Long> seedList = new java.util.ArrayList<>();
		// externalPath is joined directly to a name that starts with seed_files/, so it must end
		// with a separator and contain that subdirectory.
		final String path = externalPath
				+ seedFileName( gameName, shuffleKind.name(), redealCount.name() );
		java.io.ObjectInputStream in = null;
		try {
			in = new java.io.ObjectInputStream(
					new java.io.BufferedInputStream(
							new java.io.FileInputStream( path ) ) );
			in.readShort(); // format version (VALUE_ONE)
			in.readShort(); // shuffle kind ordinal
			in.readShort(); // redeal count ordinal
			in.readLong();  // total hands
			in.readLong();  // total winnable hands
			final int count = in.readInt();
			// A negative count skips the loop and yields an empty list. If the file ends early,
			// the EOFException is swallowed by the catch blocks and the seeds read so far are
			// still returned, so a truncated file gives a partial list.
			for ( int i = 0; i < count; i++ ) {
				seedList.add( (long) in.readInt() );
			}
		}
		catch ( final java.io.FileNotFoundException e ) {
			e.printStackTrace();
		}
		catch ( final java.io.StreamCorruptedException e ) {
			e.printStackTrace();
		}
		catch ( final java.io.IOException e ) {
			e.printStackTrace();
		}
		catch ( final Throwable e ) {
			e.printStackTrace();
		}
		finally {
			try {
				if ( in != null ) {
					in.close();
				}
			}
			catch ( final java.io.IOException e ) {
				e.printStackTrace();
			}
		}
		return seedList;
	}

	/**
	 * Loads a single game seed from a bundled seed file asset.
	 *
	 * <p>The seed file for the given combination (game + shuffle + redeal)
	 * contains a count of candidate seeds; one is selected at random.</p>
	 *
	 * @param gameName Game name
	 * @param shuffleKind Shuffle type to load seed for
	 * @param redealCount Redeal count to load seed for
	 * @param context Application context
	 * @return A randomly selected seed value, or -1 if the asset could not be read
	 */
	public static long loadGameSeedFromAssets(
			final String gameName,
			final ShuffleKind shuffleKind,
			final RedealCount redealCount,
			final Context context ) {
		Log.d( "PatienceRevisited", "PersistenceManager.loadGameSeedFromSeedFile: BEGIN" );
		long seed = -1;
		final String assetPath = seedFileName( gameName, shuffleKind.name(), redealCount.name() );
		startTimeMillis = System.currentTimeMillis();
		java.io.ObjectInputStream in = null;
		try {
			final java.io.InputStream assetStream = context.getResources().getAssets().open( assetPath );
			in = new java.io.ObjectInputStream( new java.io.BufferedInputStream( assetStream ) );
			in.readShort(); // format version (VALUE_ONE)
			in.readShort(); // shuffle kind ordinal
			in.readShort(); // redeal count ordinal
			in.readLong();  // total hands
			in.readLong();  // total winnable hands

			// Pick a random seed from the available candidates
			final int n = in.readInt();
			// A seed file with a count of zero makes this modulo throw ArithmeticException, which
			// the Throwable catch absorbs, so -1 is returned.
			final int index = Math.abs( new java.util.Random().nextInt() ) % n;
			seed = in.readInt();
			for ( int j = 0; j < index; j++ ) {
				seed = in.readInt();
			}
		}
		catch ( final java.io.FileNotFoundException e ) {
			// A missing asset for this combination leaves seed at -1, the same value callers get
			// for every other failure.
			System.out.println( "Game Seed - Not found" );
		}
		catch ( final Throwable e ) {
			e.printStackTrace();
		}
		finally {
			try {
				if ( in != null ) {
					in.close();
				}
			}
			catch ( final java.io.IOException e ) {
				e.printStackTrace();
			}
		}
		if ( PatienceRevisited.debugBuild ) {
			endTimeMillis = System.currentTimeMillis();
			Log.d( "PatienceRevisited", "PersistenceManager.loadGameSeedFromSeedFile: END (elapsed=" +
					( endTimeMillis - startTimeMillis ) + "ms)" );
		}
		return seed;
	}

	/**
	 * Loads persistent data from an object stream.
	 *
	 * @param activity Activity that is executing this command
	 * @param resultData Data from the file picker result
	 * @return True if data was successfully loaded; false otherwise
	 */
	public static boolean loadStateFromIntent(
			final Activity activity,
			final Intent resultData ) {
		Log.d( "PatienceRevisited", "PersistenceManager.loadPersistentDataFromExternalStorageResult: BEGIN" );
		// stateLoaded is cleared even when resultData is null, so a null result also leaves the
		// state marked as not loaded.
		stateLoaded = false;
		boolean success = false;
		if ( resultData != null ) {
			final Uri uri = resultData.getData();
			startTimeMillis = System.currentTimeMillis();
			java.io.ObjectInputStream in = null;
			try {
				in = new java.io.ObjectInputStream(
						new java.io.BufferedInputStream(
								activity.getContentResolver().openInputStream( uri ) ) );
				// readStateFromStream throws on any read error; the Throwable catch below turns
				// that into a false return.
				success = readStateFromStream( in );
			}
			catch ( final java.io.FileNotFoundException e ) {
				System.out.println( "PersistentData - file not found" );
			}
			catch ( final Throwable e ) {
				System.out.println( "PersistentData - " + e.getMessage() );
			}
			finally {
				try {
					if ( in != null ) {
						in.close();
					}
				}
				catch ( final java.io.IOException e ) {
					e.printStackTrace();
				}
			}
		}
		Log.d( "PatienceRevisited", "PersistenceManager.loadPersistentDataFromExternalStorageResult: END" );
		return success;
	}

	/**
	 * Opens SAF document browser for the user to pick a persistent data file.
	 *
	 * @param activity Activity that is executing this command
	 */
	public static void openStateLoadPicker( final Activity activity ) {
		Log.d( "PatienceRevisited", "PersistenceManager.loadPersistentDataFromExternalStorageStart: BEGIN" );
		final Intent intent = new Intent( Intent.ACTION_OPEN_DOCUMENT );
		intent.addCategory( Intent.CATEGORY_OPENABLE );
		intent.setType( BINARY_MIME_TYPE );
		intent.putExtra( Intent.EXTRA_TITLE, STATE_FILE );
		// The picked document comes back through onActivityResult with OPEN_STATE_REQUEST. The
		// four request codes (3 to 6) are distinct so the results can be told apart.
		activity.startActivityForResult( intent, OPEN_STATE_REQUEST );
		Log.d( "PatienceRevisited", "PersistenceManager.loadPersistentDataFromExternalStorageStart: END" );
	}

	/**
	 * Loads persistent data from internal file storage.
	 *
	 * @param context Application context
	 * @return True if data was successfully loaded; false otherwise
	 */
	public static boolean loadStateFromInternal( final Context context ) {
		// Cleared before the open, so a missing file or a rejected version leaves stateLoaded
		// false.
		stateLoaded = false;
		boolean success = false;
		startTimeMillis = System.currentTimeMillis();
		java.io.ObjectInputStream in = null;
		try {
			in = FileUtils.openObjectInputStream( context, STATE_FILE, FileUtils.StorageLocation.INTERNAL_FILE );
			success = readStateFromStream( in );
		}
		catch ( final java.io.FileNotFoundException e ) {
			System.out.println( "PersistentData - file not found" );
		}
		catch ( final Throwable e ) {
			System.out.println( "PersistentData  - " + e.getMessage() );
		}
		finally {
			try {
				if ( in != null ) {
					in.close();
				}
			}
			catch ( final java.io.IOException e ) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Reads state data from an already-opened object stream.
	 *
	 * @return True if data was successfully read; false otherwise
	 */
	private static boolean readStateFromStream( final java.io.ObjectInputStream in ) throws java.io.IOException {
		Log.d( "PatienceRevisited", "PersistenceManager.loadPersistentDataFromObjectStream: BEGIN" );
		startTimeMillis = System.currentTimeMillis();
		boolean success = false;
		final int fileVersion = in.readInt();
		// A file from a newer format is rejected before anything is replaced, so the current game
		// is left as it was and false is returned.
		if ( fileVersion <= PersistenceManager.MAX_VERSION ) {
			// The read order must mirror writeStateToStream: score table, game data, menus, undo
			// history, flags. Each reader gets fileVersion so it can parse older layouts. All are
			// read before any is applied, so a file that ends early leaves the current game as it was.
			final Board.ScoreTable scores = new Board.ScoreTable();
			Board.ScoreTable.read( scores, in, fileVersion );
			final GameState.GameData gameData = GameState.GameData.read( in, fileVersion );
			final MenuConfig menus = MenuConfig.read( in, fileVersion );
			final UndoHistory undoHistory = UndoHistory.read( in, fileVersion );
			final FlagSet flags = FlagSet.read( in, fileVersion );
			TableView.gameManager.setScores( scores );
			success = true;
			stateLoaded = true;
			TableView.gameManager.setGameState( gameData );
			MenuHelper.mergeMenus( menus );
			TableView.gameManager.setUndoHistory( undoHistory );
			TableView.gameManager.setSettings( flags );
		}
		if ( PatienceRevisited.debugBuild ) {
			endTimeMillis = System.currentTimeMillis();
			Log.d( "PatienceRevisited", "PersistenceManager.loadPersistentDataFromObjectStream: END (elapsed=" +
					( endTimeMillis - startTimeMillis ) + "ms)" );
		}
		else {
			Log.d( "PatienceRevisited", "PersistenceManager.loadPersistentDataFromObjectStream: END" );
		}
		return success;
	}

	/**
	 * Loads preferences from an external file.
	 *
	 * @param activity Activity that is executing this command
	 * @param resultData Data from the file picker result
	 * @return True if preferences were successfully loaded; false otherwise
	 */
	public static boolean loadPrefsFromIntent(
			final Activity activity,
			final Intent resultData ) {
		Log.d( "PatienceRevisited", "PersistenceManager.loadPreferencesFromExternalStorageResult: BEGIN" );
		boolean success = false;
		if ( resultData != null ) {
			final Uri uri = resultData.getData();
			startTimeMillis = System.currentTimeMillis();
			InputStream is = null;
			try {
				is = new BufferedInputStream( activity.getContentResolver().openInputStream( uri ) );
				final BufferedReader reader = new BufferedReader( new InputStreamReader( is ) );
				success = importPreferencesFromReader( activity, reader );
			}
			catch ( final java.io.FileNotFoundException e ) {
				System.out.println( "Preferences - Not found" );
			}
			catch ( final Throwable e ) {
				System.out.println( "Preferences - " + e.getMessage() );
			}
			finally {
				try {
					if ( is != null ) {
						is.close();
					}
				}
				catch ( final IOException e ) {
					e.printStackTrace();
				}
			}
		}
		Log.d( "PatienceRevisited", "PersistenceManager.loadPreferencesFromExternalStorageResult: END" );
		return success;
	}

	/**
	 * Opens SAF document browser for the user to pick a preferences file.
	 *
	 * @param activity Activity that will launch the picker
	 */
	public static void openPrefsLoadPicker( final Activity activity ) {
		Log.d( "PatienceRevisited", "PersistenceManager.loadPreferencesFromExternalStorageStart: BEGIN" );
		final Intent intent = new Intent( Intent.ACTION_OPEN_DOCUMENT );
		intent.addCategory( Intent.CATEGORY_OPENABLE );
		intent.setType( XML_MIME_TYPE );
		intent.putExtra( Intent.EXTRA_TITLE, PREFS_FILE );
		activity.startActivityForResult( intent, OPEN_PREFS_REQUEST );
		Log.d( "PatienceRevisited", "PersistenceManager.loadPreferencesFromExternalStorageStart: END" );
	}

	/**
	 * Imports shared preference data from an XML reader and applies it immediately.
	 *
	 * <p>The XML is expected to use the {@code <map>} format produced by
	 * {@link #writePrefsXml}, with only {@code <boolean>} entries being applied.</p>
	 *
	 * @param context Context used to access {@link android.preference.PreferenceManager}
	 * @param reader  {@link BufferedReader} positioned at the start of the XML content
	 * @return {@code true} if all boolean preferences were read and applied;
	 *         {@code false} if an I/O error occurred while reading
	 */
	@SuppressLint( "ApplySharedPref" )
	private static boolean importPreferencesFromReader( final Context context, final BufferedReader reader ) {
		try {
			final StringBuilder sb = new StringBuilder();
			String line;
			while ( (line = reader.readLine() ) != null ) {
				sb.append( line ).append( '\n' );
			}

			final SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences( context ).edit();
			// Splitting on both angle brackets turns each element into one token, such as boolean
			// name="k" value="true" /. The XML declaration and the map tags never start with
			// "boolean", so they are ignored.
			final StringTokenizer st = new StringTokenizer( sb.toString(), "<>" );
			while ( st.hasMoreTokens() ) {
				final String tok = st.nextToken();
				if ( tok.startsWith( "boolean" ) ) {
					// format: boolean name="key" value="true" /
					final int q1 = tok.indexOf( '\"' ) + 1;
					// q1 to q4 walk the first four quotes: for name="sound" value="true", key is
					// the text between quotes one and two, and val is between quotes three and
					// four. A token without quotes makes substring throw
					// StringIndexOutOfBoundsException, which is not caught here; it reaches the
					// caller's Throwable catch before commit, so nothing from the file is applied.
					final int q2 = tok.indexOf( '\"', q1 );
					final int q3 = tok.indexOf( '\"', q2 + 1 ) + 1;
					final int q4 = tok.indexOf( '\"', q3 );
					final String key = tok.substring( q1, q2 );
					final String val = tok.substring( q3, q4 );
					// Any value other than "true", in any letter case, is stored as false.
					ed.putBoolean( key, val.equalsIgnoreCase( "true" ) );
				}
			}
			// commit writes synchronously, so the imported values are stored before this method
			// returns true.
			ed.commit();
			return true;
		}
		catch ( final IOException e ) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Replaces the permanent state file with the temporary state file.
	 *
	 * @param context Application context
	 * @return True if the operation succeeded; false otherwise
	 */
	public static boolean promoteTempState( final Context context ) {
		// Pairs with saveStateToTempFile, which writes the full state under STATE_TEMP_FILE; this
		// call then moves it over STATE_FILE.
		return FileUtils.renameFile( context, STATE_TEMP_FILE, STATE_FILE, FileUtils.StorageLocation.INTERNAL_FILE );
	}

	/**
	 * Write the list of candidate shuffle seeds for a game/shuffle/redeal combination
	 * to a seed file in the given directory. Overwrites any existing file with the same name.
	 *
	 * @param seedList Candidate shuffle seeds (one game seed is chosen at random from this list)
	 * @param totalHands Number of possible hands to try
	 * @param totalWinnableHands Counts number of winnable games in the list
	 * @param gameName Game name
	 * @param shuffleKind Shuffle type that should be used to make the game seeds
	 * @param redealCount Redeal count that should be applied to created game seeds
	 * @param externalPath Absolute path to the directory to write into
	 */
	public static void writeSeedFile(
			final java.util.ArrayList<Long> seedList,
			final int totalHands,
			final int totalWinnableHands,
			final String gameName,
			final ShuffleKind shuffleKind,
			final RedealCount redealCount,
			final String externalPath ) {
		// As in readSeedList, externalPath must end with a separator and the seed_files
		// subdirectory must already exist. FileOutputStream does not create directories, and the
		// resulting FileNotFoundException is only printed.
		final String path = externalPath + seedFileName( gameName, shuffleKind.name(), redealCount.name() );
		try {
			final java.io.ObjectOutputStream os = new java.io.ObjectOutputStream(
					new java.io.BufferedOutputStream(
							new java.io.FileOutputStream( path ) ) );
			// This header layout (three shorts, two longs, one int count) must match the skips in
			// readSeedList and loadGameSeedFromAssets field for field. ObjectOutputStream also
			// writes its own stream header, so these files can only be read back through
			// ObjectInputStream.
			os.writeShort( VALUE_ONE ); // File format version
			os.writeShort( shuffleKind.ordinal() );
			os.writeShort( redealCount.ordinal() );
			// The int counts are widened to long here, and both readers consume them with
			// readLong.
			os.writeLong( totalHands );
			os.writeLong( totalWinnableHands );
			os.writeInt( seedList.size() );
			for ( final long seed : seedList ) {
				// Seeds are stored as 32-bit ints and widened back to long when read, so only
				// values inside the int range come back unchanged.
				os.writeInt( (int) seed );
			}
			os.close();
		}
		catch ( final IOException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves persistent data to an object stream.
	 *
	 * @param activity Activity that is executing this command
	 * @param resultData Data from the file picker result
	 * @return True if data was successfully saved; false otherwise
	 */
	public static boolean saveStateToIntent(
			final Activity activity,
			final Intent resultData ) {
		Log.d( "PatienceRevisited", "PersistenceManager.savePersistentDataToExternalStorageResult: BEGIN" );
		// success starts true, so a null resultData returns true with nothing written.
		boolean success = true;
		if ( resultData != null ) {
			final Uri uri = resultData.getData();
			success = false;
			java.io.ObjectOutputStream out = null;
			try {
				out = new java.io.ObjectOutputStream(
						new java.io.BufferedOutputStream(
								activity.getContentResolver().openOutputStream( uri ) ) );
				writeStateToStream( out );
				success = true;
			}
			catch ( final java.io.FileNotFoundException e ) {
				// File not found - user may have cancelled
			}
			catch ( final Throwable e ) {
				e.printStackTrace();
			}
			finally {
				try {
					if ( out != null ) {
						out.close();
					}
				}
				catch ( final java.io.IOException e ) {
					e.printStackTrace();
					// ObjectOutputStream.close flushes the buffered data, so a failed close can
					// leave the document incomplete; the save is then reported as failed.
					success = false;
				}
			}
		}
		Log.d( "PatienceRevisited", "PersistenceManager.savePersistentDataToExternalStorageResult: END" );
		return success;
	}

	/**
	 * Opens SAF document creator for the user to pick a save file name.
	 *
	 * @param activity Activity that is executing this command
	 */
	public static void openStateSavePicker( final Activity activity ) {
		Log.d( "PatienceRevisited", "PersistenceManager.savePersistentDataToExternalStorageStart: BEGIN" );
		final Intent intent = new Intent( Intent.ACTION_CREATE_DOCUMENT );
		intent.addCategory( Intent.CATEGORY_OPENABLE );
		intent.setType( BINARY_MIME_TYPE );
		intent.putExtra( Intent.EXTRA_TITLE, STATE_FILE );
		activity.startActivityForResult( intent, SAVE_STATE_REQUEST );
		Log.d( "PatienceRevisited", "PersistenceManager.savePersistentDataToExternalStorageStart: END" );
	}

	/**
	 * Saves persistent data to internal storage.
	 *
	 * @param context Application context
	 * @return True if data was successfully saved; false otherwise
	 */
	public static boolean saveStateToInternal( final Context context ) {
		return saveStateToFile( context, STATE_FILE );
	}

	/**
	 * Saves persistent data to a file with a custom name.
	 *
	 * @param context Application context
	 * @param fileName Name of the file to save to
	 * @return True if data was successfully saved; false otherwise
	 */
	private static boolean saveStateToFile( final Context context, final String fileName ) {
		boolean success = false;
		java.io.ObjectOutputStream out = null;
		try {
			// Without a game manager there is nothing to write, so false is returned and no file
			// is opened.
			if ( TableView.gameManager == null ) {
				return false;
			}
			out = FileUtils.openObjectOutputStream( context, fileName, FileUtils.StorageLocation.INTERNAL_FILE );
			success = writeStateToStream( out );
		}
		catch ( final FileNotFoundException e ) {
			// file not found
		}
		catch ( final Throwable e ) {
			e.printStackTrace();
		}
		finally {
			if ( out != null ) {
				try {
					out.close();
				}
				catch ( final java.io.IOException e ) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}

	/**
	 * Writes state data to an already-opened object stream.
	 *
	 * @param out Output stream to write to
	 * @return True if data was successfully written
	 */
	private static boolean writeStateToStream( final java.io.ObjectOutputStream out ) throws java.io.IOException {
		Log.d( "PatienceRevisited", "PersistenceManager.savePersistentDataToObjectStream: START" );
		startTimeMillis = System.currentTimeMillis();
		// The version int comes first, and the five sections follow in exactly the order
		// readStateFromStream consumes them. Readers only have fileVersion to tell layouts apart,
		// so any change to this sequence has to come with a new SAVE_VERSION. SAVE_VERSION must
		// never exceed MAX_VERSION, or this build rejects its own saves.
		out.writeInt( SAVE_VERSION );
		TableView.gameManager.getScores().write( out );
		TableView.gameManager.getGameState().write( out );
		Application.getMenuManager().write( out );
		TableView.gameManager.getUndoHistory().write( out );
		TableView.gameManager.getSettings().write( out );

		if ( PatienceRevisited.debugBuild ) {
			endTimeMillis = System.currentTimeMillis();
			Log.d( "PatienceRevisited", "PersistenceManager.savePersistentDataToObjectStream: END (elapsed=" +
					( endTimeMillis - startTimeMillis ) + "ms)" );
		}
		else {
			Log.d( "PatienceRevisited", "PersistenceManager.savePersistentDataToObjectStream: END" );
		}
		return true;
	}

	/**
	 * Saves game state to the temporary state file.
	 *
	 * @param context Application context
	 * @return True if data was successfully saved; false otherwise
	 */
	public static boolean saveStateToTempFile( final Context context ) {
		return saveStateToFile( context, STATE_TEMP_FILE );
	}

	/**
	 * Saves preferences to internal storage.
	 *
	 * @param context Application context
	 * @return True if preferences were successfully saved; false otherwise
	 */
	public static boolean savePrefsToInternal( final Context context ) {
		try {
			final OutputStream os = FileUtils.openOutputStream( context, PREFS_FILE, FileUtils.StorageLocation.INTERNAL_FILE );
			// writePrefsXml flushes the PrintWriter itself before returning, so the buffered XML
			// reaches the stream.
			writePrefsXml( context, new PrintWriter( os ) );
			return true;
		}
		catch ( final IOException e ) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Saves preferences to the URI of the document that the user selected.
	 *
	 * @param activity Activity that is executing this command
	 * @param resultData Data from the file picker result
	 * @return True if preferences were successfully saved; false otherwise
	 */
	public static boolean savePrefsToUri(
			final Activity activity,
			final Intent resultData ) {
		Log.d( "PatienceRevisited", "PersistenceManager.savePreferencesToExternalStorageResult: BEGIN" );
		boolean success = true;
		if ( resultData != null ) {
			final Uri uri = resultData.getData();
			success = false;
			OutputStream os = null;
			try {
				os = new java.io.BufferedOutputStream( activity.getContentResolver().openOutputStream( uri ) );
				writePrefsXml( activity, new PrintWriter( os ) );
				success = true;
			}
			catch ( final java.io.FileNotFoundException e ) {
				// File not found - user may have cancelled
			}
			catch ( final Throwable e ) {
				e.printStackTrace();
			}
			finally {
				if ( os != null ) {
					try {
						os.close();
					}
					catch ( final java.io.IOException e ) {
						e.printStackTrace();
						// Closing flushes the BufferedOutputStream, so a close failure can mean
						// the XML never fully reached the document.
						success = false;
					}
				}
			}
		}
		Log.d( "PatienceRevisited", "PersistenceManager.savePreferencesToExternalStorageResult: END" );
		return success;
	}

	/**
	 * Opens SAF document creator for the user to pick a save file name in order to save preferences.
	 *
	 * @param activity Activity that will launch the save picker
	 */
	public static void openPrefsSavePicker( final Activity activity ) {
		Log.d( "PatienceRevisited", "PersistenceManager.savePreferencesToExternalStorageStart: BEGIN" );
		final Intent intent = new Intent( Intent.ACTION_CREATE_DOCUMENT );
		intent.addCategory( Intent.CATEGORY_OPENABLE );
		intent.setType( XML_MIME_TYPE );
		intent.putExtra( Intent.EXTRA_TITLE, PREFS_FILE );
		activity.startActivityForResult( intent, SAVE_PREFS_REQUEST );
		Log.d( "PatienceRevisited", "PersistenceManager.savePreferencesToExternalStorageStart: END" );
	}

	/**
	 * Writes shared preference data to a PrintWriter in XML format.
	 *
	 * @param context Context used to access {@link android.preference.PreferenceManager}
	 * @param pw      {@link PrintWriter} to write the XML to
	 */
	private static void writePrefsXml( final Context context, final PrintWriter pw ) {
		final StringBuilder sb = new StringBuilder();
		sb.append( "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n" );
		sb.append( "<map>\n" );
		final Map< String, ? > prefMap = PreferenceManager.getDefaultSharedPreferences( context ).getAll();
		for ( final Map.Entry< String, ? > entry : prefMap.entrySet() ) {
			final String key = entry.getKey();
			final Object o = entry.getValue();
			// Only Boolean preferences are exported; strings, ints and other types are left out of
			// the file, though the println below still logs every key.
			if ( o instanceof Boolean ) {
				final boolean value = (Boolean) o;
				// Keys are written without XML escaping, and the importer splits on quotes and
				// angle brackets, so only keys free of those characters survive a round trip.
				sb.append( "<boolean name=\"" ).append( key ).append( "\" value=\"" )
						.append( value ? "true" : "false" ).append( "\" />\n" );
			}
			System.out.println( "key=" + key );
		}
		sb.append( "</map>\n" );
		pw.write( sb.toString() );
		pw.flush();
	}
	//endregion
}
