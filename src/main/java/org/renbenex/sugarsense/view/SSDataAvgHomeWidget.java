/*
 * Home-screen widget base that shows an average value, its unit and a short description next to an
 * SVG icon taken from XML attributes. Each constructor runs init, which finds the icon and three
 * text views with findViewById and reads the icon resource and field name from the
 * SSDataAvgHomeWidget styleable. Subclasses supply the three strings, and updateUI copies them
 * into the text views.
 */
package org.renbenex.sugarsense.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;

public abstract class SSDataAvgHomeWidget extends MTRelativeLayout {

    private String mFieldName;
    private MTSVGImageView fieldIdIcn;
    private TextView mHealthDataValueTv;
    private TextView mHealthDataUnitTv;
    /**
     * Starts at -1 but init always replaces it with the styleable value before the icon is set.
     */
    private int mSVGResource = -1;
    private TextView mDescTv;

    public SSDataAvgHomeWidget(Context context) {
        super(context);
        init();
    }

    public SSDataAvgHomeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        fieldIdIcn = (MTSVGImageView)findViewById(R.id.health_data_icn);
        // attribute indices within the SSDataAvgHomeWidget styleable
        mFieldName = getString(1, R.styleable.SSDataAvgHomeWidget);
        mSVGResource = getResourceId(0, R.styleable.SSDataAvgHomeWidget);
        fieldIdIcn.setSVG(mSVGResource);
        mHealthDataValueTv = (TextView) findViewById(R.id.tv_avg_value);
        mHealthDataUnitTv = (TextView) findViewById(R.id.tv_avg_unit);
        mDescTv = (TextView) findViewById(R.id.tv_avg_desc);
    }

    @Override
    public int getLayoutResourceId(){
        return R.layout.layout_avg_data_home_widget;
    }

    /**
     * Called only from updateUI, so a subclass may rely on state it sets after the base
     * constructor returns.
     */
    protected abstract String getValue();
    protected abstract String getUnit();
    protected abstract String getDesc();

    /**
     * The text views are assigned in init, so this must not run before construction finishes; each
     * call re-reads all three getters.
     */
    protected void updateUI(){
        mHealthDataValueTv.setText(getValue());
        mHealthDataUnitTv.setText(getUnit());
        mDescTv.setText(getDesc());
    }


}
