/*
 * Shows a game's videos as cards, each described by a Platform object. The list starts empty, and
 * callers fill it through getVideos, which returns the adapter's own list. bind uses video.code as
 * the title and video.name as the image source. A card tap logs a view for the game and opens
 * VideoFullscreenActivity_ with video.iconUrl under the key video and video.code under titulo.
 */
package adapters;

import model.GameDetail;
import model.Platform;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;
import com.mirobex.app.VideoFullscreenActivity_;

import util.AnalyticsTracker;
import util.AppSettings;
import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {
  List<Platform> videos;
  DashboardActivity activity;
  GameDetail game;
  private final int selectedPosition = -1;

  public VideoListAdapter(DashboardActivity activity, GameDetail g) {
    this.activity = activity;
    this.videos = new ArrayList<>();
    this.game = g;
  }

  private void animateItem(View v, int i) {}

  /**
   * Returns the live list, not a copy, so callers that add to it must notify the adapter
   * themselves.
   */
  public List<Platform> getVideos() {
    return this.videos;
  }

  @Override
  public void onBindViewHolder(VideoViewHolder holder, int position) {
    holder.bind(videos.get(position), activity);
    if (AppSettings.areAnimationsEnabled()) {
      animateItem(holder.container, position);
    }
  }

  @Override
  public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v =
        LayoutInflater.from(activity)
            .inflate(R.layout.juego_detalle_video_item, parent, false);
    // Each holder receives the game and the activity because its click handler needs them for
    // logging and for launching the fullscreen activity.
    return new VideoViewHolder(v, game, activity);
  }

  @Override
  public void onViewRecycled(VideoViewHolder holder) {
    // Clears any animation left on the container before the holder is reused.
    holder.stopAnimation();
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty.
    return videos != null ? videos.size() : 0;
  }

  static class VideoViewHolder extends RecyclerView.ViewHolder {
    GameDetail game;
    TextView titleText;
    DashboardActivity activity;
    ImageView thumbnail;
    CardView card;
    FrameLayout container;

    public VideoViewHolder(View itemView, GameDetail g, DashboardActivity a) {
      super(itemView);
      game = g;
      titleText = itemView.findViewById(R.id.juego_video_item_titulo);
      thumbnail = itemView.findViewById(R.id.juego_video_item_imagen);
      card = itemView.findViewById(R.id.card_view);
      container = itemView.findViewById(R.id.container);
      this.activity = a;
    }

    public void bind(final Platform video, final DashboardActivity a) {
      titleText.setText(video.code);
      AppUtils.loadImage(a, video.name, thumbnail);
      card.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The view is logged before the fullscreen activity starts, tagged with the game and
              // the video's iconUrl, which is also the value passed under the video key.
              AnalyticsTracker.forContext(a).logVideoView(game, video.iconUrl);
              Intent intent = new Intent(a, VideoFullscreenActivity_.class);
              Bundle extras = new Bundle();
              extras.putString("video", video.iconUrl);
              extras.putString("titulo", video.code);
              intent.putExtras(extras);
              a.startActivity(intent);
            }
          });
    }

    public void stopAnimation() {
      container.clearAnimation();
    }
  }
}
