/*
 * Shows store promotions in a horizontal RecyclerView whose adapter sits in a static field and is
 * reused by every new view. setupList attaches the adapter; when it has no items it calls refresh,
 * which notifies the host callback and then loads through loadPromotions. applyPromotions replaces
 * the adapter's items and tells the callback to show selectedIndex. Each row shows a store image
 * or name, a title and an HTML message. Its button opens the store URL, and the card opens a
 * detail fragment with a shared-element transition.
 */
package app.ui;

import model.StoreLink;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.GameDao;

import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import util.AppUtils;
import util.FragmentHost;
import util.HtmlImageGetter;

import java.util.ArrayList;
import java.util.List;

public class PromotionsFragment extends Fragment {

    /**
     * May be null, and each use in this class checks it first.
     */
    public FragmentHost callback;

    /**
     * Returns an instance with an empty arguments Bundle and setRetainInstance(true).
     */
    public static PromotionsFragment newInstance() {
        PromotionsListFragment f = new PromotionsListFragment();
        f.setArguments(new Bundle());
        f.setRetainInstance(true);
        return f;
    }

    /**
     * Passed unchanged to callback.replaceFragment; it stays -1 unless other code sets it.
     */
    public int selectedIndex = -1;

    View placeholderView;

    RecyclerView recyclerView;

    /**
     * This field is static, so the adapter and its items outlive this fragment; each new view
     * hands it the current activity.
     */
    static PromotionAdapter adapter;

    void setupList() {
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mgr = new LinearLayoutManager(getActivity());
        mgr.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(mgr);

        if (adapter == null) {
            adapter = new PromotionAdapter(getActivity());
        }
        // Reset on each setup so clicks, image loads and the DashboardActivity casts use the
        // current activity rather than the one that created the adapter.
        adapter.context = getActivity();

        recyclerView.setAdapter(adapter);

        // Only a missing or empty item list triggers a load. Otherwise the existing items are
        // shown and the callback is told to show selectedIndex.
        if (adapter.items == null || adapter.items.isEmpty()) {
            refresh();
        } else if (callback != null) {
            callback.replaceFragment(this, selectedIndex);
        }
    }

    void loadPromotions() {
        // Skipped when getActivity() returns null, and then nothing is applied.
        if (getActivity() != null) {
            List<StoreLink> promotions = GameDao.getPromotions(getActivity());
            applyPromotions(promotions);
        }
    }

    void applyPromotions(List<StoreLink> promotions) {

        // Returns before touching the adapter when isAdded() is false, so the items stay unchanged.
        if (!isAdded()) {
            return;
        }

        // limpiamos los items del adapter
        int count = adapter.items.size();
        adapter.items.clear();
        adapter.notifyItemRangeRemoved(0, count);
        // vamos insertando los nuevos items
        for (StoreLink store : promotions) {
            adapter.items.add(store);
            adapter.notifyItemInserted(adapter.items.size() - 1);
        }

        if (callback != null) {
            callback.replaceFragment(this, selectedIndex);
        }

    } // applyPromotions()

    public void refresh() {
        if (!isAdded()) {
            return;
        }

        if (callback != null) {
            // Runs before loading, even when loadPromotions then skips for a null getActivity().
            callback.getContainerId(this);
        }
        loadPromotions();
    }

    public static class PromotionAdapter extends RecyclerView.Adapter<PromotionViewHolder> {
        Context context;
        public List<StoreLink> items = new ArrayList<>();

        public PromotionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public PromotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates from the parent's context, not the stored one, and without attaching, since
            // RecyclerView adds the row itself.
            Context context = parent.getContext();
            // infla el layout para la row
            View rootView = LayoutInflater.from(context).inflate(R.layout.promociones_listado, parent, false);
            PromotionViewHolder holder = new PromotionViewHolder(rootView);

            return holder;
        }

        @Override
        public void onBindViewHolder(final PromotionViewHolder holder, final int position) {

            StoreLink promotion = items.get(position);

            // cuando tenemos datos los cargamos
            if (promotion.price != null && promotion.price.length() > 0) {
                AppUtils.loadImage(context, holder.storeIcon, promotion.price);
                holder.storeName.setText("");
            } else if (promotion.name != null && promotion.name.length() > 0) {
                // sin icono mostramos el nombre de la tienda
                holder.storeIcon.setBackgroundResource(0);
                holder.storeName.setText(promotion.name);
            } else {
                holder.storeIcon.setImageDrawable(null);
                holder.storeName.setText("");
            }

            // textos de la promoción
            holder.title.setText(promotion.icon);
            // The platform value is parsed as HTML, with HtmlImageGetter resolving its images, and
            // LinkMovementMethod makes its links clickable.
            holder.message.setText(Html.fromHtml(promotion.platform, new HtmlImageGetter(holder.message), null));
            holder.message.setMovementMethod(LinkMovementMethod.getInstance());

            // botón de ir a la página de la promoción
            holder.actionButton.setOnClickListener((view) -> {
                openStore(promotion, view);
            });

            // nombre de transición para el elemento compartido con los detalles
            ViewCompat.setTransitionName(holder.cardView, "promocion_" + position);

            // ver detalles de la promoción
            holder.cardView.setOnClickListener((view) -> {
                openPromotionDetail(promotion, position, holder, view);
            });

        } // onBindViewHolder()

        private void openStore(StoreLink promotion, View view) {
            // abrimos la página de la promoción de la tienda
            AppUtils.openUrl(context, promotion.url);
        }

        /**
         * On a large screen the detail is shown as a dialog; otherwise it replaces the current
         * fragment with the card as shared element. context must be a DashboardActivity, because
         * both branches cast it.
         */
        private void openPromotionDetail(StoreLink promotion, int position, final PromotionViewHolder holder, View view) {
            PromotionDialogFragment frag = PromotionDialogFragment.newInstance(promotion, position);

            if (AppUtils.isLargeScreen((Activity) view.getContext())) {
                ((DashboardActivity) context).showDialogFragment(frag);
            } else {
                ArrayList<View> views = new ArrayList<>();
                views.add(holder.cardView);

                ((DashboardActivity) context).replaceFragmentWithElements(frag, views);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    } // PromotionAdapter

    static class PromotionViewHolder extends RecyclerView.ViewHolder {
        protected ImageView storeIcon;
        protected TextView storeName;
        protected TextView title;
        protected TextView message;
        protected Button actionButton;
        protected CardView cardView;

        /**
         * Looks each row view up once here, so binding only sets values.
         */
        public PromotionViewHolder(View itemView) {
            super(itemView);

            storeIcon = itemView.findViewById(R.id.icon_tienda);
            storeName = itemView.findViewById(R.id.icon_tienda_nombre);

            title = itemView.findViewById(R.id.promocion_titular);
            message = itemView.findViewById(R.id.message);

            actionButton = itemView.findViewById(R.id.promocion_btn);

            cardView = itemView.findViewById(R.id.promocion_cardview);
        }

    } // PromotionViewHolder

}
