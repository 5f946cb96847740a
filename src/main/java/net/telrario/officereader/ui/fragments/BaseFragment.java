/*
 * Common fragment base that, on attach, keeps the host as an mu2: the context itself when it is
 * one, otherwise getActivity(); subclasses such as DocFragment use it for services and loading.
 */
package net.telrario.officereader.ui.fragments;

import android.content.Context;

import androidx.annotation.NonNull;

import unnamed.ju2;
import unnamed.mu2;
import unnamed.v67;

public class BaseFragment extends ju2 {

    protected mu2 activity;

    public BaseFragment() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = context instanceof mu2 ? (mu2) context : getActivity();
    }

    public final void setViewBinding(v67 binding) {
    }

    @Override
    public void onDestroyView() {
        H = true;
    }

}
