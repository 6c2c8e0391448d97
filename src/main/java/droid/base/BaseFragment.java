/*
 * Base fragment that inflates the layout named by getLayoutResId and runs the BaseView setup hooks
 * on it. It keeps a typed reference to its host BaseActivity between attach and detach. Messages,
 * analytics events and screen tracking go through that reference to the host. It also puts the
 * fragment's view on a hardware layer for the length of each transition animation.
 */
package droid.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import droid.base.view.BaseView;

public abstract class BaseFragment extends Fragment implements BaseView {
    /**
     * Assigned in onCreateView; findView and the message helper need it set.
     */
    protected View rootView;
    /**
     * Set in onAttach and cleared in onDetach, so methods that forward to it need the fragment
     * attached. The cast in onAttach means the host must be a BaseActivity.
     */
    private BaseActivity activity;

    public final BaseActivity getBaseActivity() {
        return this.activity;
    }

    public abstract int getLayoutResId();

    public Intent createIntent(Class<?> cls) {
        return new Intent(getBaseActivity(), cls);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // A zero layout id falls back to Fragment's default and skips all four setup hooks. The
        // hooks run after rootView is set, in the order initViews, bindViews, setListeners,
        // restoreSettings.
        if (getLayoutResId() != 0) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(getLayoutResId(), viewGroup, false);
            setHasOptionsMenu(true);
            initViews(savedInstanceState);
            bindViews();
            setListeners();
            restoreSettings();
            return rootView;
        } else {
            return super.onCreateView(inflater, viewGroup, savedInstanceState);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);

        // When the transaction supplies only an animation resource id, it is loaded here so the
        // listener below can be attached.
        if (animation == null && nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(getContext(), nextAnim);
        }

        if (animation != null && getView() != null) {
            // The view renders into a hardware layer while animating and goes back to no layer
            // when the animation ends. The view is checked again at the end because it may be gone
            // by then.
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    if (animation != null && getView() != null) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }
            });
        }
        return animation;
    }

    public abstract void initViews(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    public final void showMessage(View view, String message, int duration) {
        activity.showMessage(view, message, duration);
    }

    public final void openActivityForResult(Class<?> cls, int requestCode) {
        // Started through the fragment, so the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(new Intent(getBaseActivity(), cls), requestCode);
    }

    public void logException(Exception e) {
        BaseApplication.logException(e);
    }

    public void logEvent(String name, String category, String value) {
        activity.logEvent(name, category, value);
    }

    public final void showMessage(String message) {
        // Anchors the message on this fragment's root view instead of the activity's root
        // container.
        activity.showMessage(rootView, message);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    public void trackScreen(String screenName) {
        activity.trackScreen(screenName);
    }

    /**
     * The generic return type spares callers a cast.
     */
    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }
}
