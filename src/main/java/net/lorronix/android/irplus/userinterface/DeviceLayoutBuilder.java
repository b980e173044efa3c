/*
 * Turns a device's button list into a view tree of weighted button rows and returns that tree,
 * with a map from each button entry to its created button view, in a ButtonLayoutResult. Buttons
 * are placed in order, and a new row starts once the spans in the current row reach the device's
 * column count. Each button view gets colours, label, optional image, scaled text and padding, the
 * entry as a tag, and the caller's listeners. When the screen is in landscape and the split
 * setting is on, the rows go into a left and a right column; otherwise they are stacked
 * vertically.
 */
package net.lorronix.android.irplus.userinterface;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.SystemHelper;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.oceco.R;

public class DeviceLayoutBuilder {

    /**
     * Builds the button layout of a device and attaches the given listeners to each button.
     */
    public static ButtonLayoutResult buildButtonLayout(Activity activity, Device device, SystemHelper viewHelper, View.OnTouchListener touchListener,
            View.OnClickListener clickListener) {
        ButtonLayoutResult result = new ButtonLayoutResult();
        int orientation = activity.getResources().getConfiguration().orientation;
        // The split setting defaults to true when it has no stored value.
        boolean splitLandscape = (Boolean) AppSettings.getInstance(activity).get("SPLIT_LANDSCAPE_LAYOUT", true);
        // parent Layout
        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        // linear layout for a row
        LinearLayout rowLinearLayout = new LinearLayout(activity);
        rowLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rowLinearLayout.setBaselineAligned(false);
        rowLinearLayout.setWeightSum(1);
        List<LinearLayout> rowLayouts = new ArrayList<LinearLayout>();
        // With no device the result holds only the empty vertical parent layout.
        if (device == null) {
            result.layout = layout;
        } else {
            int currentsum = 0;
            for (DButton b : device.buttons) {
                // finish current row and create new row if maximum span reached
                if (currentsum >= device.columns) {
                    rowLayouts.add(rowLinearLayout);
                    rowLinearLayout = new LinearLayout(activity);
                    rowLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    rowLinearLayout.setBaselineAligned(false);
                    rowLinearLayout.setWeightSum(1);
                    currentsum = 0;
                }
                AppCompatButton btn = new AppCompatButton(activity);
                ViewUtils.setButtonTint(btn, b.backgroundColor);
                // INVISIBLE keeps the button's space in the row, so a fully transparent button
                // acts as a gap.
                if (b.backgroundColor == Color.TRANSPARENT && b.labelColor == Color.TRANSPARENT) {
                    btn.setVisibility(View.INVISIBLE);
                }
                // The width is 0 and comes from the weight against the row's weight sum of 1. Span
                // 2 of 4 columns gives 0.5, half the row.
                float weight = (float) b.span / (float) device.columns;
                LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, weight);
                btn.setLayoutParams(lp);
                btn.setAllCaps(false);
                btn.setContentDescription(ButtonLabels.toContentDescription(b.buttonLabel));
                // set image button
                if (b.bitmap != null) {
                    ViewUtils.setButtonImage(activity, btn, b.bitmap, b.bitmapHeight);
                }

                ViewUtils.setTextWithIcon(activity, b.buttonLabel, btn);

                btn.setTextColor(b.labelColor);
                // A scaled size of 0 hides the label through a tiny size and transparent text
                // instead of removing it.
                float size = b.labelSize * device.scaleRatio;
                if (size == 0) {
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 0.0001f);
                    btn.setTextColor(Color.TRANSPARENT);
                } else {
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                }
                // apply the custom padding of the button
                if (b.padding != null) {
                    // The array is read as left, top, right, bottom.
                    btn.setPadding(b.padding[0], b.padding[1], b.padding[2], b.padding[3]);
                }
                // scale padding and reset min height
                if (device.scaleRatio < 1) {
                    btn.setPadding((int) (btn.getPaddingLeft() * device.scaleRatio), (int) (btn.getPaddingTop() * device.scaleRatio),
                            (int) (btn.getPaddingRight() * device.scaleRatio), (int) (btn.getPaddingBottom() * device.scaleRatio));
                    btn.setMinHeight(0);
                    btn.setMinimumHeight(0);
                }
                // Listeners can read the DButton entry back from the view through this tag.
                btn.setTag(R.id.DBUTTON_TRANSFER, b);
                if (touchListener != null) {
                    btn.setOnTouchListener(touchListener);
                }
                if (clickListener != null) {
                    btn.setOnClickListener(clickListener);
                }
                // The span is added after the view, so the next iteration decides whether this row
                // is full.
                rowLinearLayout.addView(btn);
                currentsum += b.span;
                result.buttonViews.put(b, btn);
            }
            // The last row is added after the loop. A device with no buttons still yields one
            // empty row.
            rowLayouts.add(rowLinearLayout);

            // split the layout space
            if (Configuration.ORIENTATION_LANDSCAPE == orientation && splitLandscape) {
                layout.setOrientation(LinearLayout.HORIZONTAL);
                // One LayoutParams object with weight 1 is shared by both side columns.
                LayoutParams leftRightLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
                // linear left layout
                LinearLayout leftLayout = new LinearLayout(activity);
                leftLayout.setLayoutParams(leftRightLayoutParams);
                leftLayout.setOrientation(LinearLayout.VERTICAL);
                leftLayout.setWeightSum(1.0f);
                // linear right layout
                LinearLayout rightLayout = new LinearLayout(activity);
                rightLayout.setLayoutParams(leftRightLayoutParams);
                rightLayout.setOrientation(LinearLayout.VERTICAL);
                rightLayout.setWeightSum(2.0f);
                // split rows in the middle (50:50)
                int rowSplit = rowLayouts.size() / 2;
                // use the configured split position if set
                if (device.rowSplit != -1 && device.rowSplit != 0) {
                    rowSplit = device.rowSplit;
                }
                // prevent IndexOutOfBoundsException
                if (rowSplit > rowLayouts.size()) {
                    rowSplit = rowLayouts.size();
                }
                for (int i = 0; i < rowSplit; i++) {
                    leftLayout.addView(rowLayouts.get(i));
                }
                for (int i = rowSplit; i < rowLayouts.size(); i++) {
                    rightLayout.addView(rowLayouts.get(i));
                }

                layout.addView(leftLayout);
                layout.addView(rightLayout);
            } else {
                for (LinearLayout ll : rowLayouts) {
                    layout.addView(ll);
                }
            }
            result.layout = layout;
        }
        return result;
    }
}
