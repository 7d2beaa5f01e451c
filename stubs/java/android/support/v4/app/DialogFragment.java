// Stand-in for android.support.v4.app.DialogFragment (Android support library): a fragment whose view is shown in a framework Dialog while the fragment is started.
package android.support.v4.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class DialogFragment extends Fragment {

    /** The dialog that shows this fragment's view. */
    private Dialog dialog;
    private boolean dismissed;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dismissed = false;
    }

    /** Creates the dialog before the view is built. */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        return dialog;
    }

    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Dialog that onCreateDialog returns is ignored here, and only the field the base
        // method sets is used. The support library keeps whatever onCreateDialog returns as the
        // fragment's dialog.
        if (dialog == null) {
            onCreateDialog(savedInstanceState);
        }
        View view = getView();
        if (view != null) {
            dialog.setContentView(view);
        }
        dialog.setOwnerActivity(getActivity());
        dialog.setOnDismissListener(shown -> dismissInternal(true));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            Dialog shown = dialog;
            dialog = null;
            shown.setOnDismissListener(null);
            shown.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissed = true;
    }

    public void dismiss() {
        dismissInternal(false);
    }

    /** Closes the dialog and removes the fragment; true allows state loss. */
    void dismissInternal(boolean allowStateLoss) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (dialog != null) {
            dialog.dismiss();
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
