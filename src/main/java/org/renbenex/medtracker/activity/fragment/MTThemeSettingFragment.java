/*
 * Lists the available themes in a grid and lets the user pick the preferred one. Loading takes two
 * callback steps through the theme manager: first all themes are fetched, then the preferred theme
 * is fetched so the adapter can mark it. A tap stores the tapped theme as preferred and moves the
 * adapter's mark to it. The optional listener is told loading has finished once the theme list
 * arrives, whether or not the list is empty, but not when the fragment is no longer visible.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.adapter.MTThemeSelectionGridViewAdapter;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.theme.MTTheme;
import org.renbenex.medtracker.util.MTThemeManager;

public class MTThemeSettingFragment extends MTFragment {

	private ProgressBar progressBar;
	
	private MTAllThemeLoadedListener listener;

	public MTThemeSettingFragment() {
		// Nothing to do here.
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.home_theme;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		progressBar = (ProgressBar) findViewById(R.id.loading_progressing);
		// The spinner is hidden only when the preferred theme arrives, so it stays visible if the
		// theme list is null or empty.
		progressBar.setVisibility(View.VISIBLE);

		final GridView themesView = (GridView) findViewById(R.id.theme_gridview);
		MTThemeManager.getInstance().getThemes(
				new MTThemeManager.MTAllThemeListener() {

					@Override
					public void onThemesReceived(final List<MTTheme> themes) {
						// Results that arrive after the fragment stops being visible are dropped,
						// and the finished listener is not called in that case.
						if(!isFragmentVisible()){
							return;
						}

						if(themes != null && themes.size() >= 1 ){
							MTThemeManager.getInstance().getPreferredTheme(
									new MTThemeManager.MTPreferredThemeListener() {

										@Override
										public void onThemeReceived(final MTTheme theme) {
											 
											progressBar.setVisibility(View.INVISIBLE);

											final MTThemeSelectionGridViewAdapter adapter = new MTThemeSelectionGridViewAdapter(
													getApplicationContext(), themes, theme);

											themesView.setAdapter(adapter);

											themesView
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view, int position,
														long id) {

													if(themes != null){
														// position indexes the same list that was handed to
														// the adapter, so the tapped cell maps straight to
														// its theme.
														MTTheme theme = themes.get(position);
														if(theme != null){
															 MTThemeManager.getInstance().setPreferredTheme(theme);
														}
														// The adapter is updated even when the theme at that
														// position is null, though only a non-null theme is
														// stored as preferred.
														adapter.updatePreferredTheme(theme);
													}else{
														MTEasyTracker.sendError(
																"MTThemeSettingFragment", "OnItemClick got null themes");
													}

												}
											});
										}

									});
						}
						else{
							MTDebug.log("Empty themes? What to do?");
						}
						
						// This runs right after the preferred theme is requested, not after it is
						// received, so the grid may not have its adapter yet when the listener is
						// called.
						if(listener != null){
							listener.onThemeFinishedLoaded();	
						}

					}

				});
	}
	
	/**
	 * The listener has to be set before the theme list arrives, or the finished callback is
	 * missed.
	 */
	public void setListener(final MTAllThemeLoadedListener listener){
		this.listener = listener;
	}

	public interface MTAllThemeLoadedListener{
		public void onThemeFinishedLoaded();
	}
}
