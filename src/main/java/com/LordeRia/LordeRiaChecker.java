/*
 * Runs the Android licensing library's LicenseChecker with a ServerManagedPolicy and passes its
 * verdict to the subclass through accept() and deny(). A successful check stores its time in the
 * app's private shared preferences, and checkLicense(long) uses that stored time to skip the
 * server and accept at once until the given interval has passed. Application errors from the
 * checker are treated as acceptance, so only an explicit refusal reaches deny(). showDialog() lets
 * a subclass offer quitting or opening the app's market page, and destroy() should be called when
 * the activity ends so the checker can release its resources.
 */
package com.LordeRia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.JalriZo.LogUtils;
import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.college.ScoreBoard.R;

/**
 * Main Application Class for Setting up Licensing *
 */
public abstract class LordeRiaChecker
{

   private Activity mContextActivity;
   private LicenseCheckerCallback mLicenseCheckerCallback;
   private LicenseChecker mChecker;
   private static final String CLASS_TAG = "Licensing";
   private static final String PREFERENCE_TIME = "license_check_time";

   // This client key corresponds to the project id associated with the
   // application on the Google Market Place
   private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

   // Generate 20 random bytes, and put them here.
   private final byte[] SALT = new byte[]
   { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
         0 };

   /**
    * Everything the checker needs is built here once, so the activity passed in must stay valid
    * for as long as this object is used.
    */
   public LordeRiaChecker(final Activity parentActivity)
   {
      mContextActivity = parentActivity;
      mLicenseCheckerCallback = new MyLicenseCheckerCallback();
      // Try to use more data here. ANDROID_ID is a single point of attack.
      final String deviceId = Settings.Secure.getString(parentActivity.getContentResolver(),
            Settings.Secure.ANDROID_ID);
      final String packageName = parentActivity.getPackageName();

      mChecker = new LicenseChecker(parentActivity, new ServerManagedPolicy(parentActivity,
            new AESObfuscator(SALT, packageName, deviceId)), BASE64_PUBLIC_KEY);
   }

   /**
    * Determine whether this is the licensed version
    */
   public boolean isLicensedVersion()
   {
      boolean lite;
      try
      {
         // Reads a boolean resource, not the license server; if the resource is missing or any
         // other error occurs the result is false.
         lite = mContextActivity.getResources().getBoolean(R.bool.androidLicensed);
      }
      catch (final Exception e)
      {
         lite = false;
      }
      return lite;

   }

   public void destroy()
   {
      mChecker.onDestroy();
   }

   /**
    * Do a check against the licensing website
    */
   public void checkLicense()
   {
      LogUtils.debug(CLASS_TAG, "License Check Now");
      mChecker.checkAccess(mLicenseCheckerCallback);
   }

   /**
    * Do a check against the licensing website, in case we haven't checked for
    * a millisBetweenChecks time
    *
    * @param millisBetweenChecks Delay time between checks
    */
   public void checkLicense(final long millisBetweenChecks)
   {
      LogUtils.debug(CLASS_TAG, "License Check With Delay : " + millisBetweenChecks);
      // When the interval has not passed, the app is accepted without contacting the server, on
      // the basis of an earlier successful check.
      if (timeDelayElapsed(millisBetweenChecks))
      {
         checkLicense();
      }
      else
      {
         // Call accept method, since it's already been verified at some point
         accept();
      }
   }

   /**
    * The program can be accepted from subclass
    */
   public abstract void accept();

   /**
    * The program not licensed
    */
   public abstract void deny();

   /**
    * Creates dialog for getting the application/content via google marketplace
    */
   public void showDialog()
   {
      try
      {
         final AlertDialog.Builder builder = new AlertDialog.Builder(mContextActivity);
         builder.setTitle(mContextActivity.getString(R.string.not_licensed_title));
         builder.setMessage(mContextActivity.getString(R.string.not_licensed_message));
         builder.setCancelable(true);
         builder.setIcon(android.R.drawable.ic_dialog_alert);
         builder.setNegativeButton(mContextActivity.getString(R.string.not_licensed_quit),
               new DialogInterface.OnClickListener()
               {
                  @Override
                  public void onClick(final DialogInterface dialog, final int id)
                  {
                     // Quitting, cancelling and the get button all finish the activity, so the app
                     // does not go on running after this dialog is dismissed.
                     mContextActivity.finish();
                  }
               });
         builder.setPositiveButton(mContextActivity.getString(R.string.not_licensed_get),
               new DialogInterface.OnClickListener()
               {
                  @Override
                  public void onClick(final DialogInterface dialog, final int id)
                  {
                     mContextActivity.finish();
                     // The market URI is built from this app's own package name.
                     mContextActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                           .parse("market://details?id=" + mContextActivity.getPackageName())));
                     dialog.dismiss();
                  }
               });
         builder.setOnCancelListener(new DialogInterface.OnCancelListener()
         {
            @Override
            public void onCancel(final DialogInterface dialog)
            {
               mContextActivity.finish();
            }
         });
         final Dialog dlg = builder.create();
         dlg.show();
      }
      catch (final Exception e)
      {
         LogUtils.warning(CLASS_TAG, "Error creating the dialog: ", e);
      }
   }

   /**
    * Checks whether the alloted time has elapsed, to validate application at an
    * interval.
    *
    * @param time time in milliseconds to check against
    * @return Whether or not time has elapsed
    */
   private boolean timeDelayElapsed(final long time)
   {
      final long currentTime = System.currentTimeMillis();

      // Without a saved time the base is 0, so the check runs unless the interval is longer than
      // the current epoch time. For example, a save at 1000 with an interval of 500 gives 1500,
      // and a current time of 1600 is past it, so the server is asked again.
      final long nextTime = getPreferences().getLong(PREFERENCE_TIME, 0) + time;

      LogUtils.debug(CLASS_TAG, "License Time Check: " + currentTime + " > " + nextTime + " = "
            + (currentTime > nextTime));

      return currentTime > nextTime;
   }

   /**
    * Keep track of the time of the last validation to be used to verify over a
    * time interval.
    *
    * @param timeOfLastCheck Time of most recent check in milliseconds
    */
   private void saveTimeToPreference(final long timeOfLastCheck)
   {
      final SharedPreferences.Editor editor = getPreferences().edit();
      editor.putLong(PREFERENCE_TIME, timeOfLastCheck);
      // commit() writes synchronously, so the time is stored before accept() runs in allow().
      editor.commit();
      LogUtils.debug(CLASS_TAG, "License Success Time Commit : " + timeOfLastCheck);

   }

   private SharedPreferences getPreferences()
   {
      // The preference file is named after the package and opened in private mode; both the reader
      // and the writer go through here, so they always use the same file.
      return mContextActivity.getSharedPreferences(mContextActivity.getPackageName(),
            Context.MODE_PRIVATE);
   }

   // =====================================================================
   // === Inner Classes ===================================================
   // =====================================================================

   private class MyLicenseCheckerCallback implements LicenseCheckerCallback
   {
      @Override
      public void allow()
      {
         // Only this success path records a time, so a denial or an error never extends the period
         // without checks.
         LogUtils.debug(CLASS_TAG, "License Validated");

         // Save the current time, just in case we need to do this again
         saveTimeToPreference(System.currentTimeMillis());

         accept();
      }

      @Override
      public void dontAllow()
      {
         LogUtils.debug(CLASS_TAG, "License Not Validated");
         deny();
      }

      @Override
      public void applicationError(final ApplicationErrorCode errorCode)
      {
         LogUtils.debug(CLASS_TAG, "Application Error:" + errorCode);
         // We can continue to operate properly, no need for user frustration.
         accept();
      }
   }
}
