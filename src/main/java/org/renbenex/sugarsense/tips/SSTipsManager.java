/*
 * Chooses one tip to show after a blood glucose entry. Tips are downloaded after each login and
 * grouped by category name into tipsMap. updateCircumstance checks the database for weight and
 * carb records on a background task, then classifies the reading into one of six circumstances. It
 * returns the next tip for that circumstance in round-robin order, with the position kept in
 * preferences. When the set of tip IDs downloaded for a circumstance changes, that circumstance's
 * position is reset to zero.
 */
package org.renbenex.sugarsense.tips;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.diabetes.MTDiabetesManager;
import org.renbenex.medtracker.diabetes.MTDiabetesRange;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.image.MTDensityDependentImage;
import org.renbenex.medtracker.model.analytics.mixpanel.BGTipDoNotShowEvent;
import org.renbenex.medtracker.tips.MTCircumstance;
import org.renbenex.medtracker.tips.MTTip;
import org.renbenex.medtracker.tips.MTTipsListener;
import org.renbenex.medtracker.tips.MTTipsManager;
import org.renbenex.medtracker.util.MTAdminControlManager;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class SSTipsManager extends MTTipsManager {
    private static SSTipsManager _instance;

    /**
     * This preference key stores how many tips have been displayed; the BG key below counts
     * recorded glucose entries.
     */
    protected static final String TIPS_DISPLAYED_COUNT_KEY = "TIPS_DISPLAYED_COUNT_KEY";
    private static final String preference_bg_entered_count = "preference_bg_entered_count";

    private final String preference_display_tips = "preference_display_tips";

    private static final String no_weight_entry_cir_str = "no_weight_entry";
    private static final String no_carb_entry_cir_str = "no_carb_entry";
    private static final String normal_entry_cir_str = "normal_entry";
    private static final String first_time_entry_str = "first_time_entry";
    private static final String blood_sugar_low_str = "blood_sugar_low";
    private static final String blood_sugar_high_str = "blood_sugar_high";


    private MTCircumstance no_weight_entry_cir, no_carb_entry_cir, normal_entry_cir, first_time_entry_cir, blood_sugar_low_cir, blood_sugar_high_cir;
    private MTCircumstance selectedCircumstance = normal_entry_cir;

    /**
     * Order matters: the ids from getCircumstance index into this list, with 0 for low, 1 for
     * high, 2 for first entry, 3 for no weight, 4 for no carbs and 5 for normal.
     */
    private List<String> circumstanceList = Arrays.asList(blood_sugar_low_str, blood_sugar_high_str, first_time_entry_str, no_weight_entry_cir_str, no_carb_entry_cir_str, normal_entry_cir_str);

    /**
     * Comma-separated form of the same six names, sent as the download request.
     */
    private String circumstanceString = "blood_sugar_low,blood_sugar_high,first_time_entry,no_weight_entry,no_carb_entry,normal_entry";
    /**
     * Maps each category name to its tips in download order. Each download builds a new map, so
     * categories missing from the latest response disappear.
     */
    private HashMap<String, List<MTTip>> tipsMap = new HashMap<String, List<MTTip>>();



    private SSTipsManager() {
        super();
        // Every login triggers a fresh download, which replaces the whole tip map.
        MTAccountManager.getInstance().addLoginListener(new MTAccountManager.MTAccountLoginListener() {
            @Override
            public void didLoginWithAccount(MTAccount account, boolean isNewAccount) {
                loadTipsFromServer();
            }
        });
    }

    public static SSTipsManager getInstance() {
        if (_instance == null) {
            _instance = new SSTipsManager();
        }
        return _instance;
    }

    public boolean shouldDisplayTipBaseOnUserPreference() {
        return MTPreferenceUtil.getBooleanForKey(preference_display_tips, true);
    }

    /**
     * Persists the choice. Turning tips off also sends an event carrying the source label and the
     * current displayed-tip count.
     */
    public void setShouldDisplayTipBaseOnUserPreference(boolean display, DisplayTipsSource origin) {
        MTPreferenceUtil.setBooleanForKey(display, preference_display_tips);

        if (!display) {
            // tracking for BGTipDoNotShowEvent
            List<Object> eventParams = new ArrayList<>();
            eventParams.add(new BGTipDoNotShowEvent(origin.toString(), getTipsDisplayedCount()));
            MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.BG_TIP_DO_NOT_SHOW, eventParams);
        }
    }

    // ********************** Server Download Tips

    private void loadTipsFromServer() {

        downloadTips(circumstanceString, -1, new MTTipsListener() {
            @Override
            public void onTipsReceived(List<MTTip> tips, String circumstance) {
                tipsMap = new HashMap<String, List<MTTip>>();
                // A null tip list leaves the map empty, so every later lookup finds no tips until
                // the next download.
                if (tips!= null) {
                    for (MTTip t : tips) {
                        // Categories are split on commas, ignoring surrounding spaces. For
                        // example, "blood_sugar_low , first_time_entry" adds the tip to both of
                        // those lists.
                        List<String> cirType = Arrays.asList(t.getCategory().split("\\s*,\\s*"));
                        for (String toPut : cirType) {
                            List<MTTip> arr = tipsMap.get(toPut);
                            if (arr == null) {
                                arr = new ArrayList<MTTip>();
                                tipsMap.put(toPut, arr);
                            }
                            arr.add(t);
                        }
                    }
                }
                // Runs after the map is complete, so the hashes are computed over the full new tip
                // sets.
                compareTipsMaps();
            }
        });
    }

    // ********************** Public interface

    public String getTipGroupWebLinkTitle () {

        return getSelectedCircumstance().getTipGroupWebLinkTitle();
    }

    public MTDensityDependentImage getTipGroupImage () {

        return getSelectedCircumstance().getTipGroupImage();
    }

    public MTCircumstance getSelectedCircumstance() {
        return selectedCircumstance;
    }

    public void recordBGEntered() {
        int count = MTPreferenceUtil.getIntForKey(preference_bg_entered_count, 0);
        count++;
        MTPreferenceUtil.setIntForKey(count, preference_bg_entered_count);
    }

    public int getBGEnteredCount () {
        return MTPreferenceUtil.getIntForKey(preference_bg_entered_count, 0);
    }

    /**
     * -1 means no count has been stored yet. The first call seeds the count with the number of
     * glucose entries already recorded and saves it.
     */
    public int getTipsDisplayedCount() {
        int c = MTPreferenceUtil.getIntForKey(TIPS_DISPLAYED_COUNT_KEY, -1);
        if(c == -1) {
            c = getBGEnteredCount();
            MTPreferenceUtil.setIntForKey(c, TIPS_DISPLAYED_COUNT_KEY);
        }
        return c;
    }

    public void incrementTipsDisplayedCount() {
        int c = getTipsDisplayedCount();
        MTPreferenceUtil.setIntForKey(c + 1, TIPS_DISPLAYED_COUNT_KEY);
    }

    /**
     * The preference key is the circumstance name with "index" appended, for example
     * "normal_entryindex", and defaults to 0.
     */
    int getCircumstanceIndex(String cir) {
        return MTPreferenceUtil.getIntForKey(cir + "index", 0);
    }

    /**
     * Wraps to zero at listSize. With 3 tips, a stored index of 2 becomes 3 and is saved as 0.
     */
    void incrementCircumstanceIndex(String cir, int listSize) {
        int current = getCircumstanceIndex(cir);
        current++;
        if (current >= listSize) {
            current = 0;
        }
        MTPreferenceUtil.setIntForKey(current, cir + "index");
    }

    void resetCircumstanceIndex(String cir) {
        MTPreferenceUtil.setIntForKey(0, cir + "index");
    }

    int getSavedTipsHashForCircumstance(String cir) {
        return MTPreferenceUtil.getIntForKey(cir + "tipshash", 0);
    }

    void saveTipsHashForCircumstance(String cir, int hash) {
        MTPreferenceUtil.setIntForKey(hash, cir + "tipshash");
    }

    /**
     * XOR of the tip IDs, so the result does not depend on list order. For example, IDs 5 and 3
     * give 6. A missing list gives 0, the same as the default saved hash.
     */
    int getTipsHashForCircumstance(String cir) {
        List<MTTip> tips = tipsMap.get(cir);

        if (tips == null) {
            return 0;
        }

        int hash = 0;
        for (MTTip tip : tips) {
            hash ^= tip.getID();
        }

        return hash;
    }

    void updateSavedTipsHashForCircumstance(String cir, int hash) {
        MTPreferenceUtil.setIntForKey(hash, cir + "tipshash");
    }

    /**
     * Both 0 and 1 entries count as a first-time entry.
     */
    public boolean isFirstTimeBGEntry(){
        int count = getBGEnteredCount();
        return count <= 1;
    }

    /**
     * Both the user preference, which defaults to true, and the admin "tips" feature flag must be
     * on.
     */
    public boolean shouldDisplayTip() {
        return shouldDisplayTipBaseOnUserPreference() && MTAdminControlManager.getInstance().isFeatureOn("tips");
    }

    /**
     * The checks run in priority order, so a low or high reading wins over every reminder case.
     * The value is rounded first: with thresholds of 70 and 180, a reading of 69.6 rounds to 70
     * and returns 0. A reading of 120 with a count of 1 returns 2 even when no weight has been
     * logged.
     */
    public int getCircumstance(float latestBgValue, float hypoThreshold, float hyperThreshold, int bgEntryCount, boolean weightExists, boolean carbDataExists) {

        int cir;
        boolean needWtReminder = !weightExists;
        boolean needCarbReminder = !carbDataExists;
        float bgValueToCompare = Math.round(latestBgValue);

        if (bgValueToCompare <= hypoThreshold) {
            cir = 0;
        } else if (bgValueToCompare >= hyperThreshold ) {
            cir = 1;
        } else if (bgEntryCount <= 1){
            cir = 2;
        } else if (needWtReminder) {
            cir = 3;
        } else if (needCarbReminder) {
            cir = 4;
        } else {
            cir = 5;
        }
        return cir;
    }

    public void updateCircumstance(final float latestBgValue, final MTTipsListener listener) {

        final MTDiabetesRange range = MTDiabetesManager.getInstance().getUserBloodGlucoseRange();
        // With no stored range nothing runs, and the listener is never called.
        if (range != null)
            new MHAsyncTask<Void>() {

                boolean weightExists = false;
                boolean carbDataExists = false;

                @Override
                public Void doInBackground() {
                    Date todaysDate = new Date();
                    // Any weight record at all counts as present.
                    MTHealthData weight = DBQuery.queryLatest("Weight");
                    if (weight != null) weightExists = true;

                    // The window covers the last 90 days up to now.
                    Date lastMonth = MTDateUtil.addDates(todaysDate, -90);
                    List<String> fields = new ArrayList<String>();
                    fields.add("Meal");

                    List<MTHealthData> meals = DBQuery.queryAll(fields, lastMonth, todaysDate);
                    try {
                        for(MTHealthData record: meals) {
                            MTMealData data = new MTMealData(record.toJSONObject());
                            // A meal counts as carb data if it has at least 1 carb or carries a
                            // carb estimate. The loop stops at the first such meal.
                            if (data.getCarbsAsFloat()>=1f) {
                                carbDataExists = true;
                                break;
                            } else {
                                MTMealData.EstimateCarb estimateCarb = data.getEstimateCarb();
                                if(estimateCarb != null) {
                                    carbDataExists = true;
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        MTDebug.log("Error in parsing meal data");
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void object) {

                    // Runs after the background work, so the weight and carb flags are final. The
                    // entry count is read at this moment.
                    int cirID = getCircumstance(latestBgValue, range.getHypoThreadHold(), range.getHyperThreadHold(), getBGEnteredCount(), weightExists, carbDataExists);
                    checkAndReturnUpdateCircumstanceListener(cirID, listener);
                }
            }.execute();
    }

    /**
     * With a null listener nothing happens and the index does not advance. If the circumstance has
     * no tips, the listener receives nulls. Otherwise a stale index is clamped, one tip is
     * delivered, and then the index advances. For example, with 3 tips and a stored index of 4,
     * tip 0 is delivered and 1 is stored.
     */
    private void checkAndReturnUpdateCircumstanceListener(int cirID, MTTipsListener listener) {

        if(listener != null) {
            MTDebug.log("circumstance id is " + cirID);
            String circumstance = circumstanceList.get(cirID);
            List<MTTip> tips = tipsMap.get(circumstance);

            if(tips == null) {
                listener.onTipsReceived(null, null);
            } else {
                int index = getCircumstanceIndex(circumstance);
                if (index >= tips.size()) {
                    resetCircumstanceIndex(circumstance);
                    index = 0;
                }

                List<MTTip> arr = new ArrayList<>();
                arr.add(tips.get(index));
                listener.onTipsReceived(arr, circumstance);
                incrementCircumstanceIndex(circumstance, tips.size());
            }
        }
    }


    /**
     * Only categories in the new map are checked. A changed ID set resets that category's rotation
     * to its first tip and stores the new hash.
     */
    private void compareTipsMaps() {
        int hash;
        int oldHash;
        for (String circumstance: tipsMap.keySet()) {

            //Calculate the hash
            hash = getTipsHashForCircumstance(circumstance);
            oldHash = getSavedTipsHashForCircumstance(circumstance);
            if (hash != oldHash) {

                resetCircumstanceIndex(circumstance);
                saveTipsHashForCircumstance(circumstance, hash);
            }
        }
    }


    /**
     * Each value's string is the source label sent with the do-not-show event.
     */
    public enum DisplayTipsSource {
        TIPS_SOURCE("TipsView"),
        SETTINGS_SOURCE("SettingsView");

        private String str;
        private DisplayTipsSource(String value) {
            str = value;
        }
        @Override
        public String toString() {
            return str;
        }
    }
}
