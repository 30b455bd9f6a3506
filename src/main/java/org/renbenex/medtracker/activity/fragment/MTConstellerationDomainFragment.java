/*
 * Lists the apps that MTAppDomainManager reports as available and shows each app's domain name as
 * a row. onActivityCreated loads the list before attaching the adapter that reads it. Tapping a
 * row passes that row's MTAppInfo to the optional listener and then calls finish().
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.List;

import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTAppInfo;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTNameAndArrowSelectionView;

public class MTConstellerationDomainFragment extends MTListFragment {
    /**
     * Optional; when it is null, a tap just calls finish().
     */
    MTConstellerationDomainSelectionListener listener;
    /**
     * Loaded in onActivityCreated before the adapter is attached, because getCount and getItem
     * read it directly.
     */
    List<MTAppInfo> availableApps;

    @Override
    public int getLayoutResourceId() {
        return R.layout.constelleration_domain_selection;
    }

    public void setOnDomainListener(MTConstellerationDomainSelectionListener listener) {
        this.listener = listener;
    }

    public interface MTConstellerationDomainSelectionListener {
        void onDomainSelected(MTAppInfo appInfo);
    }

    @Override
    public String getTitle() {
        return MTValues.getString(R.string.Login_Log_In_Using);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        availableApps = MTAppDomainManager.getSharedManager().getAllConstellationDomainBaseOnAvailableApp();

        ListView listView = (ListView) findViewById(R.id.domain_selection_list);
        listView.setAdapter(new MTDomainSelectionAdapter());
    }

    @Instrumented
    private class MTDomainSelectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return availableApps.size();
        }

        @Override
        public Object getItem(int position) {
            return availableApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            // A new row view is built on every call, and convertView is ignored. The final index
            // is captured so that each row's click reports its own app.
            MTNameAndArrowSelectionView view = new MTNameAndArrowSelectionView(getActivity());
            MTAppInfo app = (MTAppInfo) getItem(index);
            view.setText(app.getDomain().getName());

            ViewInstrumentation.setOnClickListener(view, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onDomainSelected((MTAppInfo) getItem(index));
                    finish();
                }
            });
            return view;
        }

    }
}
