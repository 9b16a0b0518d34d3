/*
 * Keeps a game-detail screen's GameDetail in `game` across recreation and gives the base
 * fragment's view lookups a root view to search. It saves and restores `game` in the
 * instance-state bundle under "juego". It reroutes five base methods by thread. `createAlert` and
 * `loadStores` run their superclass body on a worker thread through BackgroundExecutor.
 * `onAlertCreated`, `buildAvailabilityOptions` and `validateAndCreate` run theirs on the main
 * thread through UiThreadExecutor.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameDetailFragment3 extends BaseGameFragment
		implements HasViews {
	private final OnViewChangedNotifier _fi_injector = new OnViewChangedNotifier();
	private View rootView;

	private void restoreArguments(@Nullable final Bundle savedInstanceState) {
		restoreGame(savedInstanceState);
	}

	private void restoreGame(@Nullable final Bundle savedInstanceState) {
		// On a first creation there is no bundle, so `game` keeps whatever value it already holds.
		if(savedInstanceState==null) {
			return;
		}
		final model.GameDetail juego = (model.GameDetail) savedInstanceState.getSerializable("juego");
		game = juego;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Makes this fragment's notifier the current one only while the superclass `onCreate`
		// runs, then puts the previous one back so other fragments are unaffected.
		final OnViewChangedNotifier _fi_old_injector = OnViewChangedNotifier.replaceNotifier(_fi_injector);
		// Restores before `super.onCreate`, so `game` already holds the saved value when the
		// superclass creation code runs.
		restoreArguments(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(_fi_old_injector);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The superclass view is kept so `internalFindViewById` has a root to search.
		return rootView = super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so lookups after the view is gone return null instead of reaching into a
		// discarded layout.
		rootView=null;
	}

	@Override
	void createAlert() {
		// The call returns at once and the superclass body runs later on a worker thread, so
		// callers must not expect its work done on return.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					GameDetailFragment3.super.createAlert();
				} catch(Throwable _t) {
					// Any failure in the background body is passed to the default uncaught
					// handler, so it is reported rather than swallowed by the executor.
					final Thread.UncaughtExceptionHandler ue = Thread.getDefaultUncaughtExceptionHandler();
					ue.uncaughtException(Thread.currentThread(), _t);
				}
			}
		});
	}

	@Override
	void loadStores() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					GameDetailFragment3.super.loadStores();
				} catch(Throwable _t) {
					final Thread.UncaughtExceptionHandler ue = Thread.getDefaultUncaughtExceptionHandler();
					ue.uncaughtException(Thread.currentThread(), _t);
				}
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Written under the same "juego" key that `restoreGame` reads back.
		savedInstanceState.putSerializable("juego", game);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fires after `super.onViewCreated`, once the view returned by `onCreateView` is stored in
		// `rootView`.
		_fi_injector.notifyViewChanged(this);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		View rootView = this.rootView;
		// `rootView` is null before `onCreateView` and after `onDestroyView`, so lookups then
		// yield null.
		if(rootView==null) {
			return null;
		}
		return (T) rootView.findViewById(id);
	}

	@Override
	void onAlertCreated(final java.lang.Object result) {
		// Runs the superclass body on the main thread, so it may touch views even when called from
		// the background tasks above.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				GameDetailFragment3.super.onAlertCreated(result);
			}
		}, 0L);
	}

	@Override
	void buildAvailabilityOptions() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				GameDetailFragment3.super.buildAvailabilityOptions();
			}
		}, 0L);
	}

	@Override
	void validateAndCreate() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				GameDetailFragment3.super.validateAndCreate();
			}
		}, 0L);
	}
}
