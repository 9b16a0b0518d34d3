/*
 * Shows a user's game alerts as cards in a RecyclerView and handles deleting them. Each card shows
 * the entry's title, developer, cover, platform icon, HTML alert text and optional extra text.
 * Tapping a card opens the game detail screen with a shared-element transition. The delete button
 * asks for confirmation, then starts a DeleteAlertTask. That task calls GameDao off the main
 * thread and afterwards edits the adapter's list in place and notifies the RecyclerView, or logs
 * the user out when the call returns an IllegalAccessException.
 */
package adapters;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import api.GameDao;
import model.GameEntry;
import util.AppSettings;
import util.AppUtils;

public class AlertListAdapter extends RecyclerView.Adapter<AlertListAdapter.AlertViewHolder> {

    private final int selectedIndex = -1;
    DashboardActivity activity;
    List<GameEntry> alerts;

    /**
     * The list is kept by reference, so removals made by DeleteAlertTask change the caller's list
     * as well.
     */
    public AlertListAdapter(DashboardActivity a,
                            List<GameEntry> alerts) {
        this.activity = a;
        this.alerts = alerts;

    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.alertas_list_item, parent, false);
        // The holder keeps the adapter so a delete started from the row can reach the list it must
        // shrink.
        return new AlertViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(AlertViewHolder holder, int position) {
        GameEntry alert = alerts.get(position);
        holder.bind(alert, activity);
        if(AppSettings.areAnimationsEnabled())
        {
            onItemAppear(holder.container, position);
        }
    }
    private void onItemAppear(View view, int position)
    {
    }

    @Override
    public void onViewRecycled(AlertViewHolder holder)
    {
        // Stops any animation still running on the container so a reused view does not carry it
        // into its next row.
        holder.clearItemAnimation();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return alerts != null ? alerts.size() : 0;
    }

    public List<GameEntry> getAlerts() {
        return alerts;
    }

    static class AlertViewHolder extends RecyclerView.ViewHolder {

        GameEntry alert;

        TextView nameText, editionText;
        ImageView platformIcon, coverImage;
        TextView alertText , extraText;

        ViewGroup  cardView;

        FrameLayout container;
        AlertListAdapter adapter;
        public AlertViewHolder(View v, AlertListAdapter a) {
            super(v);


            adapter = a;

            nameText = v.findViewById(R.id.alerta_list_item_nombre);
            editionText = v.findViewById(R.id.alerta_list_item_edicion);
            platformIcon = v.findViewById(R.id.alerta_list_item_icon_plataforma);
            coverImage = v.findViewById(R.id.alerta_list_item_portada);
            alertText = v.findViewById(R.id.alertaTextView);
            extraText = v.findViewById(R.id.alertaTextExtra);

            cardView = v.findViewById(R.id.card_view);

            container = v.findViewById(R.id.container);
        }

        public void bind(GameEntry game, DashboardActivity a) {
            alert = game;
            // A null entry only resets the stored reference; every view keeps its previous content
            // and listeners.
            if (game != null)
            {

                nameText.setText(AppUtils.getDisplayTitle(game.title, game.url));

                alertText.setText(Html.fromHtml(game.genre));
                editionText.setText(game.developer);

                // An empty developer string hides the edition view; any other value shows it.
                editionText.setVisibility(game.developer.isEmpty() ? View.GONE : View.VISIBLE);

                // Cargar la imagen usando AppUtils
                AppUtils.loadImage(a, game.imageUrl, coverImage);

                    // Aquí se establece dinámicamente el icono según la plataforma del juego
                    int icon = AppUtils.getPlatformIconRes(a,game.publisher);
                    platformIcon.setImageResource(icon);


                alert = game;
                // Extra text is shown only for a non-null, non-empty rating; otherwise it is set
                // to GONE, which also hides text left over from a reused row.
                if (game.rating != null && game.rating.length() > 0) {
                    extraText.setText(Html.fromHtml(game.rating));
                    extraText.setVisibility(View.VISIBLE);
                } else {
                    extraText.setVisibility(View.GONE);
                }

                // The same string is passed to openGameDetail below so the card can be matched as
                // the shared element, e.g. year 7 gives "container_juego_7".
                ViewCompat.setTransitionName(cardView, "container_juego_"+game.year);


                cardView.setOnClickListener(v->{
                    // The cast holds because onCreateViewHolder inflates rows with the
                    // DashboardActivity as context.
                    DashboardActivity a1 = (DashboardActivity) v.getContext();
                    List<View> platformIcons = new ArrayList<>();
                    platformIcons.add(cardView);
                    AppUtils.openGameDetail(a1, game.year,AppUtils.getDisplayTitle(game.title, game.url), game.imageUrl, game.publisher, game.developer,platformIcons,null,"container_juego_"+game.year);
                });

                MaterialButton btnMenos = cardView.findViewById(R.id.alerta_list_item_botonera_eliminar);
                btnMenos.setOnClickListener(v->{
                    showDeleteDialog(a,game,v);

                });
            }
        }

        public void clearItemAnimation()
        {
            container.clearAnimation();
        }
        private void showDeleteDialog(DashboardActivity a, GameEntry game, View v) {
            // Concatenating the Html.fromHtml result turns it into plain text without styling. The
            // developer, with a leading space, is added only when it is non-null and non-empty.
            new MaterialAlertDialogBuilder(a)
                    .setTitle("Eliminar alerta")
                    .setMessage("¿Deseas eliminar la siguiente alerta?\n\n" + AppUtils.getDisplayTitle(game.title, game.url) + (game.developer!=null && !game.developer.isEmpty() ?" "+game.developer:"") +" para " + game.subtitle + "\n" + Html.fromHtml(game.genre))
                    .setPositiveButton("Eliminar", (dialog, which) -> {
                        deleteAlert(game);
                    })
                    .setNegativeButton("Cancelar", (dialog, which) -> dialog.dismiss())
                    .show();
        }

        private void deleteAlert(GameEntry game)
        {
            // An AsyncTask runs only once, so each deletion creates a new task.
            new DeleteAlertTask(adapter,game).execute();
        }

    }
    static class DeleteAlertTask extends AsyncTask<Void,Void,Object> {

        /**
         * A weak reference lets the adapter be collected while the call is pending; onPostExecute
         * then finds null and drops the result.
         */
        WeakReference<AlertListAdapter> adapter = null;
        GameEntry alert = null;

        public DeleteAlertTask(AlertListAdapter a, GameEntry alert)
        {
            adapter = new WeakReference<>(a);
            this.alert = alert;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            AlertListAdapter a = adapter.get();
            // Runs on a background thread with the stored credentials. The result may itself be an
            // exception object, which onPostExecute inspects.
            return GameDao.removeAlert(AppSettings.getUsername(), AppSettings.getPassword(), alert.gameId);
        }

        @Override
        protected void onPostExecute(Object result) {
            AlertListAdapter a = adapter.get();
            if (a == null) return;
            // Any result other than an IllegalAccessException, null included, is handled as a
            // successful deletion.
            if(result instanceof IllegalAccessException)
            {
                AppUtils.logout(a.activity, true);
            }
            else {

                // The position is found only on completion because the list may have changed
                // meanwhile. An entry that is already gone ends here. Example: with [A, B, C] and
                // B deleted, pos is 1, B is removed and item 1 is notified.
                int pos = a.getAlerts().indexOf(alert);
                if (pos < 0) return;
                a.alerts.remove(alert);
                a.notifyItemRemoved(pos);
                // The confirmation is shown on the activity's navigationView.
                AppUtils.showMessage(a.activity.navigationView, "Alerta eliminada");
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertListAdapter a = adapter.get();

        }
    }
}
