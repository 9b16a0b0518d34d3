/*
 * Shows one promotion as a Material alert dialog whose body is the promocion_grid_detalle layout.
 * onCreateDialog inflates that layout, binds its views to fields, builds the dialog with "Ir a la
 * promoción" and "Cerrar" buttons, and calls populate to fill the views from the StoreLink before
 * showing it. populate sets a transition name from the position and hides the date or code block
 * when it has no text. In compact mode it also hides the title and action button. The factory
 * returns a PromotionFragment, which restores the promotion and position from saved state and
 * rebinds the same fields from its own view.
 */
package app.ui;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.mirobex.app.R;


import model.StoreLink;

import util.AppUtils;
import util.HtmlImageGetter;

public class PromotionDialogFragment extends DialogFragment {
    int position;
    StoreLink promotion;
    View container;
    TextView titleView;
    ImageView bigImageView;
    TextView textView;
    TextView dateText;
    TextView dateLabel;
    View dateBlock;
    TextView codeText;
    View codeBlock;
    TextView codeLabel;
    MaterialButton copyCodeButton;
    Button actionButton;

    private void openPromotionUrl(DialogInterface dialog, int which) {
        AppUtils.openUrl(getActivity(), promotion.url);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void copyCode(View view) {
        // The clipboard is fetched through the activity, so this needs the fragment to be
        // attached; nothing is copied when the service is absent.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        if(clipboard != null) {
            // The promotion's note is the text copied, under the clip label "label", and the same
            // text appears in the confirmation message.
            ClipData clip = ClipData.newPlainText("label", promotion.note);
            clipboard.setPrimaryClip(clip);
            AppUtils.showMessage(container, "Código " + promotion.note + " copiado al portapapeles");
        }
    }

    private void openPromotionLink(View view) {
        AppUtils.openUrl(getActivity(), promotion.url);
    }

    public static PromotionDialogFragment newInstance(final StoreLink promocion, final int pos) {
        // The promotion and position go straight into fields while the arguments bundle stays
        // empty; setRetainInstance keeps this instance, and so those fields, across activity
        // re-creation.
        final PromotionDialogFragment fragment = new PromotionFragment();
        final Bundle args = new Bundle();
        fragment.promotion  = promocion;
        fragment.position   = pos;

        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        // In compact mode no fragment view is created; returning null also means onViewCreated is
        // not called.
        if(AppUtils.isCompact(context)) {
            return null;
        }
        return inflater.inflate(R.layout.promocion_grid_detalle, null);
    }

    public void populate()
    {
        // The transition name is built from the position, e.g. position 3 gives "promocion_3".
        androidx.core.view.ViewCompat.setTransitionName(container, "promocion_" + this.position);
        if(AppUtils.isCompact(getActivity())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(promotion.icon);
        }
        AppUtils.loadImage(getActivity(), bigImageView, promotion.price);
        // promotion.platform is parsed as HTML, with HtmlImageGetter for embedded images, and
        // LinkMovementMethod makes its links tappable.
        textView.setText(Html.fromHtml(promotion.platform, new HtmlImageGetter(textView), null));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A null or empty logo hides the date block; otherwise the logo text fills dateText.
        if(promotion.logo != null && !promotion.logo.isEmpty()) {
            dateText.setText(promotion.logo);
        } else {
            dateBlock.setVisibility(View.GONE);
        }
        // TextUtils.isEmpty treats null and "" alike, so the copy handler is attached only when
        // there is a code to copy.
        if(TextUtils.isEmpty(promotion.note)) {
            codeBlock.setVisibility(View.GONE);
        } else {
            codeText.setText(promotion.note);
            if(copyCodeButton != null) {
                copyCodeButton.setOnClickListener(view -> copyCode(view));
            }
        }
        // Both buttons are null-checked because a lookup that finds no matching view leaves the
        // field null.
        if(actionButton != null) {
            if(!AppUtils.isCompact(getActivity())) {
                actionButton.setOnClickListener(view -> openPromotionLink(view));
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("promocion", promotion);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.promocion_grid_detalle, null);
        this.container = view.findViewById(R.id.promocion_container);
        this.titleView = view.findViewById(R.id.promocion_titulo);
        this.bigImageView = view.findViewById(R.id.promocion_big_image);
        this.textView = view.findViewById(R.id.bloque_texto_text);
        this.dateText = view.findViewById(R.id.bloque_fecha_text);
        this.dateLabel = view.findViewById(R.id.bloque_fecha_label);
        this.dateBlock = view.findViewById(R.id.bloque_fecha);
        this.codeBlock = view.findViewById(R.id.bloque_codigo);
        this.codeLabel = view.findViewById(R.id.bloque_codigo_label);
        this.copyCodeButton = view.findViewById(R.id.promocion_codigo_boton);
        this.actionButton = view.findViewById(R.id.promocion_boton);
        this.codeText = view.findViewById(R.id.bloque_codigo_text);
        // The title comes from promotion.icon, the same field populate puts in titleView.
        AlertDialog.Builder dialog = new MaterialAlertDialogBuilder(getActivity())
                .setTitle(promotion.icon)
                .setPositiveButton("Ir a la promoción",
                        (dialog2, id) -> openPromotionUrl(dialog2, id)
                )
                .setNegativeButton("Cerrar",
                        (dialog2, id) -> dismissDialog(dialog2, id)
                )
                .setView(view);
        // populate runs before show so the views are filled when the dialog first appears; it
        // depends on the fields bound just above.
        populate();
        // show() displays the dialog and returns it, so an already-shown dialog is handed back to
        // the DialogFragment.
        return dialog.show();
    }

}
