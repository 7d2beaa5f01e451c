// Stand-in for android.support.v4.app.Fragment under its ProGuard name (Android support library): a framework Fragment with the support members the app calls.
package android.support.v4.a;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class h extends android.app.Fragment {

    /** The fragment manager this fragment was added to. */
    public m A;
    /** The arguments given with e(Bundle). */
    public Bundle p;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        A = new m(getFragmentManager());
        p = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** getContext */
    public Context i() {
        return getContext();
    }

    /** getActivity */
    public FragmentActivity j() {
        return (FragmentActivity) getActivity();
    }

    /** getResources */
    public Resources k() {
        return getResources();
    }

    /** getString */
    public String a(int resId) {
        return getString(resId);
    }

    /** isAdded */
    public boolean m() {
        return isAdded();
    }

    /** setUserVisibleHint */
    public void c(boolean isVisibleToUser) {
        setUserVisibleHint(isVisibleToUser);
    }

    /** startActivity */
    public void a(Intent intent) {
        startActivity(intent);
    }

    /** setArguments */
    public void e(Bundle args) {
        p = args;
        setArguments(args);
    }
}
