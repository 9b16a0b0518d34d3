/*
 * Puts an alert-list screen on top of AlertListFragment, wiring its views and sending its work to
 * the right threads. onCreate swaps this instance's eventBus in as the current notifier, so the
 * listener registration lands there. onViewCreated fires eventBus, which makes onViewChanged look
 * up the views through internalFindViewById, attach the click handlers and call setupList.
 * fetchAlerts and requestDeleteAlert run the inherited logic on BackgroundExecutor, while
 * onAlertsLoaded, onAlertDeleted, showAlerts and deleteAlert post theirs to the UI thread. game
 * and loaded survive recreation through the "juego" and "isViewShown" bundle keys.
 */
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

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.mirobex.app.R;

import java.util.List;

import model.GameDetail;
import model.GameEntry;



public final class PriceAlertFragment extends AlertListFragment implements HasViews, OnViewChangedListener
{
/**
 * Notifier owned by this instance; it reaches onViewChanged only because setupFromState registers
 * this listener while eventBus is the current notifier.
 */
private final OnViewChangedNotifier eventBus;
private View rootView;
public PriceAlertFragment()
        {
        this.eventBus = new OnViewChangedNotifier();
        }
private void setupFromState(Bundle savedInstanceState)
        {
        // Registers with whichever notifier is current, which onCreate has just set to eventBus.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.restoreState(savedInstanceState);
        }
private void restoreState(Bundle savedInstanceState)
        {
        // On a first creation there is no bundle, so game and loaded keep their defaults.
        if(savedInstanceState == null)
        {
        return;
        }

        // Restore value of members from saved state
        this.game = (GameDetail) savedInstanceState.getSerializable("juego");
        // The keys must match those written in onSaveInstanceState, or the values come back as
        // null and false.
        this.loaded = savedInstanceState.getBoolean("isViewShown");
        }
@Override public void onCreate(Bundle savedInstanceState)
{
// The notifier must be swapped in before setupFromState registers the listener, and the previous
// one is put back afterwards so other code keeps its own.
OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.eventBus);
this.setupFromState(savedInstanceState);
        // Runs after restoreState, so the superclass's onCreate already sees the restored game and
        // loaded.
        super.onCreate(savedInstanceState);
OnViewChangedNotifier.replaceNotifier(previousInjector);
        }
@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
        // The superclass's view is used when it gives one; only a null result falls back to
        // inflating the alerts layout here.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if(this.rootView == null)
        {
        this.rootView = inflater.inflate(R.layout.juego_detalle_alertas_fragment, container, false);
        }
        return this.rootView;
        }
@Override public void onDestroyView()
        {
        // Clearing rootView makes internalFindViewById return null until a new view is created.
        super.onDestroyView();
        // Release the view references
        this.rootView = null;
        this.emptyStateView = null;
        this.loginPromptView = null;
        this.recyclerView = null;
        this.shimmerView = null;
        this.listContainer = null;
        }
@Override public void onSaveInstanceState(Bundle outState)
        {
        super.onSaveInstanceState(outState);
        outState.putSerializable("juego", this.game);
        outState.putBoolean("isViewShown", this.loaded);
        }
@Override public void onViewCreated(View view, Bundle savedInstanceState)
        {
        super.onViewCreated(view, savedInstanceState);
        // Done after super.onViewCreated so rootView is in place when onViewChanged looks up the
        // views.
        this.eventBus.notifyViewChanged(this);
        }
@Override public <T extends View> T internalFindViewById(int id)
        {
        View currentView = this.rootView;
        // With no root view every lookup yields null, which is why onViewChanged checks each
        // button before using it.
        return currentView == null ? null : (T) currentView.findViewById(id);
        }
@Override void fetchAlerts() {

        // Runs the inherited fetch off the calling thread with an empty id and serial and no
        // delay. Any Throwable is handed to the default uncaught-exception handler so it is not
        // lost on the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L , ""){
        @Override
        public void execute()
        {
        try
        {
         PriceAlertFragment.super.fetchAlerts();
        }
        catch(Throwable ex)
        {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
        }
        }
        });

        }
@Override void onAlertsLoaded(final Object result) {

        // Posts the inherited handling to the UI thread with no delay, because the result may
        // arrive from the background fetch.
        UiThreadExecutor.runTask("",new Runnable() {
@Override public void run() {
        PriceAlertFragment.super.onAlertsLoaded(result);
        }
        }, 0L);


        }
@Override public void onViewChanged(HasViews view)
{
// Any of these fields stays null if its id is absent from the inflated layout.
this.emptyStateView = view.internalFindViewById(R.id.detaller_alertas_sin_alertas);
this.loginPromptView = view.internalFindViewById(R.id.detalle_alertas_no_logged);
this.recyclerView = view.internalFindViewById(R.id.detalle_precios_listado_alertas);
this.shimmerView = view.internalFindViewById(R.id.shimmer_alertas_container);
this.listContainer = view.internalFindViewById(R.id.detalle_precios_listado_alertas_container);

View btnLogin=view.internalFindViewById(R.id.detalle_alertas_btn_identificarme);
View btnNew=view.internalFindViewById(R.id.new_alerta);
View btnNew2=view.internalFindViewById(R.id.new_alerta2);
View btnHelp=view.internalFindViewById(R.id.help_alertas);
View btnHelp2=view.internalFindViewById(R.id.help_alertas2);
// Each button is optional. new_alerta and new_alerta2 both lead to requestAddAlert, and the two
// help ids both lead to openHelp.
if(btnLogin!=null)btnLogin.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
navigateToLogin();
}
});
if(btnNew!=null)btnNew.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
requestAddAlert();
}
});
if(btnNew2!=null)btnNew2.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
requestAddAlert();
}
});
if(btnHelp!=null)btnHelp.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
openHelp();
}
});
if(btnHelp2!=null)btnHelp2.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
openHelp();
}
});
// Called last, after every view field above has been assigned.
this.setupList();
}

@Override
void onAlertDeleted(final Object result) {

// Moves the deletion result onto the UI thread before the superclass handles it.
UiThreadExecutor.runTask("",new Runnable() {
@Override public void run() {
PriceAlertFragment.super.onAlertDeleted(result);
}
}, 0L);

}
@Override public void showAlerts(final List<GameEntry> gamesDetails)
{
// The list is captured as final and handed unchanged to the superclass on the UI thread.
UiThreadExecutor.runTask("", new Runnable() {
@Override
public void run() {

PriceAlertFragment.super.showAlerts(gamesDetails);
}
}, 0L);

}
@Override public void deleteAlert(final int gameId)
{
UiThreadExecutor.runTask("", new Runnable() {
@Override
public void run() {
PriceAlertFragment.super.deleteAlert(gameId);
}
}, 0L);

}
@Override public void requestDeleteAlert(final int position) {

// Runs the inherited delete for the given list position in the background, with the same error
// forwarding as fetchAlerts.
BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L , ""){
@Override
public void execute()
{
try
{
PriceAlertFragment.super.requestDeleteAlert(position);
}
catch(Throwable ex)
{
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
}
}
});

}

}
