/*
 * Shows a sectioned menu as one flat ListView. Sections are kept in mMenuItems, and every time a
 * row is needed getItemsFromSections flattens them: each section gives an optional title row, its
 * items, then an optional blank divider row. getItemType replays the same flattening to classify a
 * position as TITLE, EMPTY or ITEM. The inner adapter reads the view's section list directly for
 * count, type and row views, so setListItems or notifyDataSetChanged must run after the data
 * changes. Clicks are shifted past a header view, and only ITEM rows reach the item's own
 * onItemClick.
 */
package org.renbenex.medtracker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.AdapterViewInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.brand.MTBrandTextView;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

@Instrumented
public class MTListView extends ListView implements AdapterView.OnItemClickListener {

	/**
	 * Contract for one row. getView sets getTitle as the text first and then calls populateText,
	 * so an implementation can override that text; populateImage gets an image view whose bitmap
	 * was just cleared.
	 */
	public interface MTMenuItem {
		String getTitle();
		boolean getIndented();

		/*
		 * clicks may be disabled based on a logical condition, in this case it 
		 * is up to the implementor to decide how to handle that in onItemClick
		 */
		void onItemClick();
		void populateImage(MTFadeUrlImageView imageView);
		void populateText(TextView itemName);
	} 

	/**
	 * A null title means the section has no title row; a true divider flag appends one blank row
	 * after the section's items.
	 */
	public static class MTMenuSectionItem {
		private String mTitle;

		private List<MTMenuItem> mMenuItems;
		private boolean mNeedDivider;

		public MTMenuSectionItem(String title,  List<MTMenuItem> list, boolean needDivider) {
			mTitle = title;
			// A null list becomes an empty list, so addMenuItem and the flattening never meet
			// null; a non-null list is kept by reference, and later edits to it show after the
			// next refresh.
			mMenuItems = list == null ? new ArrayList<MTMenuItem> () : list; 
			mNeedDivider = needDivider;
		}

		public String getTitle() {
			return mTitle;
		}

		public List<MTMenuItem> getItems() {
			return mMenuItems;
		}

		public boolean getNeedDivider() {
			return mNeedDivider;
		}

		public void addMenuItem(MTMenuItem additionaMenuItem) {
			mMenuItems.add(additionaMenuItem);
		}

		public void setNeedsDivider(boolean needsDivider) {
			mNeedDivider = needsDivider;
		}
	}

	/**
	 * Sections in display order, read directly by MTListAdapter. init creates an empty list except
	 * in the layout editor, where it stays null.
	 */
	private List<MTMenuSectionItem> mMenuItems;

	public MTListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MTListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MTListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		if (!isInEditMode()) {
			mMenuItems = new ArrayList<MTMenuSectionItem>();
			// The view is registered as its own item click listener, so onItemClick below receives
			// every row tap.
			AdapterViewInstrumentation.setOnItemClickListener(this, this);
			MTListAdapter adapter = new MTListAdapter(this);
			setAdapter(adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A header view takes adapter position 0, so taps on it are ignored and other positions
		// shift down by one: with one header, tapping position 3 handles flattened row 2.
		if (hasHeaderView()) {
			if (position != 0) {
				customOnItemClick(parent, view, position -1, id);
			}
		} else {
			customOnItemClick(parent, view, position, id);
		}
	}	

	private void customOnItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past the flattened size, such as footer rows, are logged and dropped
		// instead of indexed.
		if (position >= getItemsFromSections(mMenuItems).size()) {
			MTDebug.log("Index Out of Bounds");
		} else {
			MTMenuItem menuItem = getItemsFromSections(mMenuItems).get(position);
			ListItemType type = getItemType(mMenuItems, position);
			// Title and divider rows are placeholder items, so only ITEM rows dispatch a click.
			if (type == ListItemType.ITEM) {
				menuItem.onItemClick();
			}
			// Clearing choices removes any checked state the tap left on the row before the list
			// lays out again.
			clearChoices();
			requestLayout();
		}
	}

	
	/**
	 * The reference is stored, not copied. With a header, getAdapter returns the
	 * HeaderViewListAdapter wrapper, so the MTListAdapter installed by init is unwrapped before
	 * notifying.
	 */
	public void setListItems(List<MTMenuSectionItem> menuItems) {
		mMenuItems = menuItems;
		if (hasHeaderView()) {
			HeaderViewListAdapter headerAdatper = (HeaderViewListAdapter)getAdapter();
			MTListAdapter realAdapter = (MTListAdapter)headerAdatper.getWrappedAdapter();
			realAdapter.notifyDataSetChanged();
		} else {
			notifyDataSetChanged();
		}
	}
	
	public void notifyDataSetChanged() {
		if (hasHeaderView()) {
			HeaderViewListAdapter headerAdatper = (HeaderViewListAdapter)getAdapter();
			MTListAdapter realAdapter = (MTListAdapter)headerAdatper.getWrappedAdapter();
			realAdapter.notifyDataSetChanged();
		} else {
			MTListAdapter adapter = (MTListAdapter)getAdapter();
			if (adapter == null) {
				MTDebug.log("Adapter can't be null");
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public boolean hasHeaderView() {
		return (getHeaderViewsCount() != 0);
	}
	
	/*
	 * Util Methods
	 */
	public enum ListItemType {
		TITLE,
		ITEM,
		EMPTY,
	}

	/**
	 * Example: sections ("Meds", [a, b], divider) and (null, [c], no divider) flatten to [title
	 * "Meds", a, b, blank, c], five rows. Title and divider rows are new MTBaseMenuItem
	 * placeholders built on each call.
	 */
	protected static List<MTMenuItem> getItemsFromSections(List<MTMenuSectionItem> mMenuItems) {
		List<MTMenuItem> items = new ArrayList<MTMenuItem>();
		if (mMenuItems.size() > 0) {
			for (MTMenuSectionItem section : mMenuItems) {
				String title = section.getTitle();
				if (title != null) {
					MTMenuItem titleItem = new MTBaseMenuItem(section.getTitle(), null);
					items.add(titleItem);
				}
				items.addAll(section.getItems());
				if (section.getNeedDivider()) {
					MTMenuItem dividerItem = new MTBaseMenuItem("", null);
					items.add(dividerItem);
				}
			}
		}
		return items;
	}

	/**
	 * Repeats the flattening while recording where title and divider rows land; for the example
	 * above, 0 is TITLE, 3 is EMPTY, and 1, 2 and 4 are ITEM. A position past the end also comes
	 * back as ITEM.
	 */
	private static ListItemType getItemType(List<MTMenuSectionItem> mMenuItems, int position) {
		ArrayList<Integer> titlePosition = new ArrayList<Integer>();
		ArrayList<Integer> emptyPosition = new ArrayList<Integer>();
		List<MTMenuItem> items = new ArrayList<MTMenuItem>();
		if (mMenuItems.size() > 0) {
			for (MTMenuSectionItem section : mMenuItems) {
				String title = section.getTitle();
				if (title != null) {
					MTMenuItem titleItem = new MTBaseMenuItem(section.getTitle(), null);
					items.add(titleItem);
					titlePosition.add(items.size() -1);
				}
				items.addAll(section.getItems());
				if (section.getNeedDivider()) {
					MTMenuItem dividerItem = new MTBaseMenuItem("", null);
					items.add(dividerItem);
					emptyPosition.add(items.size() -1);
				}
			}
		}
		return titlePosition.contains(position) ? ListItemType.TITLE : (
				emptyPosition.contains(position) ? ListItemType.EMPTY : ListItemType.ITEM);
	}

	@SuppressLint("InflateParams")
	public static class MTListAdapter extends BaseAdapter {

		private int menuTextColor = -1;

		private MTListView mListView;
		private LayoutInflater inflater;

		public MTListAdapter(MTListView listView) {
			mListView = listView;
			inflater = (LayoutInflater) MTApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Counts the same rows as the flattening without building the list; the two must stay
			// in step or getView indexes past the end.
			int rows = 0;
			for (MTMenuSectionItem section : mListView.mMenuItems) {
				rows += section.getNeedDivider() ? 1 : 0;
				rows += section.getTitle() != null ? 1 : 0;
				rows += section.mMenuItems.size();
			}
			return rows;
		}

		@Override
		public int getItemViewType(int position) {
			// The enum ordinal is the view type, matching getViewTypeCount, so ListView only hands
			// back a recycled view inflated for the same kind of row.
			return MTListView.getItemType(mListView.mMenuItems, position).ordinal();
		}

		@Override
		public boolean isEnabled(int position) {
			// Only ITEM rows are enabled, so titles and dividers cannot be tapped or highlighted.
			ListItemType type = MTListView.getItemType(mListView.mMenuItems, position);
			return (type == ListItemType.ITEM);
		}

		@Override
		public int getViewTypeCount() {
			return ListItemType.values().length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MTMenuItem menuItem = getItemsFromSections(mListView.mMenuItems).get(position);
			ListItemType type = MTListView.getItemType(mListView.mMenuItems, position);

			ViewHolder holder;
			int leftpadding = MTViewUtil.getDensityDependentPixels(10);
			int topPadding = MTViewUtil.getDensityDependentPixels(12);
			// A new row inflates the title layout for TITLE, or the shared menu layout for ITEM
			// and EMPTY, and keeps its child views in a holder set as the tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case TITLE:
					convertView = inflater.inflate(R.layout.listitem_menu_title, null);
					holder.itemName = (TextView)convertView.findViewById(R.id.menu_item_name_title);
					holder.itemName.setPadding(leftpadding, topPadding, 0, 0);
					break;
				case ITEM:
				case EMPTY:
					convertView = inflater.inflate(R.layout.listitem_menu, null);
					holder.itemSpace = convertView.findViewById(R.id.menu_item_space);
					holder.itemImage = (MTFadeUrlImageView)convertView.findViewById(R.id.menu_item_image);
					holder.itemName = (MTBrandTextView)convertView.findViewById(R.id.menu_item_name);
					// -1 means no custom color was set through setMenuItemColor.
					if (menuTextColor != -1) {
						((MTBrandTextView)holder.itemName).setTextColorAndUpdateBrand(menuTextColor);
					}
					holder.itemName.setPadding(leftpadding, 0, 0, 0);
					holder.itemName.setTextSize(16);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();				
			}

			String title = menuItem.getTitle();
			if (type != ListItemType.TITLE) {
				holder.itemImage.setVisibility(View.VISIBLE);
				if (menuTextColor != -1) {
					((MTBrandTextView)holder.itemName).setTextColorAndUpdateBrand(menuTextColor);
				}
				// The old bitmap is cleared first so a recycled row never shows the previous
				// item's image while populateImage runs.
				holder.itemImage.setImageBitmap(null);
				menuItem.populateImage(holder.itemImage);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.itemSpace.getLayoutParams();
				int default_margin = MTViewUtil.getDensityDependentPixels(5);
				
				// Indented rows get a 17 dp left margin (12 plus the default 5), other rows 5 dp.
				if (menuItem.getIndented()) {
					int margin = MTViewUtil.getDensityDependentPixels(12);
					params.setMargins(margin + default_margin, 0, 0, 0);
				} else {
					params.setMargins(default_margin, 0, 0, 0);
				}
				holder.itemSpace.setLayoutParams(params);
			}
			TextView itemName = holder.itemName;
			itemName.setText(title);
			menuItem.populateText(itemName);
			return (convertView);
		}

		/**
		 * Stores the color and refreshes, so visible rows are rebuilt with it at once.
		 */
		public void setMenuItemColor(int color) {
			menuTextColor = color;
			this.notifyDataSetChanged();
		}
		/**
		 * A do-nothing holder class for the various views that 
		 * go into the list
		 */
		private class ViewHolder {
			View itemSpace;
			MTFadeUrlImageView itemImage;
			TextView itemName;
		}
	}

}
