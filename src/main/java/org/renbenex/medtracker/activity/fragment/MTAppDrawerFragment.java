/*
 * Abstract base for the app's slide-out menu. It builds a Discover section, a Communities section
 * only when there are community items, and a More section, which holds the subclass items plus
 * Support and rating entries. Sponsors are fetched when the activity is created; when they arrive
 * they are stored and each becomes its own section after Discover. The list header is text when
 * getHeaderTitle returns a non-empty string, else an image when getHeaderImgResID is not -1.
 * Subclasses supply the item lists and the support action.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.sponsor.MTSponsor;
import org.renbenex.medtracker.sponsor.MTSponsorManager;
import org.renbenex.medtracker.util.MTFeatureFlagsManager;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTListView;
import org.renbenex.medtracker.view.MTLoadingDialog;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

@Instrumented
public abstract class MTAppDrawerFragment extends MTDrawerFragment{
    /**
     * Passed to onSupportSelected and dismissed in onDestroy when non-null.
     */
    private MTLoadingDialog mBaseActivityLoadingDialog;
    
    /**
     * Null until the sponsor callback fires; while null, getMenuSections adds no sponsor sections.
     */
    List<MTSponsor> mLocalSponsors = null;
    
    /**
     * Section order is Discover, then Communities only if non-empty, then More.
     */
    public List<MTListView.MTMenuSectionItem> getStandardMenuSections(){
        List<MTListView.MTMenuSectionItem> sectionItems = new ArrayList<MTListView.MTMenuSectionItem>();

        MTListView.MTMenuSectionItem discoverSection = new MTListView.MTMenuSectionItem(MTValues.getString(R.string.Menu_DISCOVER),getDiscoverMenuItems(), true);
        sectionItems.add(discoverSection);

        List<MTListView.MTMenuItem> appCommunities = getCommunityMenuItems();
        if(appCommunities.size() > 0){
            MTListView.MTMenuSectionItem communitySection = new MTListView.MTMenuSectionItem(MTValues.getString(R.string.Menu_COMMUNITIES),appCommunities, true);
            sectionItems.add(communitySection);
        }
        List<MTListView.MTMenuItem> items = getAll_MoreMenuItems();
        MTListView.MTMenuSectionItem moreSection = new MTListView.MTMenuSectionItem(MTValues.getString(R.string.Menu_MORE),items, false);

        sectionItems.add(moreSection);

        return sectionItems;
    }

    /**
     * Appends to the list returned by getMoreMenuItems, so that list must be mutable; Support and
     * Love This App always come last. Each click also sends a Google Analytics event through the
     * internal event manager.
     */
    protected List<MTListView.MTMenuItem> getAll_MoreMenuItems() {
        List<MTListView.MTMenuItem> items = getMoreMenuItems();
        items.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_App_Support), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSupportSelected(mBaseActivityLoadingDialog);
                List<Object> eventData = new ArrayList();
                eventData.add(new GoogleAnalyticsEvent("ui_action", "Feedback", "SlideoutMenu_Click"));
                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_FEEDBACK_CLICK, eventData);
            }
        }));

        items.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Love_This_App), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTNavigation.promptLoveThisApp(getActivity());
                List<Object> eventData = new ArrayList();
                eventData.add(new GoogleAnalyticsEvent("ui_action", "RateToPrompt", "SlideoutMenu_Click"));
                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_RATE_CLICK, eventData);
            }
        }));
        return items;
    }

    /**
     * Receives the dialog field, which may be null if nothing has set it.
     */
    public abstract void onSupportSelected(MTLoadingDialog loadingDialog);

    @Override
	public void onDestroy(){
    	// Dismissed before super.onDestroy so the dialog does not outlive the fragment.
    	if(mBaseActivityLoadingDialog != null)
    		mBaseActivityLoadingDialog.dismiss();
    	super.onDestroy();
    }
    
    public abstract List<MTListView.MTMenuItem> getDiscoverMenuItems();
    
    public abstract List<MTListView.MTMenuItem> getCommunityMenuItems();
    
    public abstract List<MTListView.MTMenuItem> getMoreMenuItems();
    
    @Override
    public List<MTListView.MTMenuSectionItem> getMenuSections() {
    	
    	List<MTListView.MTMenuSectionItem> sections = getStandardMenuSections();
		
        
        if (mLocalSponsors != null) {

        	// each sponsor section is inserted right after the discover section
        	for(final MTSponsor localSponsor : mLocalSponsors) {
                MTListView.MTMenuItem sponsorMenuItem = new MTBaseMenuItem(localSponsor.getMenuTitle(),new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        MTNavigation.showSponsor((MTBaseActivity)getActivity(), localSponsor, "viaMenu");
                    }
            	});
                
                List<MTListView.MTMenuItem> sponsorMenuItems = new ArrayList<MTListView.MTMenuItem>();
                sponsorMenuItems.add(sponsorMenuItem);
                
                // The title is "Learn more at" plus the sponsor name, upper-cased with the default
                // locale.
                String sectionTitle = MTValues.getString(R.string.Android_Category_Learn_more_at) + " " +  localSponsor.getName();
                sectionTitle = sectionTitle.toUpperCase();
                MTListView.MTMenuSectionItem sponsorSection = new MTListView.MTMenuSectionItem(sectionTitle,sponsorMenuItems, true);
                
                // Each insert goes to index 1, so later sponsors end up above earlier ones:
                // sponsors A then B give Discover, B, A, then the rest.
                sections.add(1,sponsorSection);
        	}
        }
        
        return sections;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The callback stores the list and calls notifyDataSetChanged so the drawer can pick up
		// the sponsor sections.
		MTSponsorManager.getInstance().getSponsors(new MTSponsorManager.MTSponsorsListener(){
			@Override
			public void onRecievedSponsors(List<MTSponsor> sponsors) {
				mLocalSponsors = sponsors;
				notifyDataSetChanged();
			}
        });
	}

	
	@Override
	public android.view.View getListHeader() {
		// Stays null when neither a title nor an image id is given; with the defaults here (null
		// and -1) the base class has no header.
		View header = null;
		
		final String headerTitle = getHeaderTitle();
		if (!TextUtils.isEmpty(headerTitle))
			header = getTextHeader(headerTitle);
		else{
			int imgResID = getHeaderImgResID();
			if(imgResID != -1){
				header = getImgHeader(imgResID);
			}
		}
		return header;
	}
	
	/**
	 * Subclasses override this to get a text header.
	 */
	public String getHeaderTitle() {
		return null;
	}
	
	/**
	 * -1 means no image header.
	 */
	public int getHeaderImgResID() {
		return -1;
	}
	
	public View getTextHeader(String title) {
		
		// Inflated with the application context and no parent view.
		View v = View.inflate(MTApp.getContext(),R.layout.menu_header_text, null);
		TextView tv = (TextView) v.findViewById(R.id.menu_header_tile);
		final View view = v.findViewById(R.id.notification_alert);
		
		// INVISIBLE hides the notification icon but keeps its space, so the title does not shift.
		if(!MTFeatureFlagsManager.getInstance().getFlagForNotification()){
			view.setVisibility(View.INVISIBLE);
		}else{
			view.setVisibility(View.VISIBLE);
			// The listener goes on the whole header view v, not just the icon.
			View.OnClickListener o = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Navigation happens first; the login toast is added only when there is no
					// user or the user is anonymous, and the analytics event is sent in every
					// case.
					MTNavigation.navigateToFragment((MTBaseActivity)getActivity(),new MTGCMNotificationFragment(), MTValues.getString(R.string.Reminder_Notifications), false);
					if(MTAccountManager.getInstance().getAccount().getUser()==null || MTAccountManager.getInstance().getAccount().getUser().isAnonymous()){
						Toast.makeText((MTBaseActivity)getActivity(), MTValues.getString(R.string.Android_Category_Please_login_or_signup_to_receive_forum_notifications), Toast.LENGTH_SHORT).show();
					}
					List<Object> eventData = new ArrayList();
					eventData.add(new GoogleAnalyticsEvent("ui_action", "notifications_icon_click"));
					MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_NOTIFICATION_CLICK, eventData);
				}
			};
			ViewInstrumentation.setOnClickListener(v, o);
		}
		if (tv != null)
			tv.setText(getSpannedTitle(title));
		return v;
	}
	/**
	 * Wraps the title with no spans; subclasses can override this to style it.
	 */
	public Spannable getSpannedTitle(CharSequence title) {
		Spannable wordtoSpan = new SpannableString((CharSequence)title);
		return wordtoSpan;
	}
	
	/**
	 * Returns null by default, so an image header shows only if a subclass overrides this.
	 */
	public View getImgHeader(int imgResID) {
		return null;
	}

}
