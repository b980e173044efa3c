/*
 * Renders each row of the room drawer list as a horizontal pair of an icon and a label, both built
 * in code. The icon text comes from the item's icon field and is drawn with the icon font. The
 * label is a single marquee line whose style follows the item type: bold for rooms and italic for
 * devices. Colors start from the app theme and can be replaced through setColors before the list
 * is shown.
 */
package net.lorronix.android.irplus;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

/**
 * Class that manages the side menu room list
 *
 */
public class RoomListAdapter extends ArrayAdapter<RoomListItem>
{
	Context context;
	private List<RoomListItem> items;
	private int iconColor;
	private int textColor;
	private boolean allCaps;
	// 0: icon left of the text, 1: icon right of the text
	private int alignment;

	RoomListAdapter(Context context, int resource, List<RoomListItem> objects)
	{
		super(context, resource, objects);
		this.context = context;
		this.items = objects;
		// alignment is set to 0 here and has no setter in this class, so rows are laid out icon
		// first.
		this.alignment = 0;

		// application theme
		this.iconColor = AppThemeHolder.getInstance().getTheme().iconColor;
		this.textColor = AppThemeHolder.getInstance().getTheme().textColor;
		this.allCaps = false;
	}

	void setColors(int iconColor, int textColor)
	{
		this.iconColor = iconColor;
		this.textColor = textColor;
	}

	@NonNull
	@Override
	public View getView(int position, View view, @NonNull ViewGroup parent)
	{
		// A new row is built on every call and the recycled view passed in is not reused, so each
		// call creates a full set of new views.
		LinearLayout listItem = new LinearLayout(context);
		listItem.setOrientation(LinearLayout.HORIZONTAL);

		TextView textIcon = new TextView(context);
		textIcon.setText(items.get(position).icon);
		textIcon.setTextColor(iconColor);
		textIcon.setTypeface(ResourcesCompat.getFont(context, R.font.materialdesignicons));
		textIcon.setWidth(ViewUtils.dpToPx(30));
		textIcon.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		textIcon.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(context);

		textView.setSingleLine(true);
		textView.setHorizontalFadingEdgeEnabled(true);
		// The fading edge length is doubled, so long names fade out over a wider band where they
		// are cut off.
		textView.setFadingEdgeLength(textView.getHorizontalFadingEdgeLength() * 2);
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		// Items of any other type keep the normal style.
		int style = Typeface.NORMAL;
		if (items.get(position).type == RoomListItemType.DEVICE)
			style = Typeface.ITALIC;
		if (items.get(position).type == RoomListItemType.ROOM)
			style = Typeface.BOLD;

		ViewUtils.setTextWithIconStyle(context, items.get(position).label, textView, style);
		textView.setTextColor(textColor);
		textView.setAllCaps(allCaps);
		textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

		if (alignment == 0)
		{
			listItem.addView(textIcon);
			listItem.addView(textView);
			listItem.setGravity(Gravity.START);
		}

		if (alignment == 1)
		{
			listItem.addView(textView);
			listItem.addView(textIcon);
			listItem.setGravity(Gravity.END);
		}
		listItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		// The padding is given in dp and converted to pixels, so rows keep the same size on any
		// screen density.
		listItem.setPadding(ViewUtils.dpToPx(5), ViewUtils.dpToPx(15), ViewUtils.dpToPx(5), ViewUtils.dpToPx(15));
		// Blocking descendant focus keeps the TextViews from taking focus, so taps reach the
		// list's item click listener.
		listItem.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return listItem;
	}
}
