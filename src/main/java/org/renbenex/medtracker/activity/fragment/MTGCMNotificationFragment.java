/*
 * Shows the push-notification inbox: on creation it clears the manager's notification count,
 * subscribes for change callbacks and loads the sorted notification list into a ListView. The list
 * is fetched through a ReadCompletionListener, and each result replaces the adapter wholesale and
 * toggles between the list and an empty-state hint view. Tapping a row navigates to that
 * notification's module, sends an analytics event and marks the notification read in the manager.
 * notifyNotificationUpdated runs the same fetch again on the UI thread.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.newrelic.agent.android.instrumentation.AdapterViewInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.GCM.MTGCMNotification;
import org.renbenex.medtracker.GCM.MTGCMNotificationManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.adapter.MTNotificationAdapter;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;

@Instrumented
public class MTGCMNotificationFragment extends MTFragment implements MTGCMNotificationManager.NotificationListener {
    private ListView notificationListView;
    /**
     * Set together with the list's adapter, so item clicks resolve positions against the rows
     * actually shown.
     */
    private MTNotificationAdapter notificationAdapter;
    /**
     * Empty-state view, shown in place of the list when there are no notifications.
     */
    private View notificationHintView;

    /**
     * Defines a callback for obtaining a data on completion.
     */
    public static interface ReadCompletionListener {
        /**
         * Receives the sorted list; refreshNotificationList treats a null list the same as an
         * empty one.
         */
        public void onCompletion(List<MTGCMNotification> notificationData);
    }

    /**
     * Defines a callback invoked on completion.
     */
    public static interface CompletionListener {
        public void onCompletion();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Opening the screen clears the pending notification count before the list is loaded.
        MTGCMNotificationManager.getInstance().resetNotificationCount();

        // This fragment is registered as a listener until its view is destroyed, and the manager
        // then calls notifyNotificationUpdated on every change.
        MTGCMNotificationManager.getInstance().registerNotificationListener(this);

        notificationHintView = findViewById(R.id.notification_hint);

        notificationListView = (ListView) findViewById(R.id.notifications_list);
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an adapter index; no header views are added to
                // this list, so the two line up.
                MTGCMNotification selectedNotification = (MTGCMNotification) notificationAdapter.getItem(position);
                MTNavigation.navigateWithModule(getActivity(),
                        selectedNotification.getModule(), false);

                List<Object> eventData = new ArrayList<Object>();
                eventData.add(new GoogleAnalyticsEvent("ui_action", "forumNotificationSelect"));
                // The event name and a single GoogleAnalyticsEvent with category "ui_action" are
                // handed to the internal event manager, which receives the payload as a list.
                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_FORUM_NOTIFICATION_SELECT, eventData);

                //mark as read
                MTGCMNotificationManager.getInstance().updateNotificationReadStatus(selectedNotification.getNotificationId(), true);
            }
        };

        AdapterViewInstrumentation.setOnItemClickListener(notificationListView, itemClickListener);

        refreshNotificationList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated so callbacks stop once this fragment no
        // longer has a view to update.
        MTGCMNotificationManager.getInstance().unregisterNotificationListener(this);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_notification;
    }

    private void refreshNotificationList() {
        MTGCMNotificationManager.getInstance().getSortedNotificationList(new ReadCompletionListener() {
            @Override
            public void onCompletion(final List<MTGCMNotification> notificationData) {
                // A fetch that completes after the fragment is detached finds no activity and is
                // dropped without building an adapter.
                if (getActivity() != null) {
                    // The callback may arrive off the main thread, so the visibility changes and
                    // the adapter swap are posted to the UI thread.
                    final MTNotificationAdapter adapter = new MTNotificationAdapter(getActivity(), notificationData);
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            notificationAdapter = adapter;
                            notificationListView.setAdapter(notificationAdapter);
                            // Null and empty data both show the hint; INVISIBLE hides the view but
                            // keeps its layout space, unlike GONE.
                            if (notificationData == null || notificationData.size() == 0) {
                                notificationHintView.setVisibility(View.VISIBLE);
                                notificationListView.setVisibility(View.INVISIBLE);
                            } else {
                                notificationHintView.setVisibility(View.INVISIBLE);
                                notificationListView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void notifyNotificationUpdated() {
        // The refresh is posted only while the fragment is attached; refreshNotificationList then
        // posts again to the UI thread once the data arrives, so one update causes two hops.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshNotificationList();
                }
            });
        }
    }
}
