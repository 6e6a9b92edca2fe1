package make.more.r2d2.cellular_z.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import make.more.r2d2.cellular_z.activity.BaseActivity;

/**
 * Base for pages in a pager: subclasses implement the refresh and page show and hide callbacks.
 * Two helpers hand a runnable to the host BaseActivity, one through showAdOrRun and one through
 * showJsonAdThen.
 */
public abstract class ViewPagerFragment extends Fragment {
    public abstract void onAutoRefresh();

    public abstract void onPageHide();

    public abstract void onPageShow();

    /**
     * If the host is not a BaseActivity, or the fragment is detached so getActivity is null, the
     * runnable is not run.
     */
    void showRewardVideo(Runnable runnable) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity activityZ = (BaseActivity) activity;
            activityZ.showAdOrRun(runnable);
        }
    }

    void showFullVideo(Runnable runnable) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity activityZ = (BaseActivity) activity;
            activityZ.showJsonAdThen(runnable);
        }
    }
}
