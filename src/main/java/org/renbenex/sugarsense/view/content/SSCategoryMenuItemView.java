/*
 * A menu row showing a category's icon and name, both set once in the constructor.
 */
package org.renbenex.sugarsense.view.content;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import org.renbenex.medtracker.content.MTCategory;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;

public class SSCategoryMenuItemView extends MTRelativeLayout {

	/**
	 * The views are found in field initializers, which run after super(context), so they are ready
	 * when the constructor body runs.
	 */
	ImageView categoryIcon = (ImageView)findViewById(R.id.categoryIconAtMenu);
	TextView  categoryTitle = (TextView)findViewById(R.id.categoryNameAtMenu);
	MTCategory     mCategory;

	/**
	 * The category must be non-null, because its icon resource and name are read at once.
	 */
	public SSCategoryMenuItemView(Context context, MTCategory category) {
		super(context);
		categoryIcon.setImageResource(category.getIconId());
		categoryTitle.setText(category.getCategoryName());
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_category_menu_item;
	}
}
