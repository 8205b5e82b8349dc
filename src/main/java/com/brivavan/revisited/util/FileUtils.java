package com.brivavan.revisited.util;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;

/**
 * Rather simple file utilities.
 */
public class FileUtils
{
    /**
     * Chooses the root a relative file name is resolved against. SD_CARD_FILE uses SD_CARD_ROOT;
     * every other value, null included, uses the app's private files directory.
     */
    public static enum StorageLocation
    {
        SD_CARD_FILE,
        INTERNAL_FILE
    }

    // Root of the external storage, with a trailing slash.
    public static final String SD_CARD_ROOT = Environment.getExternalStorageDirectory().getPath() + "/";

    public static final int BUFFER_SIZE = 1024;

    /**
     * Every copyFile call shares this single static buffer. It is held for the whole life of the
     * process.
     */
    static final int COPY_BUFFER_SIZE = 100000;
    static final byte[] copyBuffer = new byte[COPY_BUFFER_SIZE];

    public static void closeQuietly( InputStream inputStream )
    {
        if( inputStream != null )
        {
            try { inputStream.close(); } catch ( Exception ignored ) {}
        }
    }

    public static void closeQuietly( OutputStream outputStream )
    {
        if( outputStream != null )
        {
            try { outputStream.close(); } catch ( Exception ignored ) {}
        }
    }

    private static void closeQuietly( Reader reader )
    {
        if( reader != null )
        {
            try { reader.close(); } catch ( Exception ignored ) {}
        }
    }


    /**
     * Copies in chunks of up to COPY_BUFFER_SIZE bytes, creating or truncating the target. The
     * lock is held for one read/write pair at a time, so copies running at once take turns by
     * chunk, and no chunk is overwritten before it is written out.
     */
    static public void copyFile(String sourcePath, String targetPath)
            throws IOException
    {
        InputStream is = null;
        OutputStream os = null;

        try
        {
            int bytesRead = -1;
            is = new FileInputStream(sourcePath);
            os = new FileOutputStream(targetPath);
            while (true)
            {
                synchronized (copyBuffer)
                {
                    bytesRead = is.read(copyBuffer);
                    // read returns -1 only at end of stream, which is the sole way out of the
                    // loop.
                    if (bytesRead == -1)
                    {
                        break;
                    }
                    os.write(copyBuffer, 0, bytesRead);
                }
            }
        }
        finally
        {
            if (is != null)
            {
                is.close();
            }
            if (os != null)
            {
                os.close();
            }
        }
    }


    /**
     * Delete the file from the given file location.
     *
     * @param fileName a relative path to the file from file location root directory.
     * @param fileLocation location of that file.
     * @return <b>true</b> if the file is actually deleted, <b>false</b> otherwise.
     */
    public static boolean deleteFile(Context context, String fileName, StorageLocation fileLocation)
    {
        // Any location other than SD_CARD_FILE goes through Context.deleteFile and returns its
        // result.
        if( fileLocation != StorageLocation.SD_CARD_FILE )
        {
            return context.deleteFile(fileName);
        }
        else
        {
            File file = new File(SD_CARD_ROOT + fileName);
            return file.delete();
        }
    }

    /**
     * Looks only in the app's internal files directory, for an exact name match. Returns false
     * when that directory is empty.
     */
    public static boolean fileExists(Context context, String fileName)
    {
        //XXX: if SD_CARD check for all files anywhere on SD card?
        boolean found = false;
        String[] fileNamesArray = context.fileList();
        for (String f:fileNamesArray)
        {
            if (fileName.equals(f))
            {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Builds an absolute path without touching the file. The internal branch goes through
     * getFileStreamPath, which rejects names containing a path separator. The SD branch is plain
     * concatenation, so "saves/a.dat" becomes SD_CARD_ROOT + "saves/a.dat".
     */
    public static String resolvePath(Context context, String fileName, StorageLocation fileLocation)
    {
        if( fileLocation != FileUtils.StorageLocation.SD_CARD_FILE )
        {
            //XXX: In general, it would be a good idea to check if the file is indeed here.
            File file = context.getFileStreamPath(fileName);
            return file.getAbsolutePath();
        }
        return SD_CARD_ROOT + fileName;
    }

    /**
	 * Opens the file from the given file location.
	 *
     * @param fileName to open. A relative path to the file from the App internal storage directory or
     * external storage directory.
	 * @param fileLocation location of that file.
	 *
	 * @return the file stream.
	 *
	 * @throws java.io.FileNotFoundException
	 */
    public static InputStream openInputStream(Context context, String fileName, StorageLocation fileLocation)
            throws FileNotFoundException, IOException
	{
        String fullPath = resolvePath(context, fileName, fileLocation);
        // The caller owns the returned stream and must close it.
        return new BufferedInputStream( new FileInputStream(fullPath), BUFFER_SIZE );
    }


	public static ObjectInputStream openObjectInputStream( Context context, String fileName, StorageLocation fileLocation )
			throws FileNotFoundException, IOException
	{
        String fullPath = resolvePath(context, fileName, fileLocation);
		// The ObjectInputStream constructor reads the serialization header at once. An empty or
		// non-serialized file therefore fails here with an IOException, not at the first
		// readObject.
		return new ObjectInputStream( new BufferedInputStream( new FileInputStream(fullPath), BUFFER_SIZE ) );
	}

	public static ObjectOutputStream openObjectOutputStream( Context context, String fileName, StorageLocation fileLocation )
			throws FileNotFoundException, IOException
	{
        String fullPath = resolvePath(context, fileName, fileLocation);
		// Opening truncates any existing file, and the stream header is written at once into the
		// buffer. Objects reach disk only after the caller flushes or closes.
		return new ObjectOutputStream( new BufferedOutputStream( new FileOutputStream(fullPath), BUFFER_SIZE ) );
	}

	/**
	 * Opens the file from the given file location.
	 *
     * @param fileName to open for writing.
	 * @param fileLocation location of that file.
	 *
	 * @return the file stream.
	 *
	 * @throws java.io.FileNotFoundException
	 */
    public static OutputStream openOutputStream(Context context, String fileName, StorageLocation fileLocation)
            throws FileNotFoundException, IOException
	{
        String fullPath = resolvePath(context, fileName, fileLocation);
        // Truncates an existing file. Bytes stay in the BUFFER_SIZE buffer until flush or close.
        return new BufferedOutputStream( new FileOutputStream(fullPath), BUFFER_SIZE );
	}


    /**
     * Fully read the file from given location into a string buffer and return it.
     * @param fileName file name
     * @param storageLocation location
     */
    public static String readText(Context context, String fileName, StorageLocation storageLocation)
            throws IOException
    {
        return readTextLines(context, fileName, storageLocation);
    }

    /**
     * Reads the whole file and returns its bytes encoded as Base64.
     */
    public static String readFileAsBase64(Context context, String fileName, StorageLocation storageLocation)
            throws IOException
    {
        InputStream is = openInputStream(context, fileName, storageLocation);
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int n; (n = is.read(buffer)) != -1; )
            {
                bytes.write(buffer, 0, n);
            }
            return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        }
        finally
        {
            closeQuietly(is);
        }
    }

    /**
     * Line endings are normalised to "\n", and every line, the last included, gets one. For
     * example "a\r\nb" gives "a\nb\n"; an empty file gives "".
     */
    public static String readTextLines(Context context, String fileName, StorageLocation storageLocation)
            throws FileNotFoundException, IOException
    {
        FileReader frd = null;
        BufferedReader brd = null;
        try
        {
            String fullPath = resolvePath(context, fileName, storageLocation);
            frd = new FileReader(fullPath);
            brd = new BufferedReader( new FileReader(fullPath), BUFFER_SIZE );
            StringBuffer buffer = new StringBuffer();
            while( true )
            {
                String line = brd.readLine();
                if( line == null )
                    return buffer.toString();
                buffer.append(line);
                buffer.append("\n");
            }
        }
        finally
        {
            FileUtils.closeQuietly(frd);
            FileUtils.closeQuietly(brd);
        }
    }


    /**
     * Both names resolve against the same root, so this cannot move a file between locations.
     * Returns false when renameTo fails, for instance when the source is missing.
     */
    public static boolean renameFile( Context context, String oldFileName, String newFileName, StorageLocation fileLocation )
    {
        if( fileLocation != StorageLocation.SD_CARD_FILE )
        {
            File src = context.getFileStreamPath(oldFileName);
            File dest = context.getFileStreamPath(newFileName);
            return src.renameTo( dest );
        }
        else
        {
            File src = new File( SD_CARD_ROOT + oldFileName );
            File dest = new File( SD_CARD_ROOT + newFileName );
            return src.renameTo( dest );
        }
    }


    /**
     * Fully write a string buffer into a file from given location
     * @param text the text to write
     * @param fileName file name
     * @param storageLocation location
     */
    public static void writeFile(Context context, String text, String fileName, StorageLocation storageLocation)
            throws IOException
    {
        String fullPath = resolvePath(context, fileName, storageLocation);
        // FileWriter truncates the file and uses the platform default charset.
        BufferedWriter writer = new BufferedWriter(new FileWriter(fullPath), BUFFER_SIZE);
        writer.write(text);
        writer.flush();
        writer.close();
    }

    /**
     * Internal storage only.
     * @throws IOException
     */
    public static void writeText(Context context, String text, String fileName, StorageLocation storageLocation)
            throws IOException
    {
        // Appends rather than replaces. SD_CARD_FILE writes nothing and throws nothing.
        if (storageLocation != StorageLocation.SD_CARD_FILE)
        {
            FileOutputStream fos = context.openFileOutput(fileName, context.MODE_APPEND);
            // OutputStreamWriter without a charset uses the platform default.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));

            writer.append(text);
            writer.flush();
            writer.close();
        }
    }

    private static void discardStream(OutputStream out) {
    }
}
