/*
 * Shows an about screen as a list of labelled icon entries and opens a link, a dialog or a mail
 * draft when an entry is tapped. onCreate gathers the app version and device details once and
 * builds the label-to-icon map. It then installs a click listener that compares the tapped label
 * against the same string resources used as map keys, so each action is tied to its label text
 * rather than to a list position.
 */
package net.lorronix.android.irplus;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.lorronix.android.irplus.constants.AppNames;
import net.lorronix.android.irplus.dialog.DisclaimerDialog;
import net.lorronix.android.irplus.dialog.LicenceDialog;
import net.lorronix.android.irplus.util.AppInfo;
import net.lorronix.android.irplus.userinterface.Icons;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

public class AboutActivity extends BaseActivity
{

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    setTitle(getResources().getString(R.string.infotext_header));
    final ListView listView = ViewUtils.findActivityView(this, R.id.about_list_view);

    // Reads like "2.1 (build 57)"; it is also used in the contact mail body, so it is computed
    // once here and captured by the click listener.
    String versionNumber = AppInfo.getVersionName(getApplicationContext()) + " (build " + AppInfo.getBuildNumber(getApplicationContext()) + ")";
    String androidVersion = Build.VERSION.RELEASE;
    String androidBuild = Build.DISPLAY;
    // Upper-casing with Locale.ENGLISH keeps the result the same whatever the device locale, so
    // letters such as i are not turned into locale-specific forms.
    String androidVendor = Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);
    String androidModel = Build.MODEL.toUpperCase(Locale.ENGLISH);
    String aospFork = AospForkDetector.getForkName();

    // LinkedHashMap keeps insertion order, so entries are handed to the adapter in the order they
    // are put below; two equal labels would collapse into a single key.
    Map<String, Integer> labelsIconIds = new LinkedHashMap<>();
    labelsIconIds.put(getResources().getString(R.string.app_name) + " " + versionNumber, Icons.ICON_APP);
    labelsIconIds.put(getResources().getString(R.string.about_entry_website), Icons.ICON_WEBSITE);
    labelsIconIds.put(getResources().getString(R.string.about_entry_docu), Icons.ICON_DOCS);

    labelsIconIds.put(getResources().getString(R.string.about_entry_bugreport), Icons.ICON_GITHUB);
    labelsIconIds.put(getResources().getString(R.string.about_entry_beta), Icons.ICON_BETA);
    labelsIconIds.put(getResources().getString(R.string.about_entry_disclaimer), Icons.ICON_DISCLAIMER);
    labelsIconIds.put(getResources().getString(R.string.about_entry_removeads), Icons.ICON_REMOVE_ADS);
    labelsIconIds.put(getResources().getString(R.string.about_entry_contact), Icons.ICON_CONTACT);

    listView.setOnItemClickListener((parent, view, position, id) ->
    {
      // The cast relies on the adapter returning the label string for a position. The checks below
      // are separate ifs rather than else-ifs, so a label equal to several resources would trigger
      // each matching action.
      String labelOfClickedItem = (String) listView.getItemAtPosition(position);

      if (labelOfClickedItem.equals(getResources().getString(R.string.about_entry_removeads)))
      {
        new LicenceDialog(this);
      }
      if (labelOfClickedItem.equals(getResources().getString(R.string.about_entry_bugreport)))
      {
        ViewUtils.openUrl(this, AppNames.GITHUB_URL);
      }
      if (labelOfClickedItem.equals(getResources().getString(R.string.about_entry_beta)))
      {
        String betaUrl = AppNames.DEFAULT_BETA_URL;
        // The beta link depends on the app name this build carries: only when app_name equals
        // BETA_APP_NAME is BETA_URL used, otherwise DEFAULT_BETA_URL.
        if (getResources().getString(R.string.app_name).equals(AppNames.BETA_APP_NAME))
        {
          betaUrl = AppNames.BETA_URL;
        }
        ViewUtils.openUrl(this, betaUrl);
      }
      if (labelOfClickedItem.equals(getResources().getString(R.string.about_entry_docu)))
      {
        ViewUtils.openUrl(this, AppNames.DOCS_URL);
      }
      if (labelOfClickedItem.equals(getResources().getString(R.string.about_entry_website)))
      {
        ViewUtils.openUrl(this, AppNames.WEBSITE_URL);
      }
      if (labelOfClickedItem.equals(getResources().getString(R.string.about_entry_disclaimer)))
      {
        new DisclaimerDialog(this, true);
      }
      if (labelOfClickedItem.equals(getResources().getString(R.string.about_entry_contact)))
      {
        // ACTION_VIEW with a mailto URI lets a mail app open a draft with recipient, subject and
        // body already filled in.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        String subject = getResources().getString(R.string.app_name);
        // The body holds the app name and version, then a device line of vendor|model|display
        // build|release|fork name, a blank line, and "Message:" for the user to continue after.
        sendIntent.setData(Uri.parse("mailto:" + AppNames.CONTACT_EMAIL + "?subject=" + subject + "&body=" + subject + " " + versionNumber + "\n" +
                                         "Android device: " + androidVendor + "|" + androidModel + "|" + androidBuild + "|" + androidVersion + "|" +
                                         aospFork + "\n\n" +
                                         "Message:" + "\n"));
        try
        {
          startActivity(sendIntent);
        }
        catch (ActivityNotFoundException e)
        {
          // No mail app is installed.
          ViewUtils.showToast(this, getResources().getString(R.string.error_no_mail_app));
        }
      }
    });
    listView.setAdapter(new IconLabelAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, labelsIconIds, false, 0));
  }

}
