/*
 * Navigation menu that shows or hides a branding logo and builds forum menu entries from the
 * user's recorded diabetes type. On each resume, the logo container is hidden when nobody is
 * logged in, when the user is anonymous, or when the user's domain id equals
 * MTValues.getDomainId(); otherwise it is shown. getDynamicMenuItem handles only modules whose
 * "path" parameter equals "dynamic_forum", ignoring case. It returns a list of community entries
 * that open screens through SSNavigation, or null.
 */
package org.renbenex.sugarsense.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTUser;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MenuFragment;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;

public class SSTabMenuFragment extends MenuFragment {

	private ImageView mLogoImg;
	private RelativeLayout mLogoImgContainer;
	
	@Override
	public void onResume(){
		super.onResume();
		
		// The views are looked up again on every resume, not cached once.
		mLogoImg = (ImageView)findViewById(R.id.iv_nav_branding_logo);
		mLogoImgContainer = (RelativeLayout)findViewById(R.id.iv_nav_branding_logo_container);
		boolean hideImg = false;
		if(MTAccountManager.getInstance().isLoggedIn()){
			MTUser user = MTAccountManager.getInstance().getAccount().getUser();
			if(user.isAnonymous() || user.getDomainId().equals(MTValues.getDomainId())){
				hideImg = true;
			}
		} else {
			hideImg = true;
		}
		if(hideImg){
			mLogoImgContainer.setVisibility(View.GONE);
		} else {
			mLogoImgContainer.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected List<MTBaseMenuItem> getDynamicMenuItem(MTModule item) {
		List<MTBaseMenuItem> resultList = null;
		if(item.getParameters().optString("path").equalsIgnoreCase("dynamic_forum")){
			resultList = new ArrayList<MTBaseMenuItem>();
			
			// The most recent "Diabetes Type" record decides which communities are offered.
			MTHealthData diabeteData = DBQuery.queryLatest("Diabetes Type");
			
			if(diabeteData == null){
				MTDebug.log("This is null?  Better not to do anything further");
				resultList = null;
			} else {
				String diabeteType = diabeteData.getValueAsStringValue();
				if(diabeteType.equals("Type I")){ // Treat roman numeral types the same as numbered ones
					diabeteType = "Type 1";
				} else if(diabeteType.equals("Type II")){
					diabeteType = "Type 2";
				}
				
				// Type 1 gives one Type 1 entry, and Type 2 or LADA gives one Type 2 entry.
				// Gestational gives Gestational and Type 2 entries, and any other value gives
				// Prevention and Type 2. The comparisons are case-sensitive, so "type 1" ends up
				// in the last branch.
				if(diabeteType.equals("Type 1")){
					resultList.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Type_1), new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Each listener casts getActivity() to MTBaseActivity when clicked, so
							// the host activity must be one.
							SSNavigation.showCommunities_DiabetesType1((MTBaseActivity)getActivity());
						}
					}));
				} else if(diabeteType.equals("Type 2") || diabeteType.equals("LADA")){
					resultList.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Type_2), new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							SSNavigation.showCommunities_DiabetesType2((MTBaseActivity)getActivity());
						}
					}));	
				} else {
					if(diabeteType.equals("Gestational")){
						resultList.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Gestational), new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								SSNavigation.showCommunities_DiabetesGestational((MTBaseActivity)getActivity());
							}
						}));
						resultList.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Type_2), new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								SSNavigation.showCommunities_DiabetesType2((MTBaseActivity)getActivity());
							}
						}));
					} else {
						resultList.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Prevention), new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								SSNavigation.showCommunities_DiabetesPrevention((MTBaseActivity)getActivity());
							}
						}));
						resultList.add(new MTBaseMenuItem(MTValues.getString(R.string.Menu_Type_2), new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								SSNavigation.showCommunities_DiabetesType2((MTBaseActivity)getActivity());
							}
						}));
					}
				}
			}
		}
		
		
		// The result is null for other modules or when no type is stored; otherwise the list holds
		// one or two entries and is never empty.
		return resultList;
	}
}
