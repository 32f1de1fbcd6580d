package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** The tabs' common base: each tab builds its view in onCreateView(inflater, container). */
public class BaseFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void enableOptionsMenu() {
        setHasOptionsMenu(true);
    }

    /** A hook a tab may run once its view is built; the base has nothing to set up. */
    public void initFragment() {
    }
}
