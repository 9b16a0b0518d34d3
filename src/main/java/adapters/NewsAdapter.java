/*
 * Shows news items as cards in a RecyclerView for a DashboardActivity. A null entry in newsItems
 * marks a loading slot: getItemViewType maps it to type 0, onCreateViewHolder inflates the
 * placeholder layout for that type, and onBindViewHolder leaves it unbound. Non-null items bind
 * title, source and image, plus a click that passes item.date to AppUtils.openUrl.
 */
package adapters;

import model.NewsItem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import util.AppUtils;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
  public ArrayList<NewsItem> newsItems;
  DashboardActivity activity;
  private int lastPosition = -1;

  public NewsAdapter(DashboardActivity a) {
    this.activity = a;
    this.newsItems = new ArrayList<>();
  }

  /**
   * Appends 21 null entries, since i runs from 0 through 20 inclusive, and notifies the adapter
   * after each one.
   */
  public void addPlaceholders() {
    for (int i = 0; i <= 20; i++) {
      newsItems.add(null);
      notifyDataSetChanged();
    }
  }

  @Override
  public void onBindViewHolder(NewsViewHolder holder, int i) {
    NewsItem news = newsItems.get(i);
    if (news != null) {
      holder.bind(news, activity);
    }
  }

  @Override
  public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v =
        LayoutInflater.from(activity)
            .inflate(
                viewType == 0
                        ? R.layout.noticias_grid_item_placeholder
                        : R.layout.noticias_grid_item,
                parent,
                false);
    return new NewsViewHolder(v);
  }

  @Override
  public void onViewRecycled(NewsViewHolder holder) {
    holder.stopAnimation();
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty.
    return newsItems != null ? newsItems.size() : 0;
  }

  // Null entries are shown as loading placeholders.
  @Override
  public int getItemViewType(int position) {
    return newsItems.get(position) == null ? 0 : 1;
  }

  static class NewsViewHolder extends RecyclerView.ViewHolder {
    TextView textView, dateText;
    ImageView photo;
    CardView card;

    public NewsViewHolder(View itemView) {
      super(itemView);
      this.textView = itemView.findViewById(R.id.noticia_text);
      this.photo = itemView.findViewById(R.id.noticia_foto);
      this.dateText = itemView.findViewById(R.id.noticia_fecha);
      this.card = itemView.findViewById(R.id.container);
    }

    public void bind(NewsItem item, DashboardActivity a) {
      // Null items return before any view is touched, matching the placeholder rows that
      // onBindViewHolder never binds.
      if (item == null) {
        return;
      }
      AppUtils.loadImage(a, item.imageUrl, this.photo);
      this.textView.setText(item.title);
      this.dateText.setText(item.source);
      this.itemView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              AppUtils.openUrl(a, item.date);
            }
          });
    }

    /**
     * Called from onViewRecycled to stop any animation left on the card before the holder is
     * reused.
     */
    public void stopAnimation() {
      card.clearAnimation();
    }
  }
}
