/*
 * Builds the navigation drawer's menu sections: a fixed discover list, a community list chosen
 * from the user's stored diabetes type, a "more" list holding settings, and the header title. When
 * the host activity is created, a background task reads the latest "Diabetes Type" health record.
 * On completion it stores the record in SurveyHealthData and asks the drawer to refresh. Until
 * that record arrives, or if none exists, getCommunityMenuItems passes an empty type, so the
 * prevention fallback items are shown. Every click handler casts getActivity() to MTBaseActivity
 * before navigating, so the host must be that type or a click throws ClassCastException.
 */
package org.renbenex.sugarsense.fragments;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTAppDrawerFragment;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTSupportUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTListView;
import org.renbenex.medtracker.view.MTLoadingDialog;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;

public class SSMenuFragment extends MTAppDrawerFragment{
	
	
	/**
	 * Latest diabetes-type record. It stays null until the background query returns a non-null
	 * result, and getCommunityMenuItems reads it.
	 */
	MTHealthData SurveyHealthData = null;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The database read is done in runOnBackground and its result is applied in
		// runOnPostExecute, so the field is written only from the completion callback.
		MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncTaskUtil.MTAsyncHandler<MTHealthData>()
				{

			@Override
			public MTHealthData runOnBackground() {
				 
				return DBQuery.queryLatest("Diabetes Type");
				 
			}

			@Override
			public void runOnPostExecute(MTHealthData result) {
				// A null result leaves the field null and skips the refresh, so the community
				// section keeps its fallback items.
				if(result!= null)
				{
					SurveyHealthData = result; 
					// Asks the drawer to refresh now that the stored type is known, so the
					// community section can reflect it.
					notifyDataSetChanged(); 
				}
			
			}
			
		}).execute();
	}

	
	@Override
	public void onSupportSelected(MTLoadingDialog dialog) 
	{
		// Hands the drawer's loading dialog to MTSupportUtil, which starts support for the current
		// activity.
		MTSupportUtil.startSupport(getActivity(), dialog);
	}

	@Override
	public List<MTListView.MTMenuItem> getDiscoverMenuItems() {

		// The list order follows the add order: Home, Logbook, Progress Charts, Reports, Health
		// Guide, Reminders.
		List<MTListView.MTMenuItem> menuItems = new ArrayList<MTListView.MTMenuItem>();

		menuItems.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Home),

				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						SSNavigation.showHome((MTBaseActivity)getActivity());
					}
				}));


		menuItems.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Logbook),

				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						 
						SSNavigation.showCalendar((MTBaseActivity)getActivity());
					}
				}));
		
		
		menuItems.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Progress_Charts),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<Object> eventData = new ArrayList<Object>();
						
						// The analytics event is wrapped in a list because sendInternalEvent takes
						// a list of payload objects.
						eventData.add(new GoogleAnalyticsEvent("ui_action", "ChartScrub", "Chart"));
						// The event is sent before navigating, so it is recorded even though the
						// chart fragment replaces this screen.
						MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SS_MENU_CHART, eventData);
						// A new SSChartFragment is created on each tap, titled from a string
						// resource.
						SSNavigation.navigateToFragment((MTBaseActivity) getActivity(), new SSChartFragment(), MTValues.getString(R.string.Android_Category__Blood_Sugar_Chart), false);
					}
		}));

		 

		menuItems.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Reports),

				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
 
						 SSNavigation.showReports((MTBaseActivity)getActivity());
					}
				}));

		menuItems.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Health_Guide),

				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SSNavigation.showCategories((MTBaseActivity)getActivity());
					}
				}));

		

		menuItems.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Reminders),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reuses the menu label resource as the title of the reminders screen.
						SSNavigation.navigateToFragment((MTBaseActivity) getActivity(), new SSNotificationFragment(), getString(R.string.Menu_Reminders), false);
					}
		}));

		return menuItems;
	}

	@Override
	public List<MTListView.MTMenuItem> getCommunityMenuItems() {
		 
		// An empty default means that with no record, or a record with a null value,
		// getCommunityMenuItemsByType takes its final else branch.
		String DiabetesType = "";
		 
		if(SurveyHealthData != null)
		{
			 Object value = SurveyHealthData.getValue();
		 
			 if(value != null)
					 {
				 // The stored value's text is later matched by exact, case-sensitive equality, so
				 // "type 1" would not match "Type 1" and would fall through to the prevention
				 // items.
				 DiabetesType= value.toString();
					 }
		}
	 
		return getCommunityMenuItemsByType(DiabetesType);
		 
		 
		
	}

	/**
	 * Maps a type string to community items. "Type 1" gives one Type 1 item, and "Type 2" or
	 * "LADA" gives one Type 2 item. "Gestational" gives Gestational then Type 2, and any other
	 * value, including empty, gives Prevention then Type 2. The type must be non-null because
	 * equals is called on it; getCommunityMenuItems never passes null.
	 */
	public 
		List<org.renbenex.medtracker.view.MTListView.MTMenuItem>  getCommunityMenuItemsByType(String type)
		{
		 
		 List<org.renbenex.medtracker.view.MTListView.MTMenuItem> menuItems = new ArrayList<org.renbenex.medtracker.view.MTListView.MTMenuItem>();
		
		 
		  if(type.equals("Type 1")){ 
			  
			  menuItems.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Type_1),

						new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						SSNavigation.showCommunities_DiabetesType1((MTBaseActivity)getActivity());
					}
				}));
			  
		  } else
			  if(type.equals("Type 2") || type.equals("LADA")){
				  
				  menuItems.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Type_2),

							new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							SSNavigation.showCommunities_DiabetesType2((MTBaseActivity)getActivity());
						}
					}));
				  
				   
			  }else
				  if(type.equals("Gestational")){
					   
					  menuItems.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Gestational),
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								SSNavigation.showCommunities_DiabetesGestational((MTBaseActivity) getActivity());
							}
				}));
					  menuItems.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Type_2),

								new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								SSNavigation.showCommunities_DiabetesType2((MTBaseActivity)getActivity());
							}
						}));
					  
				  }else
				  {
					  // Fallback for an empty or unrecognized type, including before the
					  // background query has finished.
					  menuItems.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Prevention),

								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								SSNavigation.showCommunities_DiabetesPrevention((MTBaseActivity) getActivity());
 
							}
						}));
					  menuItems.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Type_2),

								new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								SSNavigation.showCommunities_DiabetesType2((MTBaseActivity)getActivity());
							}
						}));
				  }

		 
		 
		 return menuItems;
		 
	}

	@Override
	public List<MTListView.MTMenuItem> getMoreMenuItems() {


		// The "more" section holds a single entry, Settings.
		List<MTListView.MTMenuItem> menuItems = new ArrayList<MTListView.MTMenuItem>();

		 

		menuItems.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Settings),

				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						SSNavigation.showSettings((MTBaseActivity)getActivity());					}
				}));

		
	
		return menuItems;
	
	}

	@Override
	public String getHeaderTitle() {
		// The drawer header shows the app name.
		return MTValues.getAppName();
	}
	
	

}
