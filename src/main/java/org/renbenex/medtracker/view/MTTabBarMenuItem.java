package org.renbenex.medtracker.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.modules.MTModule;

/**
 * One tab of the tab bar: the module's icon (from its menu icon URL) over its name. The selected
 * tab shows its name and icon in the selected colour.
 */
public class MTTabBarMenuItem extends LinearLayout {

    private final MTModule mModule;
    private final MTFadeUrlImageView mIcon;
    private final TextView mName;

    public MTTabBarMenuItem(Context context, MTModule module) {
        super(context);
        mModule = module;
        LayoutInflater.from(context).inflate(R.layout.tab_bar_menu_item, this, true);
        mIcon = (MTFadeUrlImageView) findViewById(R.id.tab_bar_item_icon);
        mName = (TextView) findViewById(R.id.tab_bar_item_name);
        mName.setText(module.getName());
        mIcon.setURL(module.getMenuIconURL());
        setSelected(false);
    }

    public MTModule getModule() {
        return mModule;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        int color = getResources().getColor(selected ? R.color.tab_bar_item_selected_color : R.color.tab_bar_item_color);
        mName.setTextColor(color);
        mIcon.setAlpha(selected ? 1f : 0.6f);
    }
}
