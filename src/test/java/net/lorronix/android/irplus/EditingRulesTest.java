/*
 * Checks three rules without an activity flow around them: moving a button within a list, grouping
 * buttons into rows by span, and turning a macro's code string into infrared steps. Buttons come
 * from MainScreenTest.device, and labels or view texts are flattened into strings, so one
 * assertEquals covers both order and grouping.
 */
package net.lorronix.android.irplus;

import static net.lorronix.android.irplus.MainScreenTest.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.userinterface.DeviceLayoutBuilder;
import net.lorronix.android.irplus.userinterface.IrStep;
import net.lorronix.android.irplus.util.ButtonListUtils;

@RunWith(RobolectricTestRunner.class)
public class EditingRulesTest {

    /**
     * Comma-joined labels in list order.
     */
    private static String labels(List<DButton> buttons) {
        return buttons.stream().map(b -> b.buttonLabel).collect(Collectors.joining(","));
    }

    /** Rows of buttons, "|" between rows. */
    private static String rows(ViewGroup column) {
        StringBuilder sb = new StringBuilder();
        // Each child of the column is a row, and every row is closed by '|', so an empty column
        // gives an empty string.
        for (int i = 0; i < column.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) column.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                sb.append(((TextView) row.getChildAt(j)).getText());
            }
            sb.append('|');
        }
        return sb.toString();
    }

    /** Button moves: back before the target, forward after it; the button itself or an unknown one changes nothing. */
    @Test
    public void moveButtonBothDirections() {
        List<DButton> l = device("D", "", "a", "b", "c", "d").buttons;
        DButton a = l.get(0);
        DButton c = l.get(2);
        // Arguments are list, target, moved: c sits after a, so it moves back before a, giving
        // c,a,b,d; the next call moves c forward after b, the third moves a after d.
        ButtonListUtils.moveButton(l, a, c);
        assertEquals("c,a,b,d", labels(l));
        ButtonListUtils.moveButton(l, l.get(2), c);
        assertEquals("a,b,c,d", labels(l));
        ButtonListUtils.moveButton(l, l.get(3), a);
        assertEquals("b,c,d,a", labels(l));
        // A target equal to the moved button, or a target that is not in the list, leaves the
        // order unchanged.
        ButtonListUtils.moveButton(l, c, c);
        ButtonListUtils.moveButton(l, c, new DButton());
        assertEquals("b,c,d,a", labels(l));
    }

    /** Span rows: a row closes once its spans reach the columns, widths are span / columns, row split in landscape. */
    @Test
    public void layoutRowsFollowSpans() {
        Device d = device("D", "", "a", "b", "c", "d", "e");
        int[] spans = {2, 3, 1, 4, 1};
        for (int i = 0; i < spans.length; i++) {
            d.buttons.get(i).span = spans[i];
        }
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout layout = DeviceLayoutBuilder.buildButtonLayout(activity, d, null, null, null).layout;
        // A weight of 0.75 for span 3 means 4 columns: a+b = 5 reaches 4 and closes the row, c+d =
        // 5 closes the next, and e stays alone.
        assertEquals("ab|cd|e|", rows(layout));
        ViewGroup firstRow = (ViewGroup) layout.getChildAt(0);
        assertEquals(0.75f, ((LinearLayout.LayoutParams) firstRow.getChildAt(1).getLayoutParams()).weight, 0);
        // In landscape with rowSplit 1, the first row goes to one half of the layout and the rest
        // to the other.
        activity.getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;
        d.rowSplit = 1;
        layout = DeviceLayoutBuilder.buildButtonLayout(activity, d, null, null, null).layout;
        assertEquals("ab|", rows((ViewGroup) layout.getChildAt(0)));
        assertEquals("cd|e|", rows((ViewGroup) layout.getChildAt(1)));
    }

    /** Macro steps as MacroActivity writes them ("[device];label;", "{ms};") send the named buttons and pauses. */
    @Test
    public void macroStepsResolveDevicesAndPauses() {
        Device lamp = device("Lamp", "", "On");
        lamp.buttons.get(0).infraredCode = "36000 100 200";
        DeviceStore.getInstance().setDevices(Arrays.asList(device("TV", "", "Power"), lamp));
        DButton macro = new DButton();
        macro.isMacro = true;
        // A bracketed name switches the target device, a plain label picks one of its buttons, and
        // braces give a pause in ms.
        macro.infraredCode = "[TV];Power;{250};Unknown;[Lamp];On;";
        List<IrStep> steps = IrSender.toSteps(new Device(), macro);
        // TV's Power uses 38000, the pause is 250, and Lamp's On uses 36000, the first number of
        // its code; Unknown matches no TV button and adds nothing, hence three steps.
        assertEquals("38000 250 36000", steps.get(0).frequency + " " + steps.get(1).delay + " " + steps.get(2).frequency);
        assertEquals(3, steps.size());
        macro.infraredCode = "[Gone];Power;";
        // An unknown device name throws instead of being skipped.
        assertThrows(IllegalArgumentException.class, () -> IrSender.toSteps(new Device(), macro));
    }
}
