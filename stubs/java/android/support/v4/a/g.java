// Stand-in for android.support.v4.app.DialogFragment under its ProGuard name (Android support library): a fragment whose view is shown in a framework Dialog while the fragment is started.
package android.support.v4.a;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class g extends Fragment {

    /** The dialog that shows this fragment's view. */
    public Dialog f_3;
    private boolean dismissed;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dismissed = false;
    }

    /** Creates the dialog (into f_3) before the view is built. */
    public Dialog a(Bundle savedInstanceState) {
        f_3 = new Dialog(getActivity());
        return f_3;
    }

    /** getDialog */
    public Dialog b() {
        return f_3;
    }

    /** onSaveInstanceState */
    public void d(Bundle outState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        d(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (f_3 == null) {
            a(savedInstanceState);
        }
        View view = getView();
        if (view != null) {
            f_3.setContentView(view);
        }
        f_3.setOwnerActivity(getActivity());
        f_3.setOnDismissListener(dialog -> a(true));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (f_3 != null) {
            f_3.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (f_3 != null) {
            f_3.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (f_3 != null) {
            Dialog dialog = f_3;
            f_3 = null;
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissed = true;
    }

    /** dismiss: closes the dialog and removes the fragment; true allows state loss. */
    public void a(boolean allowStateLoss) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (f_3 != null) {
            f_3.dismiss();
        }
        if (isAdded()) {
            android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction().remove(this);
            if (allowStateLoss) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        }
    }
}
