package app.ui;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.mirobex.app.R;

import model.StoreLink;

import java.util.List;

/**
 * Binds the promociones_list layout to the PromotionsFragment fields. Loading and list updates run
 * through pd helpers instead of being called inline.
 */
public final class PromotionsListFragment extends PromotionsFragment implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();
  private View rootView;

  private void injectMembers(@Nullable Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    // The value returned by OnViewChangedNotifier.c is passed back after super.onCreate, so lifecycleHelper stays
    // installed only for the duration of this call.
    OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
    injectMembers(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previous);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    // Inflates its own layout only when the superclass returns no view.
    if (rootView == null) rootView = inflater.inflate(R.layout.promociones_list, container, false);
    return rootView;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // View references are dropped so the destroyed hierarchy is not kept alive while the fragment
    // instance lives on.
    rootView = null;
    recyclerView = null;
    placeholderView = null;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    lifecycleHelper.a(this);
  }

  @Override public <T extends View> T h(@IdRes int id) {
    // Returns null before the view is created or after it is destroyed. The cast is unchecked, so
    // the caller's type must match the view.
    return (T) (rootView == null ? null : rootView.findViewById(id));
  }

  @Override void loadPromotions() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override public void execute() {
        try {
          PromotionsListFragment.super.loadPromotions();
        } catch (Throwable throwable) {
          Thread.getDefaultUncaughtExceptionHandler()
              .uncaughtException(Thread.currentThread(), throwable);
        }
      }
    });
  }

  @Override public void refresh() {
      UiThreadExecutor.runTask("", () -> PromotionsListFragment.super.refresh(), 0);
  }

  @Override void applyPromotions(final List<StoreLink> promotions) {
      UiThreadExecutor.runTask( "", () -> PromotionsListFragment.super.applyPromotions(promotions), 0);
  }

  @Override public void r(final HasViews finder) {
    recyclerView = finder.internalFindViewById(R.id.promociones_listado);
    placeholderView = finder.internalFindViewById(R.id.promociones_listado_lista);
    // setupList runs only after both views have been looked up.
    setupList();
  }
}
