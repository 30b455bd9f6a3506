package org.renbenex.medtracker.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.view.MTLoadingDialog;

/**
 * Base fragment: inflates getLayoutResourceId, looks views up in it, keeps its title on the host
 * activity while it is shown, and takes part in back handling.
 */
public class MTFragment extends Fragment {

	private String mTitle;

	private MTLoadingDialog mLoadingDialog;

	/**
	 * The layout this fragment shows; 0 shows none.
	 */
	public int getLayoutResourceId() {
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layout = getLayoutResourceId();
		if (layout == 0) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		return inflater.inflate(layout, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back from the back stack restores this fragment's title.
		if (mTitle != null && getActivity() != null) {
			getActivity().setTitle(mTitle);
		}
	}

	public View findViewById(int id) {
		View view = getView();
		return view == null ? null : view.findViewById(id);
	}

	/**
	 * The host activity's window.
	 */
	public Window getWindow() {
		return getActivity().getWindow();
	}

	public Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}

	/**
	 * Shows the title on the host activity, now and each time this fragment resumes.
	 */
	public void setTitle(String title) {
		mTitle = title;
		if (getActivity() != null) {
			getActivity().setTitle(title);
		}
	}

	/**
	 * True while the host shows its action bar.
	 */
	public boolean isShowActionBar() {
		if (getActivity() instanceof AppCompatActivity) {
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			return actionBar != null && actionBar.isShowing();
		}
		return false;
	}

	/**
	 * False once the fragment has left its activity or is hidden, so late callbacks can skip
	 * updating its views. True as soon as its view exists, also before the window shows it, so an
	 * early callback (a fast download) is not lost.
	 */
	public boolean isFragmentVisible() {
		return isAdded() && getActivity() != null && !isRemoving() && !isHidden() && getView() != null;
	}

	public void showLoadingDialog() {
		if (getActivity() instanceof MTBaseActivity) {
			((MTBaseActivity) getActivity()).showLoadingDialog();
		} else if (getActivity() != null) {
			if (mLoadingDialog == null) {
				mLoadingDialog = new MTLoadingDialog(getActivity());
			}
			mLoadingDialog.show();
		}
	}

	public void hideLoadingDialog() {
		if (getActivity() instanceof MTBaseActivity) {
			((MTBaseActivity) getActivity()).hideLoadingDialog();
		}
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Called by the host on back. Returns whether it was handled; here it always is, through
	 * onBackPressed.
	 */
	public boolean goBack() {
		onBackPressed();
		return true;
	}

	/**
	 * The fragment's back action: the host's normal back (previous fragment, or close).
	 */
	public void onBackPressed() {
		if (getActivity() instanceof MTBaseActivity) {
			((MTBaseActivity) getActivity()).defaultBackPressed();
		} else if (getActivity() != null) {
			getActivity().onBackPressed();
		}
	}

	/**
	 * Ends this fragment: the host moves on (list activities) or goes back.
	 */
	public void finish() {
		if (getActivity() instanceof MTBaseActivity) {
			((MTBaseActivity) getActivity()).onFragmentFinished(this);
		} else if (getActivity() != null) {
			getActivity().finish();
		}
	}
}
