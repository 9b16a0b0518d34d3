/*
 * Shows a list of Dlc items with price, optional name or label, discount block and cover image.
 * setGames fills the list, notifying the RecyclerView of the removed rows and then of each
 * inserted row. Three constructor flags decide what the name line shows. A tap opens the DLC
 * detail with a shared-element transition keyed on dlcId. When animations are enabled, rows fade
 * in only the first time a new highest position is bound.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import java.util.ArrayList;
import java.util.List;

import model.Dlc;
import util.AppSettings;
import util.AppUtils;

public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.GameViewHolder> {

    private final boolean showPlatform;
    private final boolean showPlatformLabel;
    /**
     * Null until setGames first runs; getItemCount reports 0 while it is null.
     */
    public List<Dlc> games = null;
    private final Context context;
    private final boolean isCompact;
    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate. setGames does not
     * reset it, so after a refill only positions beyond the old maximum fade in.
     */
    private int lastAnimatedPosition = -1;

    // ======================
    // ViewHolder
    // ======================
    static class GameViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        TextView titleText;

        ViewGroup discountBlock;
        TextView nameText;
        TextView discountPercent;
        TextView oldPriceText;
        View itemContainer;



        public GameViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.portada);
            titleText = itemView.findViewById(R.id.bottomText);
            discountBlock = itemView.findViewById(R.id.rebajado_block);

            nameText = itemView.findViewById(R.id.bottomTextNombre);
            discountPercent = itemView.findViewById(R.id.rebajadoPorct);
            oldPriceText = itemView.findViewById(R.id.rebajadoAnterior);
            itemContainer = itemView.findViewById(R.id.item_container);
        }

        public void clearItemAnimation()
        {
            itemContainer.clearAnimation();
        }
    }

    // ======================
    // Constructor
    // ======================
    public GameListAdapter(
            Context context,
            boolean isCompact,
            boolean showPlatform,
            boolean showPlatformLabel
    ) {
        this.context = context;
        this.isCompact = isCompact;
        this.showPlatform = showPlatform;
        this.showPlatformLabel = showPlatformLabel;
    }

    // ======================
    // Adapter
    // ======================
    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.juegos_listado_item_no_border, parent, false);
        return new GameViewHolder(view);
    }

    private void onGameClicked(GameViewHolder holder, Dlc d, View v) {
        // The adapter must be built with a DashboardActivity context for this cast to hold.
        DashboardActivity a = (DashboardActivity) context;
        List<View> platformIcons = new ArrayList<>();
        platformIcons.add(holder.itemContainer);

        // It matches the name set on the item container in onBindViewHolder, so the transition
        // finds its shared view.
        String transitionName = "container_juego_"+d.dlcId;
        AppUtils.openDlcDetail(a, d, platformIcons, null, transitionName);
    }

    private void animateItemEntry(View view, int position)
    {
        // Example: after rows 0 to 5 are bound the value is 5; scrolling back to row 3 does
        // nothing, while row 6 fades in and sets it to 6.
        if(position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fadein);
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    @SuppressLint({"SetTextI18n", "RestrictedApi"})
    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        // The holder's binding position is used for both the list lookup and the animation index.
        final int index = holder.getBindingAdapterPosition(); // índice estable
        Dlc game = games.get(index);

        // Precio
        if(game.price>0) {
            holder.titleText.setText(AppUtils.formatPrice(game.price, context));
            holder.titleText.setTextColor(context.getColor(R.color.mirobex_primary));
        }
        else{
            holder.titleText.setText("No disponible");
            holder.titleText.setTextColor(context.getColor(R.color.mirobex_text_secondary));
        }


        // ======================
        // LÓGICA CONFIGURABLE
        // ======================

        if (!isCompact) {
            if (showPlatform) {
                if(showPlatformLabel)
                    holder.nameText.setText( TextUtils.isEmpty(game.imageUrl) ? "Estándar" : game.imageUrl);
                else
                    AppUtils.setTitleText(holder.nameText,game.name,game.url);

                holder.nameText.setVisibility(View.VISIBLE);
            } else {
                holder.nameText.setVisibility(View.GONE);
            }
        } else {
            AppUtils.setTitleText(holder.nameText,game.name,game.url);
        }
        // -----------------------------
        // RANGE -> OLD PRICE + % DISCOUNT
        // -----------------------------
        if (game.priceRange != null) {

            holder.discountBlock.setVisibility(View.VISIBLE);

            // % DESCUENTO
            holder.discountPercent.setText(
                    "-" + game.priceRange.minPrice + "%"
            );

            // PRECIO ANTERIOR
            holder.oldPriceText.setText(AppUtils.formatPrice(game.priceRange.maxPrice, context));

            // LYNE-THROUGH
            holder.oldPriceText.setPaintFlags(
                    holder.oldPriceText.getPaintFlags() |
                            android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
            );

        } else {
            // sin range -> no mostrar descuento
            holder.discountBlock.setVisibility(View.GONE);
        }



        // The cover URL is read from the releaseDate field.
        String color = game.releaseDate;
        // Portada
            AppUtils.loadImage(context, color, holder.coverImage);


        ViewCompat.setTransitionName(holder.itemContainer, "container_juego_"+game.dlcId);


        // The listener is replaced on every bind so it captures this row's current Dlc.
        holder.itemContainer.setOnClickListener(v->{
            onGameClicked(holder,game,v);
        });
        if(AppSettings.areAnimationsEnabled()) {

                animateItemEntry(holder.itemContainer, index);
        }


    }
    @Override
    public void onViewRecycled(GameViewHolder holder)
    {
        holder.clearItemAnimation();
    }
    @Override
    public int getItemCount() {
        return games != null ? games.size() : 0;
    }

    /**
     * Replaces the contents, not appending; results must be non-null. Example: with 3 old items
     * and 2 new ones, rows 0 to 2 are reported removed, then rows 0 and 1 are reported inserted
     * one by one.
     */
    public void setGames(List<Dlc> results) {
        if(games == null)
            games = new ArrayList<>();
        int I = games.size();
        games.clear();
        notifyItemRangeRemoved(0,I);

        // Items are copied into the adapter's own list, so later changes to results are not
        // reflected.
        for (Dlc dlc : results) {
            games.add(dlc);
            int i = games.size() - 1;
            notifyItemInserted(i);
        }

    }
}
