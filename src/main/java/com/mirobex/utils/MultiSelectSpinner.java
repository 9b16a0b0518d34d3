/*
 * Spinner that opens a multi-choice dialog instead of a dropdown and shows the chosen items as one
 * comma-separated string, the only entry its adapter holds. checked holds the choices as edited in
 * the dialog, and savedChecked the last confirmed ones. The positive button copies checked into
 * savedChecked and reports indices and strings to the listener; the negative button or cancelling
 * copies them back and restores the text. setItems must be called before the dialog or any
 * setSelection, since they use the arrays it creates. With multiSelect on, the first item excludes
 * all others.
 */
package com.mirobex.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MultiSelectSpinner extends AppCompatSpinner implements
        DialogInterface.OnMultiChoiceClickListener {

    private String title;
    private String positiveText;
    private String negativeText;
    /**
     * -1 means no resource was set, so the matching string field is used.
     */
    private int titleResId = -1;
    private int positiveResId = -1;
    private int negativeResId = -1;
    String[] items = null;
    boolean[] checked = null;
    /**
     * Last confirmed state, copied back into checked when the dialog is dismissed without
     * confirming.
     */
    boolean[] savedChecked = null;
    /**
     * Joined text taken when the dialog opens and shown again on cancel.
     */
    String selectedText = null;
    private boolean multiSelect = false;

    ArrayAdapter<String> adapter;
    private SelectionListener listener;

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super.setAdapter is called directly because this class's own setAdapter throws.
        super.setAdapter(adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item));
    }

    /**
     * Joins checked items in list order, e.g. items A, B, C with A and C checked gives "A, C"; no
     * checked items gives an empty string.
     */
    private String joinSelected() {
        StringBuilder joined = new StringBuilder();
        boolean first = true;
        for (int i=0; i<items.length; i++) {
            if (checked[i]) {
                if (!first) {
                    joined.append(", ");
                }
                joined.append(items[i]);
                first = false;
            }
        }
        return joined.toString();
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        System.arraycopy(checked, 0, savedChecked, 0, checked.length);
        // The listener must be set before the dialog is confirmed; it receives both lists built
        // from the newly saved choices.
        listener.onIndicesSelected(getSelectedIndices());
        listener.onStringsSelected(getSelectedStrings());
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        adapter.clear();
        adapter.add(selectedText);
        // The text goes back first, then the choices, so the spinner and the arrays again show the
        // state from before the dialog opened.
        System.arraycopy(savedChecked, 0, checked, 0, savedChecked.length);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public List<Integer> getSelectedIndices() {
        List<Integer> selection = new LinkedList<Integer>();
        for (int i = 0; i < items.length; ++i) {
            if (checked[i]) {
                selection.add(i);
            }
        }
        return selection;
    }

    public String getSelectedItemsAsString() {
        StringBuilder joined = new StringBuilder();
        boolean first = true;
        for (int i=0; i<items.length; i++) {
            if (checked[i]) {
                if (!first) {
                    joined.append(", ");
                }
                joined.append(items[i]);
                first = false;
            }
        }
        return joined.toString();
    }

    public List<String> getSelectedStrings() {
        List<String> selection = new LinkedList<String>();
        for (int i = 0; i < items.length; ++i) {
            if (checked[i]) {
                selection.add(items[i]);
            }
        }
        return selection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Rejects calls before setItems and indexes past the end.
        if (checked == null || which >= checked.length) {
            throw new IllegalArgumentException("Argument 'which' is out of bounds.");
        }
        if (multiSelect) {
            // the first item and the other items exclude each other
            if (which == 0 && isChecked && checked.length > 1) {
                for (int i = 1; i < checked.length; i++) {
                    checked[i] = false;
                    ((AlertDialog) dialog).getListView().setItemChecked(i, false);
                }
            } else if (which > 0 && checked[0] && isChecked) {
                checked[0] = false;
                ((AlertDialog) dialog).getListView().setItemChecked(0, false);
            }
        }
        // Written after the exclusions so the clicked item keeps its new state; the spinner text
        // updates while the dialog is still open.
        checked[which] = isChecked;
        adapter.clear();
        adapter.add(joinSelected());
    }

    @Override
    public boolean performClick() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        if (titleResId != -1) {
            builder.setTitle(titleResId);
        } else {
            builder.setTitle(title);
        }
        builder.setMultiChoiceItems(items, checked, this);
        // Taken before the dialog shows, so cancelling restores the text as it was.
        selectedText = getSelectedItemsAsString();
        builder.setPositiveButton(positiveResId != -1 ? getContext().getString(positiveResId) : positiveText,
                (dialog, which) -> onPositiveClick(dialog, which));
        builder.setNegativeButton(negativeResId != -1 ? getContext().getString(negativeResId) : negativeText,
                (dialog, which) -> onNegativeClick(dialog, which));
        // Back or an outside touch is handled like the negative button.
        builder.setOnCancelListener(dialog -> onNegativeClick(dialog, DialogInterface.BUTTON_NEGATIVE));
        builder.show();
        return true;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        throw new RuntimeException(
                "setAdapter is not supported by MultiSelectSpinner.");
    }

    public void setItems(List<String> items) {
        // The list needs at least one item, since items[0] is read below; an empty list throws.
        this.items = items.toArray(new String[items.size()]);
        checked = new boolean[this.items.length];
        savedChecked = new boolean[this.items.length];
        adapter.clear();
        adapter.add(this.items[0]);
        Arrays.fill(checked, false);
        // A new item set starts with only the first item checked and confirmed.
        checked[0] = true;
        savedChecked[0] = true;
    }

    public void setItems(String[] items) {
        this.items = items;
        checked = new boolean[items.length];
        savedChecked = new boolean[this.items.length];
        adapter.clear();
        adapter.add(this.items[0]);
        Arrays.fill(checked, false);
        checked[0] = true;
        savedChecked[0] = true;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setNegativeText(int resId) {
        this.negativeResId = resId;
    }

    public void setNegativeText(String text) {
        this.negativeText = text;
    }

    public void setPositiveText(int resId) {
        this.positiveResId = resId;
    }

    public void setPositiveText(String text) {
        this.positiveText = text;
    }

    @Override
    public void setSelection(int index) {
        // Both arrays are set, so a selection made in code counts as confirmed and survives a
        // cancelled dialog.
        for (int i = 0; i < checked.length; ++i) {
            checked[i] = false;
            savedChecked[i] = false;
        }
        if (index >= 0 && index < checked.length) {
            checked[index] = true;
            savedChecked[index] = true;
        } else {
            // An out-of-range index throws after the arrays were cleared, leaving nothing checked.
            throw new IllegalArgumentException("Index " + index + " is out of bounds.");
        }
        adapter.clear();
        adapter.add(joinSelected());
    }

    public void setSelection(List<String> selection) {
        for (int i = 0; i < checked.length; ++i) {
            checked[i] = false;
            savedChecked[i] = false;
        }
        for (String sel : selection) {
            for (int j = 0; j < items.length; ++j) {
                // Matched with equals: every equal entry is checked, and strings not in items are
                // ignored.
                if (items[j].equals(sel)) {
                    checked[j] = true;
                    savedChecked[j] = true;
                }
            }
        }
        adapter.clear();
        adapter.add(joinSelected());
    }

    public void setSelection(int[] selectedIndices) {
        for (int i = 0; i < checked.length; ++i) {
            checked[i] = false;
            savedChecked[i] = false;
        }
        for (int index : selectedIndices) {
            if (index >= 0 && index < checked.length) {
                checked[index] = true;
                savedChecked[index] = true;
            } else {
                // Indexes before the bad one stay checked when this throws.
                throw new IllegalArgumentException("Index " + index + " is out of bounds.");
            }
        }
        adapter.clear();
        adapter.add(joinSelected());
    }

    public void setSelection(String[] selection) {
        for (int i = 0; i < checked.length; ++i) {
            checked[i] = false;
            savedChecked[i] = false;
        }
        for (String sel : selection) {
            for (int j = 0; j < items.length; ++j) {
                if (items[j].equals(sel)) {
                    checked[j] = true;
                    savedChecked[j] = true;
                }
            }
        }
        adapter.clear();
        adapter.add(joinSelected());
    }

    public void setTitle(int resId) {
        this.titleResId = resId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Called only from the positive button, with each list in item order.
     */
    public interface SelectionListener {
        void onIndicesSelected(List<Integer> selectedIndices);

        void onStringsSelected(List<String> selectedStrings);
    }
}
