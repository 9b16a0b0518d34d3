/*
 * Lists the alerts of a single game, showing each alert's HTML text and optional rating with a
 * delete button. Confirming the delete passes the entry's gameId to the AlertListFragment given at
 * construction. The adapter does not change its own list; the rows change only when the list the
 * adapter holds is changed and the adapter is notified.
 */
package adapters;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;


import app.ui.AlertListFragment;

import com.google.android.material.button.MaterialButton;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import java.util.List;

import model.GameEntry;
import util.AppSettings;

public class GameAlertsAdapter extends RecyclerView.Adapter<GameAlertsAdapter.GameAlertViewHolder> {

    private final int selectedIndex = -1;
    AlertListFragment callback;
    DashboardActivity activity;
    List<GameEntry> alerts;
    /**
     * The list is held by reference, not copied.
     */
    public GameAlertsAdapter(DashboardActivity a, AlertListFragment frag, List<GameEntry> alerts) {
        this.activity = a;
        this.alerts = alerts;
        this.callback = frag;
    }

    @Override
    public GameAlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.juego_detalle_alertas_item, parent, false);
        // Each holder receives the fragment so its delete dialog can call back into it.
        return new GameAlertViewHolder(v, callback);
    }

    @Override
    public void onBindViewHolder(GameAlertViewHolder holder, int position) {
        GameEntry alert = alerts.get(position);

        holder.bind(alert,activity);
        if(AppSettings.areAnimationsEnabled())
        {
            onItemAppear(holder.container, position);
        }
    }

    private void onItemAppear(View view, int position)
    {
    }
    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return alerts != null ? alerts.size() : 0;
    }

    public List<GameEntry> getAlerts() {
        return alerts;
    }

    @Override
    public void onViewRecycled(@NonNull GameAlertViewHolder holder) {

    }

    /**
     * Holds one alert row; the callback is fixed at creation while the entry changes on every
     * bind.
     */
    static class GameAlertViewHolder extends RecyclerView.ViewHolder {
        AlertListFragment callback;
        TextView text;           // genre
        TextView extraText;      // rating
        CardView card;
        MaterialButton deleteButton;  // acciones
        FrameLayout container;

        public GameAlertViewHolder(View v, AlertListFragment callback) {
            super(v);
            this.callback = callback;
            text = v.findViewById(R.id.juego_alerta_item_text);
            extraText = v.findViewById(R.id.juego_alerta_item_text_extra);
            card = v.findViewById(R.id.card_view);
            deleteButton = v.findViewById(R.id.juego_alerta_item_btn);

            container = v.findViewById(R.id.container);
        }

        public void bind(GameEntry game, DashboardActivity a) {

            text.setText(Html.fromHtml(game.genre));
            // The rating is trimmed first, so a whitespace-only value such as "  " hides the extra
            // text just like null or empty.
            if (game.rating != null && game.rating.trim().length()>0) {
                extraText.setText(Html.fromHtml(game.rating));
                extraText.setVisibility(View.VISIBLE);
            } else {
                extraText.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind so it always captures the entry now shown,
            // not one from an earlier use of the row.
            deleteButton.setOnClickListener(v->{
                showDeleteDialog(a,game,v);
            });
        }

        private void showDeleteDialog(DashboardActivity a, GameEntry game, View v) {
            new MaterialAlertDialogBuilder(a)
                    .setTitle("Eliminar alerta")
                    .setMessage("¿Deseas eliminar la siguiente alerta?\n\n"  +  Html.fromHtml(game.genre))
                    .setPositiveButton("Eliminar", (dialog, which) -> {
                        // Nothing is deleted on Cancel; on confirm, the fragment gets only the
                        // gameId and the dialog is closed.
                        callback.deleteAlert(game.gameId);
                        dialog.dismiss();
                    })
                    .setNegativeButton("Cancelar", (dialog, which) -> dialog.dismiss())
                    .show();
        }

    }
}
