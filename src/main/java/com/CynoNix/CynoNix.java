/*
 * Fetches HTTP content through one Apache HttpClient and returns it as a raw stream, text, a
 * drawable or a downsampled bitmap drawable, and also sends URL-encoded form posts. Every GET path
 * goes through establishStream, which stores the request, response, entity, stream, status code
 * and content length in fields that the public methods and close() then share. The convenience
 * methods always end in close(), which aborts the GET, closes the stream, consumes the entity and
 * shuts down the connection manager. No code here builds a new client after that, while
 * getInputStream leaves the stream open until the caller calls close() itself.
 */
package com.CynoNix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.JalriZo.LogUtils;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CynoNix
{
   /* ---------- Class Tag ---------- */
   private String CLASS_TAG = "CynoNix";
   private HttpPost mPostRequest = null;
   private HttpGet mGetRequest = null;

   private HttpResponse mResponse = null;

   /**
    * Made only in the constructor, so once close() shuts its connection manager down the same
    * client is reused in that state by any later call.
    */
   private DefaultHttpClient mClient = null;
   private InputStream mStream = null;
   /**
    * Status code of the most recent GET or POST, left set after the method returns so callers can
    * read it; before any request it is 0.
    */
   public int mStatusCode;
   private HttpEntity mEntity = null;
   /**
    * Length the entity reported for the last GET; it is the length of the body as sent, so for a
    * gzip body it counts compressed bytes.
    */
   private long content_length = 0;

   /* ---------- Classes ---------- */
   static class FlushedInputStream extends FilterInputStream
   {
      public FlushedInputStream(final InputStream stream)
      {
         super(stream);
      }

      /**
       * Keeps skipping until n bytes are gone or the stream ends, because the wrapped skip may
       * return 0 early without reaching the end.
       */
      @Override
      public long skip(final long n) throws IOException
      {
         long totalBytesSkipped = 0L;
         while (totalBytesSkipped < n)
         {
            long bytesSkipped = in.skip(n - totalBytesSkipped);
            // A zero skip is ambiguous, so one byte is read to tell a stall from EOF. For n = 10,
            // if in.skip gives 4 and then 0 and read() returns a byte, the total becomes 5 and the
            // loop continues.
            if (bytesSkipped == 0L)
            {
               final int b = read();
               if (b < 0)
               {
                  break; // we reached EOF
               }
               else
               {
                  bytesSkipped = 1; // we read one byte
               }
            }
            totalBytesSkipped += bytesSkipped;
         }
         return totalBytesSkipped;
      }
   }

   /**
    * Basic Constructor.
    */
   public CynoNix()
   {
      mClient = new DefaultHttpClient();
   }

   /**
    * Clean up if done with object
    */
   public void close()
   {
      // Each resource is checked for null, so close() also works after a failed or partial request
      // and when it is called twice, as happens on the abort path of getResizedDrawableFromUrl.
      try
      {
         if (mGetRequest != null)
         {
            // necessary for clean disconnection from server
            mGetRequest.abort();
         }
         if (mStream != null)
         {
            mStream.close();
         }
         if (mEntity != null)
         {
            mEntity.consumeContent();
         }
         if (mClient != null)
         {
            // clean up connections
            mClient.getConnectionManager().shutdown();
         }
      }
      catch (final IOException e)
      {
         LogUtils.warning(CLASS_TAG, "I/O error (close)", e);
      }
   }

   public long getContentLength()
   {
      return content_length;
   }

   /**
    * Get charged InputStream from an established connection.
    */
   public InputStream getInputStream(final String url) throws Exception
   {
      // The returned stream stays open and tied to mStream, so the caller must call close() when
      // done reading; it is null when the response had no entity or the request failed.
      return establishStream(url);
   }

   /**
    * Get an unresized image from an URL
    */
   public Drawable getDrawableFromUrl(final String url) throws Exception
   {
      Drawable dr = null;

      try
      {
         mStream = establishStream(url);

         if (mStream != null)
         {
            // The stream is wrapped so the decoder's skip calls move over the full requested byte
            // count.
            dr = Drawable.createFromStream(new FlushedInputStream(mStream), "src name");
         }
      }
      finally
      {
         this.close();
      }
      return dr;
   }

   public Drawable getResizedDrawableFromUrl(final String url, final int targetFileSize,
         final int abortFileSize) throws Exception
   {
      Drawable dr = null;
      Bitmap img = null;

      try
      {
         final InputStream stream = establishStream(url);
         mStream = stream == null ? null : new FlushedInputStream(stream);

         // An unknown length comes back from HttpEntity as a negative number, which passes both
         // size checks below, so such an image is decoded at full size.
         LogUtils.debug(CLASS_TAG, "Download Image size : " + content_length);

         // Decoding options
         final BitmapFactory.Options o = new BitmapFactory.Options();

         // Check size ability
         if (content_length > abortFileSize)
         {
            this.close();
            return dr;
         }

         // Modify size
         if (content_length > targetFileSize)
         {
            // The sample size is the largest power of two not above content_length /
            // targetFileSize. For 500000 and 100000 the integer quotient is 5, log2 5 is about
            // 2.32, the floor is 2, and the scale is 4.
            final int scale = (int) Math.pow(2,
                  Math.floor(Math.log(content_length / targetFileSize) / Math.log(2)));
            o.inSampleSize = scale;
         }
         // Limit the memory held by the decoded bitmap
         o.inPurgeable = true;
         o.inTempStorage = new byte[16 * 1024];
         o.inInputShareable = true;

         // Decode Using the rough size
         if (mStream != null)
         {
            img = BitmapFactory.decodeStream(mStream, null, o);
            // A body that is no image (an error page) gives no drawable.
            dr = (img == null) ? null : new BitmapDrawable(img);
         }
      }
      finally
      {
         this.close();
      }
      return dr;
   }

   /**
    * Get the text content from a given URL.
    */
   public String getTextFromUrl(final String url) throws Exception
   {
      // Any failure, a missing body included, ends as an empty string instead of an exception;
      // only the closing in finally can still throw.
      String str = "";

      BufferedReader inBuff = null;
      try
      {
         mStream = establishStream(url);

         // With a null stream the reader constructor throws, which the catch below turns into an
         // empty string; the reader uses the platform default charset.
         inBuff = new BufferedReader(new InputStreamReader(mStream));
         final StringBuilder str_builder = new StringBuilder();
         final char[] buff = new char[100];

         while (true)
         {
            // Reads in 100-char chunks until read reports end of stream with -1.
            final int len = inBuff.read(buff);
            if (len <= 0)
            {
               break;
            }
            str_builder.append(buff, 0, len);
         }
         str = str_builder.toString();
         LogUtils.debug(CLASS_TAG, "Stream: " + str);
      }
      catch (final Exception e)
      {
         LogUtils.warning(CLASS_TAG, "Error Downloading Text from: " + url, e);
         str = "";
      }
      finally
      {
         if (inBuff != null)
         {
            inBuff.close();
         }
         this.close();
      }

      return str;
   }

   /**
    * Buffered post to a URL and return the string at the URL result
    */
   public String post(final String url, final List<NameValuePair> nameValuePairs)
   {
      try
      {
         // The request is kept in a field so the catch blocks can abort it and close() can tidy up
         // after it.
         mPostRequest = new HttpPost(url);
         mPostRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
         if (nameValuePairs != null)
         {
            mPostRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
         }
         mResponse = mClient.execute(mPostRequest);
         mStatusCode = mResponse.getStatusLine().getStatusCode();
         mEntity = mResponse.getEntity();

         // Returns the whole body as a string, or null when the response carries no entity; every
         // failure path also returns null, logged by type.
         return mEntity == null ? null : EntityUtils.toString(mEntity);

      }
      catch (final IOException e)
      {
         mPostRequest.abort();
         LogUtils.warning(CLASS_TAG, "Post: I/O error while connecting to " + url, e);
      }
      catch (final IllegalStateException e)
      {
         mPostRequest.abort();
         LogUtils.warning(CLASS_TAG, "Post: Incorrect URL: " + url, e);
      }
      catch (final Exception e)
      {
         if (mPostRequest != null)
         {
            mPostRequest.abort();
         }
         LogUtils.warning(CLASS_TAG, "Post: Error occured: " + url, e);
      }
      finally
      {
         this.close();
      }

      return null;
   }

   /**
    * Creates an input stream from a URL Checks Content-Encoding for gzip. If not
    * gzip then assume regular stream
    */
   private InputStream establishStream(final String url) throws Exception
   {
      // Only I/O and illegal-state errors are caught here and lead to a null return; any other
      // exception from execute goes to the caller.
      try
      {
         LogUtils.debug(CLASS_TAG, "establishing stream from " + url);

         mGetRequest = new HttpGet(url);
         mResponse = mClient.execute(mGetRequest);
         // The status is recorded before the body is checked, so mStatusCode holds a value even
         // when null is returned for a missing entity.
         mStatusCode = mResponse.getStatusLine().getStatusCode();
         final Header contentEncoding = mResponse.getFirstHeader("Content-Encoding");
         mEntity = mResponse.getEntity();

         if (mEntity != null)
         {
            mStream = mEntity.getContent();
            content_length = mEntity.getContentLength();
            // The header is compared case-insensitively, and any other encoding value leaves the
            // body stream unwrapped.
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
            {
               mStream = new GZIPInputStream(mStream);
               LogUtils.debug(CLASS_TAG, "Trying to parse a GZIPed file");
            }
            return mStream;
         }

      }
      catch (final IOException e)
      {
         mGetRequest.abort();
         LogUtils.warning(CLASS_TAG, "I/O error while connecting to " + url, e);
      }
      catch (final IllegalStateException e)
      {
         mGetRequest.abort();
         LogUtils.warning(CLASS_TAG, "Incorrect URL: " + url, e);
      }

      return null;
   }
}
