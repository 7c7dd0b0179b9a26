/*
 * Base fragment that gets a BaseViewModel scoped either to the fragment or to its host activity,
 * each time registering it on the fragment's lifecycle.
 */
package com.lorsato.jlbase.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

public class BaseFragment extends Fragment {


    protected <T extends BaseViewModel> T getViewModel(@NonNull Class<T> modelClass) {
        T viewModel = new ViewModelProvider(this).get(modelClass);
        getLifecycle().addObserver(viewModel);
        return viewModel;
    }

    /**
     * The model is shared with the activity and its other fragments but observes this fragment's
     * lifecycle; returns null when getActivity is null, e.g. before attach.
     */
    protected <T extends BaseViewModel> T getViewModelOfActivity(@NonNull Class<T> modelClass) {
        FragmentActivity activity = getActivity();
        T viewModel = null;
        if(activity != null) {
            viewModel = new ViewModelProvider(activity).get(modelClass);
            getLifecycle().addObserver(viewModel);
        }
        return viewModel;
    }
}
