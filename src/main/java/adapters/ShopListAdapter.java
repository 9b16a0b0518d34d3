/*
 * Lists shops as cards in a RecyclerView. bind fills each card from a ShippingInfo and makes a
 * card tap open StoreDetailFragment through DashboardActivity, passing the card as a shared
 * element. When animations are enabled, onBindViewHolder slides in each position the first time it
 * is reached, using lastAnimatedPosition as a high-water mark. onViewRecycled clears any running
 * animation so it does not carry over to the next bind.
 */
package adapters;

import model.ShippingInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.StoreDetailFragment;

import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import util.AppSettings;
import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ShopViewHolder> {
  public List<ShippingInfo> shops;
  Context context;
  /**
   * Starts at -1 so that position 0 animates on its first bind.
   */
  int lastAnimatedPosition = -1;

  public ShopListAdapter(Context c, List<ShippingInfo> shops) {
    this.context = c;
    this.shops = shops;
  }

  // Slides in only items at positions not animated before.
  private void animateItem(View view, int i) {
    // After positions 0 to 5 have shown, scrolling back to 3 does nothing because 3 is not above
    // 5; only moving on to 6 animates again.
    if (i > lastAnimatedPosition) {
      Animation animation =
          AnimationUtils.loadAnimation(this.context, android.R.anim.slide_in_left);
      view.startAnimation(animation);
      lastAnimatedPosition = i;
    }
  }

  @Override
  public void onBindViewHolder(ShopViewHolder holder, int i) {
    ShippingInfo shop = shops.get(i);
    holder.bind(shop, context);
    if (AppSettings.areAnimationsEnabled()) {
      animateItem(holder.container, i);
    }
  }

  @Override
  public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.tiendas_listado_item, parent, false);
    return new ShopViewHolder(v);
  }

  @Override
  public void onViewRecycled(ShopViewHolder holder) {
    holder.stopAnimation();
  }

  @Override
  public int getItemCount() {
    // No null guard here, so the list given to the constructor must not be null.
    return shops.size();
  }

  class ShopViewHolder extends RecyclerView.ViewHolder {
    public ImageView logo;
    public TextView nameText;
    public TextView countryName;
    public ImageView countryIcon;
    public String shopId;
    CardView card;
    LinearLayout container;
    private ShippingInfo shop;

    public ShopViewHolder(View v) {
      super(v);
      logo = v.findViewById(R.id.tienda_listado_img);
      nameText = v.findViewById(R.id.tienda_listado_name);
      countryIcon = v.findViewById(R.id.tienda_listado_pais_icon);
      countryName = v.findViewById(R.id.tienda_listado_pais_name);
      container = v.findViewById(R.id.container);
      card = v.findViewById(R.id.card_view);
    }

    /**
     * The context is cast to DashboardActivity, so a holder bound with any other context throws
     * when tapped.
     */
    private void openShopDetail(ShippingInfo shop, Context c, View v) {
      StoreDetailFragment detailFrag = StoreDetailFragment.newInstance(shop);
      ArrayList<View> images = new ArrayList<>();
      images.add(this.card);
      ((DashboardActivity) c).replaceFragmentWithElements(detailFrag, images);
    }

    public void bind(ShippingInfo shipping, Context c) {
      this.shop = shipping;
      nameText.setText(shipping.name);
      AppUtils.loadImage(c, logo, shipping.code);
      countryIcon.setImageResource(AppUtils.getShippingIcon(c, shipping.description));
      countryName.setText(shipping.logo);
      // Each card gets a transition name built from the shop code, which is what the
      // shared-element transition started in openShopDetail matches on.
      ViewCompat.setTransitionName(card, "tienda_detalle_" + shipping.code);
      this.shopId = shipping.code;
      card.setOnClickListener(v -> openShopDetail(shipping, c, v));
    }

    public void stopAnimation() {
      container.clearAnimation();
    }
  }
}
