/*
 * The multi-choice listener keeps a list of checked indices in step with the boxes, and the OK
 * listener passes that list to the hosting activity. That activity must implement OnEraseListener,
 * or the cast fails. Cancel sends nothing.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Asks which layers to clear: Gesture (0), Shape (1), Sticker (2). OK hands the chosen indices to
 * the activity.
 */
public class EraseDialog extends DialogFragment {

    public interface OnEraseListener {
        /**
         * The list has a raw type, but it only ever holds Integer indices.
         */
        void onEraseSelected(ArrayList result);
    }

    /**
     * Holds indices in the order they were checked. The listener receives this same list, not a
     * copy.
     */
    private final ArrayList<Integer> selected = new ArrayList<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(this.getActivity())
                .setTitle("Erase")
                .setMultiChoiceItems(new String[]{"Gesture", "Shape", "Sticker"}, null, new ChoiceListener())
                .setPositiveButton("OK", new OkListener())
                .setNegativeButton("Cancel", null)
                .create();
    }

    class ChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            if (isChecked) {
                EraseDialog.this.selected.add(which);
            } else {
                // Removes by value; remove(int) would instead treat which as a position in the
                // list.
                EraseDialog.this.selected.remove(Integer.valueOf(which));
            }
        }
    }

    class OkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((OnEraseListener) EraseDialog.this.getActivity()).onEraseSelected(EraseDialog.this.selected);
        }
    }
}
