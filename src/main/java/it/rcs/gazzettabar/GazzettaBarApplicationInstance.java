/*
 * Starts crash reporting when the application is created, using the API key read from the
 * crittercism_api_key entry in the manifest's application meta-data.
 */
package it.rcs.gazzettabar;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.crittercism.app.Crittercism;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.manager.BaseApplication;

public class GazzettaBarApplicationInstance extends BaseApplication {

  @Override
  public void onCreate() {
    super.onCreate();

    //Critical exception manager
    try {
      // metaData is null when the manifest declares no meta-data; bundle.getString then throws the
      // NullPointerException caught below, and initialization is skipped.
      Bundle bundle = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData;
      String CRITTERCISM_ID = bundle.getString("crittercism_api_key");

      Crittercism.initialize(this.getApplicationContext(), CRITTERCISM_ID);
    }  catch (PackageManager.NameNotFoundException e) {
      AppLog.logErrorWithThrowable(className, e.getMessage(), e);
    }
    //Missing meta data
    catch (NullPointerException e) {
      AppLog.logErrorWithThrowable(className, e.getMessage(), e);
    }
  }


}
