/*
 * Sets up the About screen: it sets the activity title and body text, and shows a food-database
 * info button only for French under an MTValues flag. It also wires the terms and privacy buttons
 * to MTAuthRouter.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Locale;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTToast;

@Instrumented
public class MTAboutFragment extends MTFragment {

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_about;
    }

    /**
     * Views are looked up here, after the activity exists, because getActivity() is used both to
     * set the title and inside the click handlers.
     */
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final TextView aboutText = (TextView) findViewById(R.id.about_text);
        getActivity().setTitle(R.string.Android_Category_About_StayWell);
        aboutText.setText(getString(R.string.Android_Category_About_text_StayWell));

        // The button is shown only when the default locale's language matches one of the French
        // codes and MTValues.getIsMDD() is true; otherwise it keeps the visibility given in the
        // layout.
        String locale = Locale.getDefault().getLanguage();
        if (("fr".equalsIgnoreCase(locale) || "fr_CA".equalsIgnoreCase(locale)) && MTValues.getIsMDD()) {
            Button mFoodDBInfo = (Button) findViewById(R.id.btn_food_db_info);
            mFoodDBInfo.setVisibility(View.VISIBLE);
            mFoodDBInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The info text appears as a long toast, not a new screen.
                    MTToast.makeText(getActivity(), MTValues.getString(R.string.About_Source_of_food_and_nutrient), Toast.LENGTH_LONG).show();
                }
            });
        }

        Button mTermsButton = (Button) findViewById(R.id.btn_terms);
        mTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MTAuthRouter.fireTermsIntent(getActivity());
            }
        });

        // This is looked up as a plain View, since only a click listener is needed.
        View mPrivacy = findViewById(R.id.btn_privacy);
        mPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MTAuthRouter.firePrivacyIntent(getActivity());
            }
        });
    }//End onActivityCreated
}
