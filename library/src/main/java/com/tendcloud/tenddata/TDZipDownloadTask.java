/*
 * An AsyncTask that streams the zip at the URL in args[0] into a ZipInputStream and writes each
 * entry under the folder in args[1], creating folders as needed. onPreExecute sets the static
 * isRunning flag on the UI thread, and doInBackground clears it in finally, so the flag drops back
 * whether the unpack succeeds or fails. The result is true only when the whole archive was read
 * without an exception.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the zip a push message names and unpacks it into a folder:
 * {@code execute(url, folder)}. One runs at a time, as {@link #isRunning} tells.
 */
public class TDZipDownloadTask extends AsyncTask<String, Void, Boolean>
{
  /**
   * Volatile, so that a value written on the background thread is seen by the next check on
   * another thread.
   */
  static volatile boolean isRunning = false;

  /** The context and the message that named the zip; the task needs neither to run. */
  public TDZipDownloadTask( Context context, JSONObject message )
  {
  }

  @Override
  protected void onPreExecute()
  {
    isRunning = true;
  }

  @Override
  protected Boolean doInBackground( String... args )
  {
    File dir = new File( args[1] );
    try
    {
      ZipInputStream zin = new ZipInputStream( new URL( args[0] ).openStream() );
      try
      {
        byte[] buf = new byte[4096];
        ZipEntry entry;
        while ( ( entry = zin.getNextEntry() ) != null )
        {
          File out = new File( dir, entry.getName() );
          if ( entry.isDirectory() )
          {
            out.mkdirs();
            continue;
          }
          // Parent folders are created even when the archive has no directory entries for them.
          out.getParentFile().mkdirs();
          OutputStream os = new FileOutputStream( out );
          int len;
          // On a ZipInputStream, read returns -1 at the end of the current entry, not of the whole
          // archive, so each pass of this loop copies one file.
          while ( ( len = zin.read( buf ) ) != -1 )
            os.write( buf, 0, len );
          os.close();
        }
      }
      finally
      {
        zin.close();
      }
      TDGALog.d( "zip unpacked into " + args[1] );
      return true;
    }
    catch ( Exception e )
    {
      TDGALog.e( "zip download failed: " + e );
      return false;
    }
    finally
    {
      isRunning = false;
    }
  }
}
