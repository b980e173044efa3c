package net.lorronix.android.irplus.userinterface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;

import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.userinterface.icons.IconDrawable;
import net.lorronix.android.oceco.R;

/**
 * Static helpers for views, fonts, toasts and snackbars. Icon glyphs are kept in labels shifted up
 * by 0xf0000 into the supplementary private use planes. They are shifted back to their font code
 * point only for display.
 */
public class ViewUtils {

    /**
     * Converts pixels to dp based units.
     * 
     * @return value in dp units
     */
    public static float pxToDp(float pixels) {
        // Get the screen's density scale
        final float scale = Resources.getSystem().getDisplayMetrics().densityDpi / 160f;
        // Convert the pixels to dps, based on density scale
        return pixels / scale;
    }

    /**
     * Determines the text size based on the label length.
     * 
     * @param labeltext
     *            label text
     * @return the text size
     */
    public static float labelTextSize(String labeltext) {
        // Length counts UTF-16 chars, so one supplementary icon counts as 2. Empty or null gives
        // 12, 1–2 chars give 25, 3–6 give 18, and 7 or more fall back to 12.
        float size = 12f;
        if (labeltext == null || labeltext.length() == 0) {
            size = 12f;
        } else if (labeltext.length() == 1 || labeltext.length() == 2) {
            size = 25f;
        } else if (labeltext.length() > 2 && labeltext.length() < 7) {
            size = 18f;
        }
        return size;
    }

    /**
     * helper method to create progress dialog
     * 
     * @param context
     *            Android context
     * @return progress dialog without title
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        try {
            // If the window token is no longer valid, the failure to show is swallowed and the
            // dialog is still set up and returned.
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        // The window only exists once show() has run, so these calls follow it.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.progress_dlg_notext);
        return progressDialog;
    }

    /**
     * create bitmap with a given label text
     * 
     * @param context
     *            Android context
     * @param width
     *            width in px
     * @param height
     *            height in px
     * @param label
     *            label text to draw
     * @param opacity
     *            background opacity level
     * @param backgroundColor
     *            background color
     * @param textColor
     *            text color
     * @return the generated bitmap
     */
    public static Bitmap createTextBitmap(Context context, int width, int height, String label, int opacity, int backgroundColor, int textColor) {
        // ARGB_4444 keeps 4 bits per channel, so colours and alpha are coarsened.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(chooseTypeface(context, label));
        paint.setStyle(Paint.Style.FILL);
        // Integer division. A height of 240 px gives a text size of 80.
        paint.setTextSize(height / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        // Opacity (0–255) replaces the background colour's own alpha.
        paint.setColor(Color.argb(opacity, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
        // The fill is inset by 5 px on every side.
        canvas.drawRect(5, 5, width - 5, height - 5, paint);
        paint.setColor(textColor);
        float xPos = (canvas.getWidth() / 2);
        // Moves the baseline down by half of ascent plus descent. Ascent is negative, so this
        // centres the glyphs vertically.
        float yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
        // The label is shifted back from the supplementary range so the chosen icon font can draw
        // it.
        canvas.drawText(ViewUtils.decodeSupplementaryIcons(label), xPos, yPos, paint);
        return bitmap;
    }

    /**
     * create label bitmap with default size
     * 
     * @param context
     *            Android context
     * @param label
     *            label text
     * @param opacity
     *            background opacity level
     * @param backgroundColor
     *            background color
     * @param textColor
     *            text color
     * @return the generated bitmap
     */
    public static Bitmap createLabelBitmap(Context context, String label, int opacity, int backgroundColor, int textColor) {
        // The default size is 120 x 80 dp, converted with the system density.
        return createTextBitmap(context, dpToPx(120), dpToPx(80), label, opacity, backgroundColor, textColor);
    }

    /**
     * shortcut method to find a checkbox
     * 
     * @param activity
     *            instance of the current activity
     * @param resId
     *            view id
     * @return checkbox view
     */
    public static CheckBox findCheckBox(Activity activity, int resId) {
        return (CheckBox) activity.findViewById(resId);
    }

    /**
     * shifts a code point into the supplementary private use plane
     * 
     * @param iconfontpage
     *            code point to shift
     * @return string of codepoint
     */
    public static String toIconString(int iconfontpage) {
        // For example, 0xf001 becomes 0xff001, which is encoded as a surrogate pair of two chars.
        int codeinfonts = 0xf0000 + iconfontpage;
        return new String(Character.toChars(codeinfonts));
    }

    /**
     * special method to get all views recursively
     * 
     * @param view
     *            view to get the childs
     * @return arrayList of views
     */
    public static ArrayList<View> getAllViews(View view) {
        // A non-group view is returned as a single-element list.
        if (!(view instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(view);
            return viewArrayList;
        }
        // A group is listed once, before its children.
        ArrayList<View> result = new ArrayList<View>();
        result.add(view);
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            result.addAll(ViewUtils.getAllViews(child));
        }
        return result;
    }

    /**
     * apply the theme's status bar color to the given activity
     * 
     * @param activity
     *            instance of the current activity
     */
    public static void applyStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // set status bar colour properly on lollipop
            Window window = activity.getWindow();
            // Drawing the system bar backgrounds and clearing translucency are both needed for
            // setStatusBarColor to take effect. It only exists from Lollipop on.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(AppThemeHolder.getInstance().getTheme().statusBarColor);
        }
    }

    /**
     * converts Base64 String to an image and set it as button icon
     * 
     * 
     * @param activity
     *            instance of the current activity
     * @param button
     *            to apply the base 64 string
     * @param base64string
     *            the encoded image
     * @param heightDp
     *            height of image in dp
     */

    public static void setButtonImage(Activity activity, Button button, String base64string, int heightDp) {
        byte[] decodedByte = Base64.decode(base64string, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        float aspectRatio = (float) width / height;
        int scaledHeight = ViewUtils.dpToPx(heightDp);
        // Keeps the aspect ratio. A 200 x 100 bitmap with heightDp 40 at density 2 becomes 160 x
        // 80 px.
        int scaledWidth = (int) (aspectRatio * scaledHeight);
        Resources res = activity.getResources();
        Bitmap resized = Bitmap.createScaledBitmap(bmp, scaledWidth, scaledHeight, true);
        // The image goes in the top slot, above the label text.
        button.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(res, resized), null, null);
    }

    /**
     * shortcut for snackbar
     * 
     * @param activity
     *            instance of the current activity
     * @param msg
     *            message to show
     */
    public static void showSnackbar(Activity activity, String msg) {
        showSnackbarWithDuration(activity, msg, Snackbar.LENGTH_SHORT);
    }

    /**
     * show snackbar for a period of time
     * 
     * @param activity
     *            instance of the current activity
     * @param msg
     *            message to show
     * @param duration
     *            time length of the displayed snackbar
     */
    public static void showSnackbarWithDuration(Activity activity, String msg, int duration) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), msg, duration);
        snackbar.show();
    }

    /**
     * show snackbar on the given view
     * 
     * @param view
     *            view to attach the snackbar to
     * @param msg
     *            message to show
     */
    public static void showSnackbarOnView(View view, String msg) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * sets menu icons for action menu items
     * 
     * @param context
     *            Android context
     * @param menu
     *            action bar items to handle
     */
    public static void setMenuIcons(Context context, Menu menu) {
        int iconcolor = AppThemeHolder.getInstance().getTheme().iconColor;
        Typeface typeface = ResourcesCompat.getFont(context, R.font.materialdesignicons);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            // set icon per case
            int code = 0;
            // Each recognised action id maps to a code in the shifted range. toBasicIcon moves it
            // back by 0xf0000 to the font's code point.
            if (menu.getItem(i).getItemId() == R.id.action_bar_help) {
                code = 0xff625;
            }
            if (menu.getItem(i).getItemId() == R.id.action_bar_ok) {
                code = 0xff5e1;
            }
            if (menu.getItem(i).getItemId() == R.id.action_bar_edit) {
                code = Icons.EDIT;
            }
            if (menu.getItem(i).getItemId() == R.id.action_bar_dev) {
                code = 0xff22e;
            }
            if (menu.getItem(i).getItemId() == R.id.action_bar_add) {
                code = 0xff419;
            }
            // Other items keep their own icon.
            if (code == 0) {
                continue;
            }
            IconDrawable icon = new IconDrawable(context, ViewUtils.toBasicIcon(code), typeface);
            icon.color(iconcolor);
            icon.sizeDp(24);
            mi.setIcon(icon);
        }
    }
    
    /**
     * set spinner adapter
     * 
     * @param context
     *            Android context
     * @param spinner
     *            view
     * @param collection
     *            iterator collection
     */
    public static void setIconSpinnerAdapter(Context context, Spinner spinner, Collection<String> collection) {
        String[] data = collection.toArray(new String[collection.size()]);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, data) {
            // Both the dropdown rows and the selected view go through setTextWithIcon. A recycled
            // view would otherwise keep the typeface of the item it showed before.
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                setTextWithIcon(context, v.getText().toString(), v);
                return v;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                setTextWithIcon(context, v.getText().toString(), v);
                return v;
            }
        };
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
    }

    /**
     * method to open any url
     */
    public static void openUrl(Context context, String url) {
        // Any failure to start the view intent, including no app that can handle it, ends in an
        // error toast instead of an exception.
        try {
            // open the url by intent
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        } catch (Exception e) {
            // no web browser
            ViewUtils.showToast(context, context.getResources().getString(R.string.error_no_browser));
        }
    }

    /**
     * shortcut to set text with icon
     * 
     * @param c
     *            instance of the current activity
     * @param text
     *            text to show
     * @param textView
     *            textview to use
     */
    public static void setTextWithIcon(Context c, String text, TextView textView) {
        setTextWithIconStyle(c, text, textView, Typeface.NORMAL);
    }

    /**
     * shortcut to set text with icon and font style support. Use it on textview and mixed icon-text views.
     * 
     * @param c
     *            instance of the current activity
     * @param text
     *            text to to show
     * @param textView
     *            textview to use
     * @param style
     *            typeface style
     */
    public static void setTextWithIconStyle(Context c, String text, TextView textView, int style) {
        textView.setTypeface(chooseTypeface(c, text), style);
        // Supplementary icons are shifted back before display. Any other text, including BMP
        // icons, is shown as given.
        if (containsSupplementaryIcon(text)) {
            textView.setText(ViewUtils.decodeSupplementaryIcons(text));
        } else {
            textView.setText(text);
        }
    }

    /**
     * method to set the tint of the given button. uses a plain {@link ColorStateList} on lollipop or newer or a pressed/enabled state list on older android versions
     * 
     * @param button
     *            view to set the tint
     * @param color
     *            color to apply
     */
    public static void setButtonTint(AppCompatButton button, int color) {
        // Before Lollipop, pressed shows the colour at alpha 128 and enabled shows it at full.
        // Order matters because the first matching state set wins, so pressed must come before
        // enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int[][] states = new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_enabled }, };
            int[] colors = new int[] { ColorUtils.setAlphaComponent(color, 128), color, };
            ViewCompat.setBackgroundTintList(button, new ColorStateList(states, colors));
        } else {
            ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(color));
        }
    }

    /**
     * set button icon
     * 
     * @param view
     *            view to set the button icon
     * @param code
     *            iconpage code
     */
    public static void setButtonIcon(View view, int code) {
        // set button icon
        int iconcolor = AppThemeHolder.getInstance().getTheme().iconColor;
        // Views that are not a Button are left unchanged.
        if (view instanceof Button) {
            Button btn = (Button) view;
            IconDrawable icon = new IconDrawable(view.getContext(), ViewUtils.toBasicIcon(code), ResourcesCompat.getFont(view.getContext(), R.font.materialdesignicons));
            icon.sizeDp(24);
            icon.color(iconcolor);
            // The icon is placed to the left of the text, with a 5 dp gap.
            btn.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            btn.setCompoundDrawablePadding(dpToPx(5));
        }
    }

    /**
     * set a rounded backgound with the {@link GradientDrawable GradientDrawable}.
     * 
     * @param view
     *            view to set the background
     * @param color
     *            background color
     * @param radius
     *            corner radius
     */
    public static void setRoundedBackground(View view, int color, int radius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadius(radius);
        // The 1 px stroke uses the fill colour, so the edge blends in.
        gd.setStroke(1, color);
        // setBackground only exists from API 16 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            view.setBackgroundDrawable(gd);
        else
            view.setBackground(gd);
    }

    /**
     * helper method to set a font icon
     * 
     * @param button
     *            view to set the icon
     * @param decodedstring
     *            icon string
     */
    public static void setIconView(View button, String decodedstring) {
        Typeface typeface = ResourcesCompat.getFont(button.getContext(), R.font.materialdesignicons);
        int iconcolor = AppThemeHolder.getInstance().getTheme().iconColor;
        // A Button is a TextView and takes this branch. An ImageButton is not a TextView and only
        // takes the next one.
        if (button instanceof TextView) {
            TextView tv = (TextView) button;
            tv.setText(decodedstring);
            tv.setTextColor(iconcolor);
            tv.setTextSize(24);
            tv.setTypeface(typeface);
        }
        if (button instanceof ImageButton) {
            IconDrawable icon = new IconDrawable(button.getContext(), decodedstring, typeface);
            icon.sizeDp(24).color(iconcolor);
            ((ImageButton) button).setImageDrawable(icon);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void setDragEnabled(final View view, boolean enabled) {
        // start dragging on touch down
        if (enabled == false) {
            // With enabled false, a drag starts at touch down. Returning true consumes
            // ACTION_DOWN, so clicks on the view do not fire. With enabled true, the drag starts
            // on a long click instead. The view itself is passed as local state so drop targets
            // can get it from the drag event.
            view.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                    v.startDrag(ClipData.newPlainText("", ""), shadowBuilder, v, 0);
                    return true;
                }
                return false;
            });
        }
        // start dragging on long click
        if (enabled == true) {
            view.setOnLongClickListener((v) -> {
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                v.startDrag(ClipData.newPlainText("", ""), shadowBuilder, v, 0);
                return true;
            });
        }
    }

    /**
     * Tests if the point is inside the drawing rect of the view
     * 
     * @param view
     *            view to check point
     * @param x
     *            x position on screen
     * @param y
     *            y position on screen
     */
    public static boolean isPointInView(View view, float x, float y) {
        // The drawing rect is in the view's own coordinates. Offsetting it by the on-screen
        // location makes it comparable with screen x and y, which are truncated to int.
        Rect r = new Rect();
        int[] location = new int[2];
        view.getDrawingRect(r);
        view.getLocationOnScreen(location);
        r.offset(location[0], location[1]);
        return r.contains((int) x, (int) y);
    }

    /**
     * shortcut method to find a seekbar
     * 
     * @param activity
     *            instance of the current activity
     * @param resId
     *            view id
     * @return seekbar view
     */
    public static SeekBar findSeekBar(Activity activity, int resId) {
        return (SeekBar) activity.findViewById(resId);
    }

    /**
     * method to decode font codepoint for toggle buttons and spinners
     * 
     * @param code
     *            font code in plain hex
     * @return string of codepoint
     */
    public static String toBasicIcon(int code) {
        // Inverse of toIconString. For example, 0xff625 becomes 0xf625.
        int codeinfonts = code - 0xf0000;
        return new String(Character.toChars(codeinfonts));
    }

    /**
     * method to shift the BMP icon code points of a string into the supplementary private use plane
     * 
     * @param label
     *            buttonLabel of a button object
     * @return string with shifted codepoints
     */
    public static String decodeBmpIcons(String label) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        final int len = label.length();
        // Walks by code point so existing surrogate pairs are copied whole and never split.
        while (count < len) {
            final int c = label.codePointAt(count);
            // 0xf001–0xf7fe maps to 0xff001–0xff7fe, the same range containsSupplementaryIcon
            // tests for.
            if (c >= 0xf001 && c <= 0xf7fe) {
                sb.append(toIconString(c));
            } else {
                sb.append(Character.toChars(c));
            }
            // increment the counter
            count += Character.charCount(c);
        }
        return sb.toString();
    }

    /**
     * method to test if string contains icons.
     * 
     * @param text
     *            test string
     */
    static boolean containsBmpIcon(String text) {
        // test if text is not null or empty
        if (text == null || text.isEmpty()) {
            return false;
        } else {
            // test each char of the string for bmp icons
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                // only check if the character is not part of a surrogate pair
                if (!Character.isHighSurrogate(chars[i]) && !Character.isLowSurrogate(chars[i])) {
                    int point = Character.codePointAt(chars, i);
                    if (point >= 0xf000 && point <= 0xF2B2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * method to shift the supplementary icon code points of a string back to the basic plane
     * 
     * @param codestring
     *            buttonLabel of a button object
     * @return string with shifted codepoints
     */
    public static String decodeSupplementaryIcons(String codestring) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        final int len = codestring.length();
        while (count < len) {
            final int c = codestring.codePointAt(count);
            // Every code point from 0xff000 up is shifted down by 0xf0000.
            if (c >= 0xff000) {
                sb.append(toBasicIcon(c));
            } else {
                sb.append(Character.toChars(c));
            }
            // increment the counter
            count += Character.charCount(c);
        }
        return sb.toString();
    }

    /**
     * method to test if string contains icons.
     * 
     * @param text
     *            test string to see if contains icon
     */
    public static boolean containsSupplementaryIcon(String text) {
        // test if text is not null or empty
        if (text == null || text.isEmpty()) {
            return false;
        } else {
            char[] chars = text.toCharArray();
            // check only on high surrogate part (for supplementary icons)
            for (int i = 0; i < chars.length; ++i) {
                // Only a high surrogate starts a pair, so the pair is read from it and the next
                // char.
                if (Character.isHighSurrogate(chars[i])) {
                    int point = Character.toCodePoint(chars[i], chars[i + 1]);
                    if (point >= 0xff001 && point <= 0xff7fe) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * show a snackbar using the icon font
     * 
     * @param activity
     *            instance of the current activity
     * @param msg
     *            message with icon to show
     */
    public static void showIconSnackbar(Activity activity, String msg) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        // The message is drawn in the fontawesome font, not the materialdesignicons font used for
        // the shifted icons.
        textView.setTypeface(ResourcesCompat.getFont(activity, R.font.fontawesome));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        snackbar.show();
    }

    /**
     * set spinner adapter
     * 
     * @param c
     *            instance of the current activity
     * @param spinner
     *            view
     * @param collection
     *            iterator collection
     */
    public static void setSpinnerAdapter(Context c, Spinner spinner, Collection<String> collection) {
        String[] d = collection.toArray(new String[collection.size()]);
        ArrayAdapter<String> da = new ArrayAdapter<String>(c, R.layout.simple_spinner_dropdown_item_aosp, d);
        da.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_aosp);
        spinner.setAdapter(da);
    }

    /**
     * workaround to get font icons working in toast messages
     * 
     * @param context
     *            Android context
     * @param text
     *            text to show
     */
    public static void showIconToast(Context context, String text) {
        try {
            // create toast instance with icon and font
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            // Any failure while customising the message view is swallowed, and the toast is then
            // not shown.
            TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(ResourcesCompat.getFont(context, R.font.fontawesome));
            toast.show();
        } catch (Exception e) {
            // ignore toast exception
        }
    }

    /**
     * shortcut method to find views
     * 
     * @param view
     *            parent view
     * @param resId
     *            view id
     * @return view
     */
    public static <T extends View> T findViewOf(View view, int resId) {
        // Unchecked cast. A wrong type argument fails only where the result is used.
        return (T) view.findViewById(resId);
    }

    /**
     * shortcut method to find views
     * 
     * @param activity
     *            instance of the current activity
     * @param resId
     *            view id
     * @return view
     */
    public static <T extends View> T findActivityView(Activity activity, int resId) {
        return (T) activity.findViewById(resId);
    }

    /**
     * shortcut method to find a edittext
     * 
     * @param activity
     *            instance of the current activity
     * @param resId
     *            view id
     * @return edittext view
     */
    public static EditText findEditText(Activity activity, int resId) {
        return (EditText) activity.findViewById(resId);
    }

    /**
     * method to toggle visibilities
     * 
     * @param view
     *            view to set to visibilities to visible or gone
     */
    public static void toggleVisibility(final View view) {
        // INVISIBLE is left unchanged; only GONE and VISIBLE swap.
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        } else if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * method to set icon to a textview from font codepoint
     * 
     * @param view
     *            instance of the current {@link View}
     * @param iconfontpage
     *            hex code of icon fonts page
     */
    public static void setIconFromCode(View view, int iconfontpage) {
        setIconView(view, ViewUtils.toBasicIcon(iconfontpage));
    }

    /**
     * simple set onclick to open a link
     */
    public static void setLinkOnClick(final View target, final String uri) {
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(target.getContext(), uri);
            }
        });
    }

    /**
     * method to transform dp to pixels
     * 
     * @param dp
     *            density independent pixels
     * @return pixels
     */
    public static int dpToPx(int dp) {
        // get the screen's density scale
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // convert the dp to pixels, based on density scale
        return (int) (dp * scale + 0.5f);
    }

    /**
     * simple Android toast
     * 
     * @param context
     *            Android context
     * @param text
     *            text to show
     */
    public static void showToast(Context context, String text) {
        try {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
            tv.setGravity(Gravity.CENTER);
            toast.show();
        } catch (Exception e) {
            // ignore toast exception
        }
    }

    /**
     * method to get the right typeface
     * 
     * @param context
     *            Android context
     * @param text
     *            inut text
     * 
     * @return typeface
     */
    private static Typeface chooseTypeface(Context context, String text) {
        // Null, empty or plain text gets the default typeface of a fresh TextView in this context.
        // BMP icons are checked first, so text with both kinds of icon gets fontawesome.
        if (text == null || text.isEmpty()) {
            return new TextView(context).getTypeface();
        } else {
            // determine typeface for a unicode character
            if (containsBmpIcon(text)) {
                return ResourcesCompat.getFont(context, R.font.fontawesome);
            } else if (containsSupplementaryIcon(text)) {
                return ResourcesCompat.getFont(context, R.font.materialdesignicons);
            } else {
                // default font
                return new TextView(context).getTypeface();
            }
        }
    }

}
