/*
 * Lets the user pick a manufacturer and a device from two text-filtered spinners and adds that
 * device to the store under the room name passed in the intent. Local names come from deviceFiles
 * and are merged with an online map whose keys are "manufacturer - device" and whose values are
 * download URLs. That map is loaded from cache or fetched, and the fetch time is cached too. On
 * confirm, an online entry is downloaded asynchronously and finished in onDeviceFetched; otherwise
 * the device is built from local data and saved at once. The device spinner reads the manufacturer
 * selection, so the manufacturer spinner must always be populated first.
 */
package net.lorronix.android.irplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.lorronix.android.irplus.constants.AppNames;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.loader.DeviceDownloadTask;
import net.lorronix.android.irplus.loader.DeviceFetchListener;
import net.lorronix.android.irplus.loader.DeviceListDownloadTask;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.irplus.userinterface.Icons;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.irplus.util.ButtonListUtils;
import net.lorronix.android.oceco.R;

public class AddDeviceActivity extends BaseActivity implements DeviceFetchListener
{

  /**
   * Loaded lazily on first population and then only grows, because online manufacturers are added
   * to the same set on every call.
   */
  private Set<String> manufacturers = null;
  private String filterText = "";
  /**
   * Online list mapping "manufacturer - device" keys to download URLs; it is null until the cache
   * is loaded or a fetch succeeds.
   */
  private Map<String, String> devices = null;
  private String roomName;
  private Context applicationContext;
  private ProgressDialog progressDialog;
  /**
   * The first onItemSelected call after the listener is attached only sets this flag, so the
   * device position restored in onCreate is not reset to 0.
   */
  private boolean manufacturerSelected = false;
  /**
   * Blocks a second menu action while one is handled; it is cleared again when saving fails.
   */
  private boolean resultSent = false;

  private void startDownload(String urlString)
  {
    if (!urlString.startsWith("http://") && !urlString.startsWith("https://"))
    {
      urlString = "http://" + urlString;
    }
    progressDialog = ViewUtils.createProgressDialog(this);
    // This activity implements DeviceFetchListener and is passed to the task, so the result comes
    // back through onDeviceFetched, which also dismisses the dialog created above.
    new DeviceDownloadTask().execute(this, this, urlString);
  }


  public String getSelectedManufacturer()
  {
    Spinner spinner = (Spinner) findViewById(R.id.manufacturer_spinner);
    String manufacturer = spinner.getSelectedItem().toString();
    // Two spinner labels are mapped to other names before lookup; the text shown in the spinner is
    // not changed.
    if (manufacturer.equals("EASYONE"))
    {
      manufacturer = "SETONE";
    }
    else if (manufacturer.equals("ICAN"))
    {
      manufacturer = "ADB";
    }
    return manufacturer;
  }


  @Override
  public Device onDeviceFetched(Device device)
  {
    // A null device means the download failed. The error goes through runOnUiThread so it is shown
    // on the UI thread whichever thread delivers the result.
    if (device != null)
    {
      device.roomName = roomName;
      deviceStore.addDevice(device);
      deviceFiles.saveDevices(deviceStore.getDevices());
      AppSettings.getInstance(this).setDevicesChanged(true);
      super.finish();
    }
    else
    {
      runOnUiThread(() -> ViewUtils.showSnackbar(this, getResources().getString(R.string.error_network_operation)));
    }
    // Dismissed on both outcomes; this relies on startDownload having created the dialog before
    // the task ran.
    progressDialog.dismiss();
    return device;
  }


  /**
   * @param selectorIndex
   *     select entry after population
   */
  public void populateManufacturerSpinner(int selectorIndex)
  {
    // Builds the manufacturer list from local names plus the text before the first " - " of each
    // online key (so "ACME - TV1" adds "ACME"), filters a sorted TreeSet copy by filterText and
    // shows it. The entry at selectorIndex is selected, or the first one if the index is out of
    // range.
    if (manufacturers == null)
    {
      manufacturers = deviceFiles.getManufacturers();
    }
    if (devices != null) // code from online update
    {
      for (String code : devices.keySet())
      {
        manufacturers.add(code.split(" - ")[0]);
      }
    }
    //filter
    Set<String> filteredManufacturers = ButtonListUtils.filter(new TreeSet<>(manufacturers), filterText, false, false);
    Spinner manufacturerSpinner = (Spinner) findViewById(R.id.manufacturer_spinner);
    if (filteredManufacturers.isEmpty())
    {
      // A single blank entry keeps the spinner non-empty so getSelectedItem returns an item rather
      // than null.
      filteredManufacturers.add(" ");
    }
    //set adapter
    ViewUtils.setSpinnerAdapter(this, manufacturerSpinner, filteredManufacturers);
    // select entry
    if (manufacturerSpinner.getCount() > selectorIndex)
    {
      manufacturerSpinner.setSelection(selectorIndex);
    }
    else
    {
      manufacturerSpinner.setSelection(0);
    }
    // item selection listener
    manufacturerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {

      @Override
      public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
      {
        if (parentView.getItemAtPosition(position) != null && manufacturerSelected)
        {
          populateDeviceSpinner(0);
        }
        if (!manufacturerSelected)
        {
          manufacturerSelected = true;
        }
      }


      @Override
      public void onNothingSelected(AdapterView<?> arg0)
      {
        // unused
      }

    });
  }


  @SuppressWarnings("unchecked")
  public void onDeviceListFetched(Map<String, String> devices)
  {
    // Taken before posting to the UI thread, so the time shown in the snackbar and the saved
    // timestamp are the same.
    Date now = Calendar.getInstance().getTime();
    // Replaced even when null, so after a failed fetch later lookups use local data only.
    this.devices = devices;
    if (devices == null)
    {
      runOnUiThread(() -> ViewUtils.showSnackbar(this, getResources().getString(R.string.error_network_operation)));
    }
    else
    {
      runOnUiThread(() ->
                    {
                      String currentTime = DateFormat.getTimeInstance().format(now);
                      ViewUtils.showSnackbar(this, applicationContext.getResources().getString(R.string.generic_updated) + ": " + currentTime);
                      // New manufacturers from the list are added; the selected one stays selected.
                      Spinner manufacturerSpinner = (Spinner) findViewById(R.id.manufacturer_spinner);
                      // getPosition returns -1 when the old manufacturer is no longer in the
                      // filtered list, and Math.max turns that into position 0.
                      String selectedManufacturer = (String) manufacturerSpinner.getSelectedItem();
                      populateManufacturerSpinner(0);
                      manufacturerSpinner.setSelection(Math.max(0, ((ArrayAdapter<String>) manufacturerSpinner.getAdapter()).getPosition(selectedManufacturer)));
                      populateDeviceSpinner(0);
                    });
      // The list and its fetch time are cached on the calling thread, while the spinner refresh
      // above runs later on the UI thread.
      deviceFiles.save(this.devices, AppNames.DEVICE_CACHE_KEY);
      deviceFiles.save(now, AppNames.UPDATED_AT_KEY);
    }
    progressDialog.dismiss();
  }

  /**
   * @param selectorIndex
   *     select entry after population
   */
  @SuppressWarnings("unchecked")
  public void populateDeviceSpinner(int selectorIndex)
  {
    // Shows local device names for the selected manufacturer merged with online names whose key
    // prefix matches it, ignoring case. When no manufacturer is selected, a single blank entry is
    // shown instead.
    Spinner manufacturerSpinner = (Spinner) findViewById(R.id.manufacturer_spinner);
    Spinner deviceSpinner = (Spinner) findViewById(R.id.device_spinner);
    Object selectedItem = manufacturerSpinner.getSelectedItem();
    String selectedManufacturer = getSelectedManufacturer();

    if (selectedItem != null)
    {
      Set<String> deviceNameList = deviceFiles.getDeviceNames(selectedManufacturer);
      if (devices != null) // code from online update
      {
        for (String key : devices.keySet())
        {
          // For "ACME - TV1" the manufacturer part is "ACME" and the name is "TV1"; with more
          // separators, as in "ACME - A - B", only "A" is taken.
          String manufacturer = key.split(" - ")[0];
          // A key without a device name after the separator adds nothing here.
          if (manufacturer.equalsIgnoreCase(selectedManufacturer) && key.split(" - ").length > 1)
          {
            // Names ending in HIDDEN_SUFFIX are never added to the spinner list.
            if (key.split(" - ")[1].endsWith(AppNames.HIDDEN_SUFFIX))
            {
              deviceNameList.remove(key);
            }
            else
            {
              deviceNameList.add(key.split(" - ")[1]);
            }
          }
        }
      }

      if (deviceNameList.isEmpty())
      {
        deviceNameList.add(" ");
      }
      //set adapter
      ViewUtils.setSpinnerAdapter(this, deviceSpinner, deviceNameList);
    }
    else
    {
      Set<String> deviceNameList = new TreeSet<>();
      deviceNameList.add(" ");
      ViewUtils.setSpinnerAdapter(this, deviceSpinner, deviceNameList);
    }
    // select entry
    if (deviceSpinner.getCount() > selectorIndex)
    {
      deviceSpinner.setSelection(selectorIndex);
    }
    else
    {
      deviceSpinner.setSelection(0);
    }
  }


  public boolean saveSelectedDevice()
  {
    boolean success = true;
    // The online download is tried first, so an online entry wins over a local one of the same
    // name. When a download starts, this returns false and the activity stays open until
    // onDeviceFetched saves the device and finishes it.
    if (!downloadSelectedDeviceCodes() && createDeviceFromSelection())
    {
      deviceFiles.saveDevices(deviceStore.getDevices());
      AppSettings.getInstance(this).setDevicesChanged(true);
    }
    else
    {
      success = false;
    }
    return success;
  }

  /**
   * @return boolean indicating whether downloading from online service took place
   */
  @SuppressWarnings("unchecked")
  public boolean downloadSelectedDeviceCodes()
  {
    boolean started = false;
    String manufacturer = getSelectedManufacturer();
    Spinner deviceSpinner = (Spinner) findViewById(R.id.device_spinner);
    String deviceName = (String) deviceSpinner.getSelectedItem();
    if (devices != null)
    {
      // The key uses the mapped manufacturer name and must match the online key exactly, including
      // case. If no URL is found, or devices is null, nothing is downloaded and false is returned.
      String deviceUrl = devices.get(manufacturer + " - " + deviceName);
      if (deviceUrl == null)
      {
        return false;
      }
      else
      {
        startDownload(deviceUrl);
        started = true;
      }
    }
    return started;
  }

  /**
   * create device from local database and add it to device store.
   *
   * @return boolean stating success or failure
   */

  public boolean createDeviceFromSelection()
  {
    // Any exception, such as the local lookup failing, shows the network error snackbar and
    // returns false, so nothing is added to the store.
    boolean success;
    try
    {
      String manufacturer = getSelectedManufacturer();
      Spinner deviceSpinnerView = (Spinner) findViewById(R.id.device_spinner);
      String deviceName = (String) deviceSpinnerView.getSelectedItem();
      Device selectedDevice = deviceFiles.getDevice(manufacturer, deviceName);
      selectedDevice.roomName = roomName;
      deviceStore.addDevice(selectedDevice);
      success = true;
    }
    catch (Exception e)
    {
      ViewUtils.showSnackbar(this, getResources().getString(R.string.error_network_operation));
      success = false;
    }
    return success;
  }

  /**
   * onCreate() for AddDeviceActivity
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    applicationContext = getApplicationContext();
    setContentView(R.layout.add_device_dialog);
    setTitle(getResources().getString(R.string.add_device));
    // init filter image
    View filterView = findViewById(R.id.add_device_filter_img);
    ViewUtils.setIconFromCode(filterView, 0xFF233);

    EditText filterTextEditText = (EditText) findViewById(R.id.add_device_filter_box);

    filterText = getIntent().getStringExtra(AppNames.EXTRA_FILTER_TEXT);
    // Positions from an earlier visit restore the previous selection; when the extras are absent,
    // both default to 0.
    int manufacturerIndex = getIntent().getIntExtra(AppNames.EXTRA_MANUFACTURER_POSITION, 0);
    int deviceIndex = getIntent().getIntExtra(AppNames.EXTRA_DEVICE_POSITION, 0);

    filterTextEditText.setText(filterText);
    roomName = getIntent().getStringExtra(AppNames.EXTRA_ROOM_NAME);

    Button learnDevicesBtn = (Button) findViewById(R.id.add_device_learn_codes);
    ViewUtils.setButtonIcon(learnDevicesBtn, Icons.ICON_LEARN);
    learnDevicesBtn.setOnClickListener(v ->
                                       {
                                         Intent i = new Intent(this, LearnDeviceActivity.class);
                                         startActivity(i);
                                         // Finishing after starting the learn screen means going
                                         // back from it does not return here.
                                         finish();
                                       });

    //learning feature
    if (FeatureFlags.learningEnabled) // show feature
    {
      learnDevicesBtn.setVisibility(View.VISIBLE);
    }
    else // hide feature
    {
      learnDevicesBtn.setVisibility(View.GONE);
    }

    // online help button
    Button helpBtn = (Button) findViewById(R.id.add_device_help_btn);
    ViewUtils.setButtonIcon(helpBtn, Icons.ICON_HELP);
    ViewUtils.setLinkOnClick(helpBtn, AppNames.HELP_URL);

    // github button
    Button gitHubBtn = (Button) findViewById(R.id.add_device_github_btn);
    ViewUtils.setButtonIcon(gitHubBtn, Icons.ICON_GITHUB);
    ViewUtils.setLinkOnClick(gitHubBtn, AppNames.GITHUB_URL);

    //listener for entered text
    filterTextEditText.addTextChangedListener(new TextWatcher()
    {

      @Override
      public void afterTextChanged(Editable s)
      {
        //unused
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
        //unused
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        // set filter text
        filterText = s.toString();
        // repopulate spinner
        populateManufacturerSpinner(0);
        populateDeviceSpinner(0);
      }
    });

    // The cached online list is used so that online entries appear without a new fetch.
    Map<String, String> loadedDevices = (Map<String, String>) deviceFiles.loadObject(AppNames.DEVICE_CACHE_KEY);
    if (loadedDevices != null)
    {
      devices = loadedDevices;
    }
    // onlineupdate button
    Button onlineupdateBtn = (Button) findViewById(R.id.add_device_onlineupdate);
    ViewUtils.setButtonIcon(onlineupdateBtn, Icons.ICON_ONLINE_UPDATE);
    onlineupdateBtn.setOnClickListener(view ->
                                       {
                                         Date now = Calendar.getInstance().getTime();
                                         Date lastUpdate = (Date) deviceFiles.loadObject(AppNames.UPDATED_AT_KEY);
                                         // A fetch within 50000 ms of the last one only shows an
                                         // icon toast. For example, a fetch 30 s after the last
                                         // one is refused, while one after 60 s starts a download.
                                         if ((lastUpdate != null) && ((now.getTime() - lastUpdate.getTime()) < 50000L))
                                         {
                                           ViewUtils.showIconToast(this, "\uf252 \uf1da");
                                         }
                                         else
                                         {
                                           progressDialog = ViewUtils.createProgressDialog(this);
                                           new DeviceListDownloadTask().execute(this);
                                         }
                                       });
    // The initial population uses the positions from the intent; the manufacturer spinner comes
    // first.
    populateManufacturerSpinner(manufacturerIndex);
    populateDeviceSpinner(deviceIndex);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.actionbar_ok_only, menu);
    ViewUtils.setMenuIcons(this, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (!resultSent)
    {
      resultSent = true;
      Spinner manufacturerSpinner = (Spinner) findViewById(R.id.manufacturer_spinner);
      Spinner deviceSpinner = (Spinner) findViewById(R.id.device_spinner);

      // Filter text and positions are written into the launching intent and returned as the
      // result, so the caller can reopen this screen in the same state.
      getIntent().putExtra(AppNames.EXTRA_FILTER_TEXT, filterText);
      getIntent().putExtra(AppNames.EXTRA_MANUFACTURER_POSITION, manufacturerSpinner.getSelectedItemPosition());
      getIntent().putExtra(AppNames.EXTRA_DEVICE_POSITION, deviceSpinner.getSelectedItemPosition());
      setResult(RESULT_OK, getIntent());

      switch (item.getItemId())
      {
        case R.id.action_bar_ok:
          // False also covers a download that has started, so resultSent is cleared and the
          // activity stays open; a later confirm is then possible. Any other menu item finishes
          // with the result set above.
          if (saveSelectedDevice())
          {
            super.finish();
          }
          else
          {
            resultSent = false;
            return true;
          }
          break;
        default:
          break;
      }
      super.finish();
    }
    return true;
  }
}
