/*
 * Presenter for the profile form with diabetes type, date of birth and gender. It starts from
 * defaults with Done disabled, then loadData reads the three stored health values in the
 * background, fills missing ones with defaults, renders them and only then attaches the view's
 * listeners. Each selection updates the in-memory model and re-checks whether Done may be enabled,
 * which needs both a type and a date of birth. onDoneSelected rejects users younger than 13, then
 * saves the type, date of birth and gender one after another, each save starting in the previous
 * one's callback, before telling the view it is finished.
 */
package org.renbenex.sugarsense.fragments.viewmodel;

import android.text.TextUtils;

import java.util.Date;

import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;

public class SSProfileViewModel {

    protected SSProfileView mView;
    protected SSProfileDataModel mDataModel;

    public SSProfileViewModel(SSProfileView view) {
        mView = view;
        // The default type and date of birth are null, so the default model fails dataIsValid;
        // Done is disabled to match.
        mDataModel = generateDefault();
        // no diabetes type selected --> disable button
        mView.setDoneButtonEnabled(false);
    }

    protected static SSProfileDataModel generateDefault() {
        return generateDefault(getDefaultDiabetesType(), getDefaultDOB(), getDefaultGender());
    }

    /**
     * Any null argument is replaced by its default. Only gender has a non-null default, FEMALE, so
     * a missing type or date of birth stays null.
     */
    public static SSProfileDataModel generateDefault(String type, Date dob, MTQuery.Gender gender) {
        SSProfileDataModel defaultDataModel = new SSProfileDataModel();
        defaultDataModel.mDiabetesType = type == null ? getDefaultDiabetesType() : type;
        defaultDataModel.mDOB = dob == null ? getDefaultDOB() : dob;
        defaultDataModel.mGender = gender == null ? getDefaultGender() : gender;

        return defaultDataModel;
    }

    // The default DOB if none is present
    public static Date getDefaultDOB() { return null; }

    // The default diabetes type if none is present.
    public static String getDefaultDiabetesType() { return null; }

    // The default gender if none is present
    public static MTQuery.Gender getDefaultGender() { return MTQuery.Gender.FEMALE; }

    public void onActivityCreated() {
        loadData();
    }

    public void loadData() {
        // Listeners are attached only after the loaded values are rendered and stored in
        // mDataModel, so selection callbacks change the loaded model and not the default one.
        mView.startLoading();
        getData(new SSProfileDataModelCompletion() {
            @Override
            public void onData(SSProfileDataModel data) {
                mView.renderDiabetesType(data.mDiabetesType);
                mView.renderDOB(data.mDOB);
                mView.renderGender(data.mGender);
                mView.endLoading();
                mDataModel = data;
                mView.configureListeners();
                checkData_ValidateDoneBtn();
            }
        });
    }

    public void onDiabetesTypeSelected(String type) {
        // An empty string counts as no selection, so dataIsValid treats it like a missing type and
        // Done stays disabled.
        if (TextUtils.isEmpty(type)) {
            type = null;
        }
        // The model is re-rendered only when the value changes; validation runs either way.
        if (type != mDataModel.mDiabetesType) {
            mDataModel.mDiabetesType = type;
            mView.renderDiabetesType(mDataModel.mDiabetesType);
        }
        checkData_ValidateDoneBtn();
    }

    public void onDOBSelected(Date dob) {
        Date cur = new Date();
        // A date after now shows an error and leaves the model and the Done state unchanged.
        if (dob.after(cur)) {
            mView.promptError(MTValues.getString(R.string.UserProfile_please_enter_a_valid_birthday));
        }else {
            if (dob != mDataModel.mDOB) {
                mDataModel.mDOB = dob;
                mView.renderDOB(mDataModel.mDOB);
            }
            checkData_ValidateDoneBtn();
        }
    }

    public void onGenderSelected(MTQuery.Gender gender) {
        if (gender != mDataModel.mGender) {
            mDataModel.mGender = gender;
            mView.renderGender(mDataModel.mGender);
        }
        checkData_ValidateDoneBtn();
    }


    protected void checkData_ValidateDoneBtn() {
        mView.setDoneButtonEnabled(this.dataIsValid());
    }

    protected boolean dataIsValid() {
        // Gender is not checked here, because generateDefault always gives it a value.
        if (mDataModel.mDOB != null && mDataModel.mDiabetesType != null) {
            return true;
        }
        return false;
    }

    public void onDoneSelected() {
        // Example: if getAge reports 12 for the stored date, the error is shown and nothing is
        // saved or marked finished.
        int ageInYears = MTDateUtil.getAge(mDataModel.mDOB, new Date());
        if(ageInYears < 13){
            mView.promptError(MTValues.getString(R.string.General_You_must_be_at_least_13_years_old_to_continue));
            return;
        }
        mView.startLoading();
        // The saves run in sequence; endLoading and finished are called only after the gender
        // save's callback.
        saveDiabetesType(mDataModel.mDiabetesType, new MHCallback() {
            @Override
            public void done() {
                saveDateOfBirth(mDataModel.mDOB, new MHCallback() {
                    @Override
                    public void done() {
                        saveGender(mDataModel.mGender, new MHCallback() {
                            @Override
                            public void done() {
                                mView.endLoading();
                                mView.finished();
                            }
                        });
                    }
                });
            }
        });
    }

    protected void saveDiabetesType(String type, MHCallback result) {
        // The string keys are the health data names that createOrUpdateHealthData writes.
        DBQuery.createOrUpdateHealthData("Diabetes Type", type, result);
    }

    protected void saveDateOfBirth(Date dob, MHCallback result) {
        DBQuery.createOrUpdateHealthData("Date of birth", dob, result);
    }

    protected void saveGender(MTQuery.Gender gender, MHCallback result) {
        // Gender is stored as its toString text; getData reads it back through Gender.getGender on
        // the stored string.
        DBQuery.createOrUpdateHealthData("Gender", gender.toString(), result);
    }

    protected void getData(final SSProfileDataModelCompletion completion) {
        MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncTaskUtil
                .MTAsyncHandler<SSProfileDataModel>() {
            @Override
            public SSProfileDataModel runOnBackground() {
                // Each lookup may return nothing; a missing record leaves its field null, and
                // generateDefault then applies the default.
                MTHealthData diabetesType = DBQuery.getDiabetesTypeData();
                String type = null;
                if (diabetesType != null) {
                    type = diabetesType.getValueAsStringValue();
                }
                MTHealthData dobData = DBQuery.getBirthdayData();
                Date dob = null;
                if (dobData != null) {
                    dob = dobData.getValueAsDate();
                }
                MTHealthData genderData = DBQuery.getGenderData();
                MTQuery.Gender gender = null;
                if (genderData != null) {
                    gender = MTQuery.Gender.getGender(genderData.getValueAsStringValue());
                }

                return generateDefault(type, dob, gender);
            }

            @Override
            public void runOnPostExecute(SSProfileDataModel result) {
                // The completion is invoked from runOnPostExecute with the model built in
                // runOnBackground, which is where the three database reads happen.
                completion.onData(result);
            }
        }).execute();
    }

    /**
     * Mutable holder shared by the presenter and its completions; the profile callbacks change it
     * in place.
     */
    protected static class SSProfileDataModel {
        public String mDiabetesType;
        public Date mDOB;
        public MTQuery.Gender mGender;
    }

    protected interface SSProfileDataModelCompletion {
        void onData(SSProfileDataModel data);
    }

    /**
     * View contract the presenter drives: rendering each field, the loading state, listener setup,
     * errors, the Done button and completion.
     */
    public interface SSProfileView {
        void renderDiabetesType(String type);

        void renderDOB(Date date);

        void renderGender(MTQuery.Gender gender);

        void startLoading();

        void endLoading();

        void finished();

        void configureListeners();

        void promptError(String message);

        void setDoneButtonEnabled(boolean enabled);
    }

}
