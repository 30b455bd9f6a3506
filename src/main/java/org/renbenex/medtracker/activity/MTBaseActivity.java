package org.renbenex.medtracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.view.MTLoadingDialog;
import org.renbenex.medtracker.view.MTSVGImageView;

/**
 * Base activity of the app. It gives every screen the same action bar (a back button, a drawer
 * button, a title and a row of action items), activity results delivered to callbacks, permission
 * listeners, a loading dialog, and a content frame for a single fragment.
 */
public class MTBaseActivity extends AppCompatActivity {

	/**
	 * Receives the result of an activity started with startActivityForResult(Intent, callback).
	 */
	public interface ActivityResultCallback {
		void onResult(int resultCode, Intent data);
	}

	/**
	 * Receives the value ("value" extra) an editor returned with a successful result.
	 */
	public interface ActivityValueCallback {
		void onResult(float value);
	}

	public interface PermissionListener {
		void onPermissionGranted(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
	}

	/** Request codes given to callbacks start here; they stay within the 16 bits allowed. */
	private static final int FIRST_CALLBACK_REQUEST_CODE = 0x4000;
	private static int sNextRequestCode = FIRST_CALLBACK_REQUEST_CODE;

	private final SparseArray<ActivityResultCallback> mResultCallbacks = new SparseArray<ActivityResultCallback>();
	private final List<PermissionListener> mPermissionListeners = new ArrayList<PermissionListener>();

	private MTLoadingDialog mLoadingDialog;

	private View mActionBarView;
	private View mPreviousButton;
	private View mDrawerButton;
	private TextView mTitleView;
	private LinearLayout mActionItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();
		int layout = getBaseLayout();
		if (layout != 0) {
			setContentView(layout);
		}
	}

	/**
	 * The layout set when the activity is created. 0 sets none; the subclass then sets its own.
	 */
	protected int getBaseLayout() {
		return 0;
	}

	/*
	 * Action bar
	 */

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			return;
		}
		mActionBarView = getLayoutInflater().inflate(R.layout.mt_action_bar, null);
		mPreviousButton = mActionBarView.findViewById(R.id.action_bar_previous_btn);
		mDrawerButton = mActionBarView.findViewById(R.id.action_bar_drawer_btn);
		mTitleView = (TextView) mActionBarView.findViewById(R.id.action_bar_title);
		mActionItems = (LinearLayout) mActionBarView.findViewById(R.id.action_bar_items);

		if (mPreviousButton instanceof MTSVGImageView) {
			((MTSVGImageView) mPreviousButton).setSVG(R.raw.icn_back_button);
		}
		mPreviousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mDrawerButton.setVisibility(View.GONE);

		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(mActionBarView, new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mt_action_bar_background)));
		mTitleView.setText(getTitle());
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	/**
	 * The back arrow at the left of the action bar; a tap acts as the back key.
	 */
	public View getPreviousButton() {
		return mPreviousButton;
	}

	/**
	 * The menu button at the left of the action bar, hidden unless a container shows a menu.
	 */
	public View getDrawerButton() {
		return mDrawerButton;
	}

	/**
	 * The title view at the top left of the action bar.
	 */
	public View getTopLeftAppTitle() {
		return mTitleView;
	}

	/**
	 * A text view styled like the action bar items, for a screen to put in the action bar with
	 * addActionItem.
	 */
	public static TextView getDecoratedTextView(Activity activity) {
		TextView textView = new TextView(activity);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setTextColor(activity.getResources().getColor(R.color.mt_action_bar_text));
		textView.setGravity(Gravity.CENTER);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				activity.getResources().getDisplayMetrics());
		textView.setPadding(padding, 0, padding, 0);
		textView.setClickable(true);
		return textView;
	}

	/**
	 * Adds a view to the right side of the action bar. A view already there is not added twice.
	 * Returns the view.
	 */
	public View addActionItem(View item) {
		if (mActionItems != null && item.getParent() != mActionItems) {
			if (item.getParent() instanceof ViewGroup) {
				((ViewGroup) item.getParent()).removeView(item);
			}
			mActionItems.addView(item, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return item;
	}

	/**
	 * Takes a view added with addActionItem out of the action bar.
	 */
	public void removeHeaderViewFromActivity(View item) {
		if (mActionItems != null && item != null) {
			mActionItems.removeView(item);
		}
	}

	public void setActionBarBackgroundColor(int color) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
		}
	}

	public void resetActionBarBackgroundColor() {
		setActionBarBackgroundColor(getResources().getColor(R.color.mt_action_bar_background));
	}

	public void setStatusBarColor(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(color);
		}
	}

	public void resetStatusBarBackgroundColor() {
		setStatusBarColor(getResources().getColor(R.color.mt_status_bar_background));
	}

	/**
	 * For full-screen screens that draw their own header.
	 */
	public void removeActionBar() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
	}

	/*
	 * Fragment
	 */

	/**
	 * Shows the fragment as this screen's content, in its content frame. A screen with no content
	 * frame gets the plain fragment container.
	 */
	public void setFragment(MTFragment fragment) {
		if (findViewById(R.id.content_frame) == null) {
			setContentView(R.layout.activity_fragment_container);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	/**
	 * The fragment in the content frame, if it is an MTFragment.
	 */
	protected MTFragment getCurrentFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		return fragment instanceof MTFragment ? (MTFragment) fragment : null;
	}

	/**
	 * Back goes to the current fragment first (MTFragment.goBack), which ends in
	 * defaultBackPressed when the fragment has nothing of its own to close.
	 */
	@Override
	public void onBackPressed() {
		MTFragment fragment = getCurrentFragment();
		if (fragment == null || !fragment.goBack()) {
			defaultBackPressed();
		}
	}

	/**
	 * The platform back: pops the fragment back stack, or finishes when it is empty.
	 */
	public void defaultBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Called when a fragment of this screen finishes. Here it acts as back; the list activities
	 * move on to their next fragment instead.
	 */
	public void onFragmentFinished(MTFragment fragment) {
		defaultBackPressed();
	}

	/*
	 * Results and permissions
	 */

	public void startActivityForResult(Intent intent, ActivityResultCallback callback) {
		int requestCode = sNextRequestCode++;
		if (sNextRequestCode > 0xFFFF) {
			sNextRequestCode = FIRST_CALLBACK_REQUEST_CODE;
		}
		startActivityForResult(intent, requestCode, callback);
	}

	public void startActivityForResult(Intent intent, int requestCode, ActivityResultCallback callback) {
		if (callback != null) {
			mResultCallbacks.put(requestCode, callback);
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResultCallback callback = mResultCallbacks.get(requestCode);
		if (callback != null) {
			mResultCallbacks.remove(requestCode);
			callback.onResult(resultCode, data);
		}
	}

	public void addPermissionListener(PermissionListener listener) {
		mPermissionListeners.add(listener);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (PermissionListener listener : new ArrayList<PermissionListener>(mPermissionListeners)) {
			listener.onPermissionGranted(requestCode, permissions, grantResults);
		}
	}

	public void finishWithSuccessResult() {
		setResult(RESULT_OK);
		finish();
	}

	public void finishWithSuccessResult(Intent data) {
		setResult(RESULT_OK, data);
		finish();
	}

	/*
	 * Loading dialog
	 */

	public void showLoadingDialog() {
		if (isFinishing()) {
			return;
		}
		if (mLoadingDialog == null) {
			mLoadingDialog = new MTLoadingDialog(this);
		}
		mLoadingDialog.show();
	}

	public void hideLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		hideLoadingDialog();
		super.onDestroy();
	}
}
