/*
 * Common fragment base that, on attach, keeps the host as a FragmentActivity: the context itself when it is
 * one, otherwise getActivity(); subclasses such as DocFragment use it for services and loading.
 */
package net.telrario.officereader.ui.fragments;

import android.content.Context;

import androidx.annotation.NonNull;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewbinding.ViewBinding;

public class BaseFragment extends Fragment {

    protected FragmentActivity activity;

    public BaseFragment() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = context instanceof FragmentActivity ? (FragmentActivity) context : getActivity();
    }

    public final void setViewBinding(ViewBinding binding) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
