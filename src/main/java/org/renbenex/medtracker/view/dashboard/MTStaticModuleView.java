package org.renbenex.medtracker.view.dashboard;

import android.content.Context;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.view.MTFadeUrlImageView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

/**
 * One module shortcut on the static-module dashboard widget: the module's icon and name.
 */
public class MTStaticModuleView extends MTRelativeLayout {

    private MTFadeUrlImageView mIcon;
    private TextView mName;

    public MTStaticModuleView(Context context) {
        super(context);
        mIcon = (MTFadeUrlImageView) findViewById(R.id.static_module_icon);
        mName = (TextView) findViewById(R.id.static_module_name);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.view_static_module;
    }

    /**
     * Shows the module's name and menu icon; a null module shows nothing.
     */
    public void setData(MTModule module) {
        if (module == null) {
            mName.setText("");
            return;
        }
        mName.setText(module.getName());
        if (module.getMenuIconURL() != null) {
            mIcon.setURL(module.getMenuIconURL());
        }
    }
}
