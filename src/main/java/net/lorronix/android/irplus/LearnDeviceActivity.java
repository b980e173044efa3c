/*
 * Builds a new device by capturing infrared codes one button at a time. The user adds labelled
 * buttons through a text dialog, and each one appears in a four-column grid. Tapping a button
 * starts a capture on the inherited emitter, which calls back with either raw bytes or pulse
 * timings; these are stored as that button's code string and the grid is redrawn. Only one capture
 * is tracked at a time: learnMode and selectedButton say which button receives the next code. OK
 * stops any capture, saves the buttons as a device in the store and on disk, and closes the
 * screen.
 */
package net.lorronix.android.irplus;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lorronix.android.irplus.constants.AppNames;
import net.lorronix.android.irplus.dialog.ResultListener;
import net.lorronix.android.irplus.dialog.TextInputDialog;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.IrEncoder;
import net.lorronix.android.irplus.infrared.LgIrService;
import net.lorronix.android.irplus.infrared.WinLircLearner;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.irplus.userinterface.Icons;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

public class LearnDeviceActivity extends BaseActivity implements ResultListener {

    /**
     * True from onLearnStart until a code arrives or the capture is stopped. It decides whether a
     * grid tap starts a capture or cancels one.
     */
    private boolean learnMode = false;
    private List<DButton> buttons;
    /**
     * The button the next learned code is written to. startLearning sets it, and both emitter
     * callbacks read it.
     */
    private DButton selectedButton;
    private Vibrator vibrator;

    /**
     * Chooses the stored code format from the runtime type of the inherited emitter. Any other
     * emitter type yields null, and saveDevice stores that as is.
     */
    private IRCodeFormat resolveCodeFormat()
    {
        return emitter instanceof WinLircLearner ? IRCodeFormat.WINLIRC_RAW
                : emitter instanceof LgIrService ? IRCodeFormat.UEI_LG_LEARNED : null;
    }

    private void saveDevice() {
        EditText devnameTx = (EditText) findViewById(R.id.learn_dev_dev_name);
        String devname = devnameTx.getText().toString();
        // An empty name field still saves, under the fixed name LEARNED.
        if (devname.isEmpty()) {
            devname = "LEARNED";
        }
        Device device = new Device();
        device.deviceName = devname;
        // Four columns matches the four buttons per row that refreshButtonGrid lays out.
        device.columns = 4;
        device.buttons = buttons;
        device.format = resolveCodeFormat();
        deviceStore.addDevice(device);
        // The whole device list is written out, not only the new device. The changed flag is set
        // in the app settings afterwards.
        deviceFiles.saveDevices(deviceStore.getDevices());
        AppSettings.getInstance(this).setDevicesChanged(true);
    }

    private void stopLearning() {
        emitter.onLearnStop(this);
        learnMode = false;
    }

    private void startLearning(DButton button, View viewBtn) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_alpha);
        ((AppCompatButton) viewBtn).setText(button.buttonLabel + " " + "\uf1eb");
        viewBtn.startAnimation(animation);
        this.selectedButton = button;
        // selectedButton is set before the capture starts, so a callback always has a button to
        // write to.
        emitter.onLearnStart(this);
        learnMode = true;
    }

    /**
     * Cancels a capture from the grid: it stops the blink, restores the label with its marker and
     * stops the emitter.
     */
    private void restoreButton(DButton b, View v) {
        v.clearAnimation();
        ((AppCompatButton) v).setText(b.buttonLabel + " \uf0A6");
        stopLearning();
    }

    private void refreshButtonGrid() {
        final LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.learn_dev_scroll_layout);
        // The grid is rebuilt from scratch from the buttons list, so colours and markers follow
        // whether each button holds a code.
        scrollLayout.removeAllViews();
        LinearLayout currentRow = new LinearLayout(this);
        currentRow.setGravity(Gravity.CENTER_HORIZONTAL);
        currentRow.setWeightSum(1f);
        if (!buttons.isEmpty()) {
            int i = 0;
            for (final DButton b : buttons) {
                AppCompatButton button = new AppCompatButton(this);
                button.setTypeface(viewHelper.getTypeface(R.font.fontawesome));
                // A width of 0 with weight 0.25, against the row's weight sum of 1, gives each
                // button a quarter of the row.
                button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.25f));
                // Buttons without a code get one tint and marker, and learned ones get another.
                if (b.infraredCode.isEmpty()) {
                    ViewUtils.setButtonTint(button, 0xffc84334);
                    button.setTextColor(Color.WHITE);
                    button.setText(b.buttonLabel + " \uf0A6");
                }
                else {
                    ViewUtils.setButtonTint(button, 0xff1e7854);
                    button.setTextColor(Color.WHITE);
                    button.setText(b.buttonLabel + " \uf00C");
                }
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // One listener per button toggles: a tap starts capturing into this
                        // button, and any tap during a capture cancels it.
                        if (!learnMode) {
                            startLearning(b, v);
                        } else {
                            restoreButton(b, v);
                        }
                    }
                });
                // i counts the buttons in the current row. With six buttons, the fifth finds i at
                // 4, so the full row is attached, tagged and replaced by a fresh row holding the
                // fifth. The sixth then joins that row and i ends at 2.
                if (i < 4) {
                    currentRow.addView(button);
                    i++;
                }
                else {
                    scrollLayout.addView(currentRow);
                    // A non-null tag marks a row as already attached to the layout.
                    currentRow.setTag(scrollLayout);
                    currentRow = new LinearLayout(this);
                    currentRow.setGravity(Gravity.CENTER_HORIZONTAL);
                    currentRow.setWeightSum(1f);
                    currentRow.addView(button);
                    i = 1;
                }
            }
            // The last row is attached here only if the loop has not attached it. With six
            // buttons, that is the row holding the fifth and sixth.
            if (currentRow.getTag() == null) {
                scrollLayout.addView(currentRow);
            }
        }
    }

    private void onCodeLearned() {
        // A 200 ms vibration confirms the capture when the device has a vibrator.
        if (getVibrator().hasVibrator()) {
            getVibrator().vibrate(200);
        }
        // runOnUiThread makes the grid rebuild run on the UI thread, whichever thread delivered
        // the emitter callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The capture is over, so the next tap starts a new one.
                learnMode = false;
                refreshButtonGrid();
            }
        });
    }

    /**
     * Looks up the vibrator service once from the application context and caches it in the field.
     */
    private Vibrator getVibrator() {
        if (this.vibrator == null) {
            this.vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return this.vibrator;
    }

    /**
     * EMITTER CALLBACKS
     */
    public void onLearnedBytes(int irCarrierFrequencyHz, byte[] command) {
        // Stored as the frequency, a colon and the bracketed list from Arrays.toString, for
        // example 38000:[1, 2, 3].
        this.selectedButton.infraredCode = irCarrierFrequencyHz + ":" + Arrays.toString(command);
        onCodeLearned();
    }

    /**
     * EMITTER CALLBACKS
     */
    public void onLearnedTimings(int irCarrierFrequencyHz, int[] timings) {

        // The timings are converted to WinLIRC data and the bracketed list is flattened to
        // space-separated numbers: {1, 2, 3} prints as [1, 2, 3] and is stored as 1 2 3.
        int[] learnedWinLircData = IrEncoder.toWinLircData(irCarrierFrequencyHz, timings);
        selectedButton.infraredCode = Arrays.toString(learnedWinLircData)
                .replace("[", "").replace("]", "").replace(",", "").trim();

        onCodeLearned();
    }

    /**
     * Dialog callbacks
     */
    @Override
    public void onDialogResult(Object result, Object tag) {
        // The dialog result is taken to be the typed label, and an empty label adds nothing.
        String label = (String) result;
        if (!label.isEmpty()) {
            DButton b = new DButton();
            b.buttonLabel = label;
            // An empty code marks the button as not yet learned, so the grid shows it with the
            // unlearned tint.
            b.infraredCode = "";
            b.backgroundColor = 0xff444444;
            b.labelColor = Color.WHITE;
            b.labelSize = 12;
            this.buttons.add(b);
            refreshButtonGrid();
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn_device_activity);
        // The list must exist before the grid or a dialog result touches it.
        buttons = new ArrayList<>();

        final TextView imageViewPhone = (TextView) findViewById(R.id.learn_img_phone);
        final TextView imageViewInfrared = (TextView) findViewById(R.id.learn_img_remote);
        final ImageButton imageViewAddBtn = (ImageButton) findViewById(R.id.learn_dev_new_button);
        TextView imageViewTime = (TextView) findViewById(R.id.learn_img_time);

        ViewUtils.setIconFromCode(imageViewPhone, Icons.PHONE);
        ViewUtils.setIconFromCode(imageViewInfrared, Icons.REMOTE);
        ViewUtils.setIconFromCode(imageViewAddBtn, Icons.ADD);
        ViewUtils.setIconFromCode(imageViewTime, Icons.CLOCK);

        imageViewAddBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tag passed is this class's name, but onDialogResult here does not look at
                // the tag.
                new TextInputDialog(LearnDeviceActivity.this, LearnDeviceActivity.class.getName(),
                    getResources().getString(R.string.add_device_learn),
                    getResources().getString(R.string.edit_label_hint));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_ok_help, menu);
        ViewUtils.setMenuIcons(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // RESULT_OK is set for every menu item, including those that leave without saving.
        setResult(RESULT_OK, getIntent());
        switch (item.getItemId()) {
            case R.id.action_bar_ok:
                //save
                stopLearning();
                saveDevice();
                super.finish();
                break;
            case R.id.action_bar_help:
                // Help opens the learning help page and keeps this screen open.
                ViewUtils.openUrl(this, AppNames.HELP_LEARN_DEVICE);
                break;
            default:
                // Any other item closes the screen without saving.
                super.finish();
                break;
        }
        return true;
    }

}
