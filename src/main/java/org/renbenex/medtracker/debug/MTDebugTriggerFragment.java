/*
 * Shows every trigger known to the shared MTTriggerManager as a list of trigger IDs. Tapping a row
 * runs that trigger with the manager's current app state. Long-pressing a row opens a prompt with
 * the trigger's description, that state, and its recorded history. Both listeners treat the row
 * position as an index into getTriggers(), so the rows must stay in the order that list had when
 * the titles were built.
 */
package org.renbenex.medtracker.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.trigger.MTTrigger;
import org.renbenex.medtracker.trigger.MTTriggerManager;
import org.renbenex.medtracker.util.MTValues;

public class MTDebugTriggerFragment extends MTFragment {

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_list;
    }

    @Override
    public void onActivityCreated(
            Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        ListView listview = (ListView) findViewById( R.id.list );

        // The array is sized from the trigger count, so with no triggers the adapter gets an empty
        // array and the list shows no rows.
        String[] triggerTitles = new String[MTTriggerManager.getSharedManager().getTriggers().size()];


        for(int i=0 ; i < triggerTitles.length ; i++) {
            String triggerID = MTTriggerManager.getSharedManager().getTriggers().get(i).mTriggerID;
            triggerTitles[i] = triggerID;
        }

        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity() , android.R.layout.simple_list_item_1, triggerTitles);

        listview.setAdapter(listAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The position is used directly as an index into getTriggers(). For example, row 2
                // runs the trigger at index 2 of the list the titles were read from.
                runTrigger(MTTriggerManager.getSharedManager().getTriggers().get(pos));
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
                MTTrigger trigger = MTTriggerManager.getSharedManager().getTriggers().get(pos);
                displayTriggerInfo(trigger);
                // Returning true consumes the long press, so a normal click is not also delivered
                // for the same gesture.
                return true;
            }
        });
    }

    /**
     * Calls the trigger's runnable directly with the manager's shared mState object.
     */
    private static void runTrigger(MTTrigger trigger) {
        MTTriggerManager.MTTriggerManagerAppState state = MTTriggerManager.getSharedManager().mState;
        trigger.getRunnable().run(state);
    }

    private static void displayTriggerInfo(MTTrigger trigger) {
        MTTriggerManager.MTTriggerManagerAppState state = MTTriggerManager.getSharedManager().mState;
        // Joins three sections: the trigger, the app state and the history. Each "\n\r\n\r" leaves
        // a blank line between sections.
        String msg = trigger.toString() + "\n\r\n\r" + state.toString() + "\n\r\n\r" + getHistoricalTriggerInfo(trigger);

        // Passes null as the OK listener, so the prompt only closes and takes no further action.
        MTNavigation.prompt(trigger.mTriggerID , msg , MTValues.getString(R.string.General_OK) , null);
    }

    /**
     * Looks up four history values in the shared manager by trigger ID and puts each on its own
     * "\n\r"-separated line.
     */
    private static String getHistoricalTriggerInfo(MTTrigger trigger) {
        String lastTriggeredAppLaunchStr = "Last Triggered on App Launch: " + MTTriggerManager.getSharedManager().getTriggersAppLaunchNumber(trigger.mTriggerID);
        String lastTriggeredScreenNumStr = "Last Triggered Screen View Num: " + MTTriggerManager.getSharedManager().getTriggersScreenViewNumber(trigger.mTriggerID);
        String lastTriggeredDateStr = "Last Triggered at: " + MTTriggerManager.getSharedManager().getTriggersDate(trigger.mTriggerID);
        String numTimesTriggeredStr = "Times Triggered: " + MTTriggerManager.getSharedManager().getTriggersNumTriggered(trigger.mTriggerID);

        return lastTriggeredAppLaunchStr + "\n\r" + lastTriggeredScreenNumStr + "\n\r" + lastTriggeredDateStr + "\n\r" + numTimesTriggeredStr;
    }
}
