/*
 * Lists the debug analytics events recorded by MTDebugAnalyticsTracker and can show them for
 * either of two analytics services. A button added to the host activity's action items toggles
 * between the Google Analytics and MixPanel event lists, and its label shows which list is
 * current. Tapping an event opens a prompt with its full details. onActivityCreated must build the
 * adapter and the button before selecting a type, because selectEventsType writes to both.
 */
package org.renbenex.medtracker.debug.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.debug.analytics.MTDebugAnalyticsTracker.MTDebugEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;

public class MTDebugAnalyticsFragment extends MTFragment {

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_list;
    }

    /**
     * Created in configureListView; selectEventsType swaps the event list it displays.
     */
    protected DebugAnalyticsAdapter mAdapter;
    protected Button mEventsSwitchingBtn;
    /**
     * Stays null until the first selectEventsType call, then holds the type whose events are
     * shown.
     */
    protected DebugAnalyticsType mType;

    @Override
    public void onActivityCreated(
            Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        configureListView();
        configureEventsTypeView();

        // MixPanel is shown first, so the first button press switches to Google Analytics.
        selectEventsType(DebugAnalyticsType.MixPanel);
    }

    protected void configureListView() {
        ListView listview = (ListView) findViewById( R.id.list );

        mAdapter = new DebugAnalyticsAdapter(getActivity());

        listview.setAdapter(mAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItem returns Object, so the row's event is cast back to MTDebugEvent before
                // its details are shown.
                MTDebugEvent event = (MTDebugEvent) adapterView.getAdapter().getItem(position);

                presentFullEventDetails(event);
            }
        });
    }

    protected void presentFullEventDetails(MTDebugEvent event) {
        // The OK listener is empty, so dismissing the prompt has no side effect.
        MTNavigation.prompt(event.getTitle(), event.getFullDetails() , MTValues.getString(R.string.General_OK) , new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    protected void configureEventsTypeView() {
        mEventsSwitchingBtn = new Button(getActivity());
        mEventsSwitchingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchEventsType();
            }
        });

        ((MTBaseActivity) getActivity()).addActionItem(mEventsSwitchingBtn);
    }

    protected void switchEventsType() {
        // Any type other than GoogleAnalytics, including a null mType, leads to GoogleAnalytics,
        // so repeated presses alternate between the two lists.
        selectEventsType(mType == DebugAnalyticsType.GoogleAnalytics ? DebugAnalyticsType.MixPanel : DebugAnalyticsType.GoogleAnalytics);
    }

    protected void selectEventsType(DebugAnalyticsType type) {
        switch(type) {
            case GoogleAnalytics:
                mEventsSwitchingBtn.setText(MTValues.getString(R.string.Android_Category_Google_Analytics));
                mAdapter.setEvents(MTDebugAnalyticsTracker.getInstance().getGoogleAnalyticsEvents());
                break;

            case MixPanel:
                mEventsSwitchingBtn.setText(MTValues.getString(R.string.Android_Category_MixPanel));
                mAdapter.setEvents(MTDebugAnalyticsTracker.getInstance().getMixPanelEvents());
                break;
        }

        // mType is recorded only after the button and adapter are updated, and switchEventsType
        // reads it on the next press.
        mType = type;
    }

    public class DebugAnalyticsAdapter extends BaseAdapter {

        protected LayoutInflater mInflater;

        public DebugAnalyticsAdapter(Activity context) {
            mInflater = context.getLayoutInflater();
        }

        /**
         * Starts empty so getCount returns 0 before the first setEvents call.
         */
        public List<MTDebugEvent> mEvents = new ArrayList<MTDebugEvent>();

        public void setEvents(List<MTDebugEvent> events) {
            this.mEvents = events;

            // Tells the ListView to requery count and rows so the newly set list is drawn.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mEvents.size();
        }

        @Override
        public Object getItem(int position) {
            return mEvents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler relies on position rather than id.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled view already carries its ViewHolder tag, so inflation and the
            // findViewById lookups happen only for new row views.
            if (view == null) {
                view = mInflater.inflate(R.layout.debug_analytics_listitem, null);

                ViewHolder holder = new ViewHolder(view);
                view.setTag(holder);
            }

            MTDebugEvent event = mEvents.get(position);

            ViewHolder holder = (ViewHolder) view.getTag();

            holder.mTitleTextView.setText(event.getTitle());
            holder.mDetailsTextView.setText(event.getDetails());

            return view;
        }


        protected class ViewHolder {

            TextView mTitleTextView;
            TextView mDetailsTextView;

            public ViewHolder(View v) {
                mTitleTextView = (TextView) v.findViewById(R.id.debug_title);
                mDetailsTextView = (TextView) v.findViewById(R.id.debug_details);
            }
        }
    }

    /**
     * Lists the two event sources the toggle button alternates between.
     */
    protected enum DebugAnalyticsType {
        GoogleAnalytics,
        MixPanel
    }
}
