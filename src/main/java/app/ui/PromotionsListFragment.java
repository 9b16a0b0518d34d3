/*
 * Promotions list fragment built on PromotionsFragment. It keeps the inflated root so `h` can find
 * child views by id. In `r` it binds the recycler and placeholder views, then calls `setupList`.
 * Loading goes through `pd.a_2.f`, while refreshing and applying promotions go through `pd.b_2.d`
 * before reaching the superclass.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.mirobex.app.R;

import model.StoreLink;

import java.util.List;

public final class PromotionsListFragment extends PromotionsFragment implements qd.a_2, qd.b_2 {

  private final qd.c_2 lifecycleHelper = new qd.c_2();
  private View rootView;

  private void injectMembers(@Nullable Bundle savedInstanceState) {
    qd.c_2.b(this);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    // The helper returned here is passed back to `qd.c_2.c` once `super.onCreate` finishes, which
    // restores it.
    qd.c_2 previous = qd.c_2.c(lifecycleHelper);
    injectMembers(savedInstanceState);
    super.onCreate(savedInstanceState);
    qd.c_2.c(previous);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    // The promociones_list layout is used only when the superclass supplies no view.
    if (rootView == null) rootView = inflater.inflate(R.layout.promociones_list, container, false);
    return rootView;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    rootView = null;
    // Both bound views are dropped with the root, so `h` and these fields stop pointing at the
    // destroyed hierarchy.
    recyclerView = null;
    placeholderView = null;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    lifecycleHelper.a(this);
  }

  @Override public <T extends View> T h(@IdRes int id) {
    return (T) (rootView == null ? null : rootView.findViewById(id));
  }

  @Override void loadPromotions() {
    pd.a_2.f(new pd.a_2.b_2("", 0, "") {
      @Override public void g() {
        try {
          PromotionsListFragment.super.loadPromotions();
        } catch (Throwable throwable) {
          // A Throwable from the superclass load is passed to the default uncaught exception
          // handler instead of escaping `g()`.
          Thread.getDefaultUncaughtExceptionHandler()
              .uncaughtException(Thread.currentThread(), throwable);
        }
      }
    });
  }

  @Override public void refresh() {
      pd.b_2.d("", () -> PromotionsListFragment.super.refresh(), 0);
  }

  @Override void applyPromotions(final List<StoreLink> promotions) {
      // The list is captured by the lambda and passed unchanged to the superclass.
      pd.b_2.d( "", () -> PromotionsListFragment.super.applyPromotions(promotions), 0);
  }

  @Override public void r(final qd.a_2 finder) {
    recyclerView = finder.h(R.id.promociones_listado);
    // Both views must be set before `setupList` runs.
    placeholderView = finder.h(R.id.promociones_listado_lista);
    setupList();
  }
}
