/*
 * Forwards a click on the blood glucose range meter to the view by calling its goToBGEntry.
 */
package org.renbenex.sugarsense.fragments.viewmodel;

public class SSHomeFragmentViewModel {

    public interface SSHomeFragmentView {
        void goToBGEntry();
    }

    protected SSHomeFragmentView mView;

    public SSHomeFragmentViewModel(SSHomeFragmentView view) {
        mView = view;
    }

    public void onBGRangeMeterClicked() {
        mView.goToBGEntry();
    }
}
