/*
 * Treatment setup screen that hosts SSTreatmentSetupFragment from its layout and acts as the view
 * for an SSTreatmentSetupViewModel, which calls renderModel to toggle the first-time text and the
 * Next action. onCreate builds the views before the view model. onResume registers that view model
 * as an observer of the fragment's own view model. Next opens treatment editing with a callback
 * that shows a success banner on RESULT_OK, then closes this screen. The intent supplies the title
 * and whether this is the first-time experience.
 */
package org.renbenex.sugarsense.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.medtracker.activity.FullScreenAdapter;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.activity.viewmodel.SSTreatmentSetupViewModel;
import org.renbenex.sugarsense.fragments.SSTreatmentSetupFragment;
import org.renbenex.sugarsense.navigation.SSNavigation;

@Instrumented
public class SSTreatmentSetupActivity extends MTBaseActivity implements SSTreatmentSetupViewModel.SSTreatmentSetupView {
    protected SSTreatmentSetupViewModel mViewModel;
    private TextView firstTimeText;
    private TextView tvNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_treatment);

        Intent intent = getIntent();
        String mTitle = intent.getStringExtra("title");
        boolean firstTime = intent.getBooleanExtra("first_time_experience", false);

        setTitle(mTitle);

        firstTimeText = (TextView) findViewById(R.id.first_time_text);

        tvNext = initNextBtn();

        FullScreenAdapter.assistActivity(this);

        // Constructed after firstTimeText and tvNext are assigned, so any render call it makes
        // finds both views set.
        mViewModel = new SSTreatmentSetupViewModel(this, firstTime);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires R.id.content_fragment to hold an SSTreatmentSetupFragment.
        // Registration runs on every resume, not once.
        SSTreatmentSetupFragment fragment = (SSTreatmentSetupFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment);

        fragment.mViewModel.registerSetupObserver(mViewModel);
    }

    /**
     * Protected so subclasses can supply their own action. The button starts INVISIBLE until
     * renderModel shows it.
     */
    protected TextView initNextBtn() {
        final TextView nextBtn = getDecoratedTextView(this);
        nextBtn.setText(MTValues.getString(R.string.General_Next));
        nextBtn.setVisibility(View.INVISIBLE);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSNavigation.editTreatment(
                        SSTreatmentSetupActivity.this,
                        new ActivityResultCallback() {
                            @Override
                            public void onResult(int resultCode, Intent data) {
                                // The banner appears only for RESULT_OK; cancelled or failed edits
                                // show nothing.
                                if (resultCode == RESULT_OK) {
                                    SSNavigation.showSuccessBanner();
                                }
                            }
                        },
                        null
                );

                // This screen closes right after starting the edit flow; the result is handled
                // only through the callback.
                finish();
            }
        });

        addActionItem(nextBtn);

        return nextBtn;
    }

    @Override
    public void renderModel(SSTreatmentSetupViewModel.SSTreatmentSetupModel model) {
        firstTimeText.setVisibility(model.getFirstTimeTextVisible() ? View.VISIBLE : View.GONE);
        // A hidden Next uses INVISIBLE so its action-bar slot is kept, while the first-time text
        // uses GONE and frees its space.
        tvNext.setVisibility(model.getNextBtnVisible() == false ? View.INVISIBLE : View.VISIBLE);

    }
}
