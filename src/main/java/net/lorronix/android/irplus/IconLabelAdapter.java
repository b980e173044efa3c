package net.lorronix.android.irplus;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

/**
 * This class shows a list of items. Every items (String) has its own Icon(Integer).
 */
public class IconLabelAdapter extends ArrayAdapter<String>
{
	/**
	 * Activity context.
	 */
	private final Context context;

	/**
	 * List of Items to display.<br>
	 * <ul>
	 * 	<li>(String) is the label of the item</li>
	 * 	<li>(Integer) is the icon of the item</li>
	 * </ul>
	 */
	private final Map<String, Integer> labels;
	
	/**
	 * Color of the Icons.
	 */
	private int iconColor;
	
	/**
	 * Color of the Labels.
	 */
	private int labelColor;

	/**
	 * Alignment of the icon relative to the label (0: icon left, 1: icon right).
	 */
	private int iconPosition;

	/**
	 * True if {@link #labels} shall be displayed in allCaps-mode.
	 */
	private boolean allCaps = false;

	/**
	 * Constructor for the {@link IconLabelAdapter}.
	 * @param context See {@link #context}
	 * @param resource resource parameter of {@link ArrayAdapter}
	 * @param labels See {@link #labels}
	 * @param allCaps See {@link #allCaps}
	 * @param iconPosition See {@link #iconPosition}
	 */
	public IconLabelAdapter(Context context, int resource, Map<String, Integer> labels, boolean allCaps, int iconPosition)
	{
		// The parent adapter gets the labels only for its item count. getView reads the map
		// itself, so item order is the map's iteration order.
		super(context, resource, labels.keySet().toArray(new String[labels.keySet().size()]));
		this.context = context;
		this.labels = labels;
		this.allCaps = allCaps;
		this.iconPosition = iconPosition;
		
		// application theme
		iconColor = AppThemeHolder.getInstance().getTheme().iconColor;
		labelColor = AppThemeHolder.getInstance().getTheme().textColor;
	}

	/**
	 * Overrides the theme colors taken in the constructor. It only affects rows built after the
	 * call.
	 */
	public void setColors(int iconColor, int labelColor)
	{
		this.iconColor = iconColor;
		this.labelColor = labelColor;
	}
	
	@Override
	public View getView(int position, View view, @NonNull ViewGroup parent)
	{
		// Keys and values come from the same map iteration, so items[i] and icons[i] belong
		// together. A new row is built on every call and the recycled view is ignored.
		String[] items = labels.keySet().toArray(new String[labels.keySet().size()]);
		Integer[] icons = labels.values().toArray(new Integer[labels.values().size()]);

		LinearLayout listItem = new LinearLayout(context);
		listItem.setOrientation(LinearLayout.HORIZONTAL);

		TextView textIcon = new TextView(context);
		textIcon.setText(ViewUtils.toBasicIcon(icons[position]));
		textIcon.setTextColor(iconColor);
		textIcon.setTypeface(ResourcesCompat.getFont(context, R.font.materialdesignicons));
		textIcon.setWidth(ViewUtils.dpToPx(30));
		textIcon.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		textIcon.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(context);
		textView.setText(items[position]);
		textView.setTextColor(labelColor);
		textView.setAllCaps(allCaps);
		textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

		// icon left of the label
		if (iconPosition == 0)
		{
			listItem.addView(textIcon);
			listItem.addView(textView);
			listItem.setGravity(Gravity.START);
		}

		// icon right of the label
		if (iconPosition == 1)
		{
			listItem.addView(textView);
			listItem.addView(textIcon);
			listItem.setGravity(Gravity.END);
		}
		listItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		listItem.setPadding(ViewUtils.dpToPx(5), ViewUtils.dpToPx(15), ViewUtils.dpToPx(5), ViewUtils.dpToPx(15));
		// Children cannot take focus, so a tap selects the whole row and reaches the list's item
		// click listener.
		listItem.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		return listItem;
	}
}
