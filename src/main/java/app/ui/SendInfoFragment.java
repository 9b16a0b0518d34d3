/*
 * Adds form-fragment plumbing to BaseFormFragment. It fills the name, version and spinner fields
 * from the view once it exists, and keeps `game` in the instance state under "juego". `sendEmail`
 * runs its superclass body on a worker thread. `hideKeyboard` and `onEmailSent` run theirs on the
 * main thread. The view fields are set in `onViewChanged` and cleared in `onDestroyView`, so they
 * are valid only between those calls.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.mirobex.app.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SendInfoFragment extends BaseFormFragment
		implements HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier _fi_injector = new OnViewChangedNotifier();
	private View rootView;

	private void inject(@Nullable final Bundle savedInstanceState) {
		// Registers on the notifier that is current at this point. Because `onCreate` has just
		// installed `_fi_injector`, `onViewChanged` is later fired from `onViewCreated`.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		restoreGame(savedInstanceState);
	}

	private void restoreGame(@Nullable final Bundle savedInstanceState) {
		// A null bundle on first creation leaves `game` unchanged.
		if(savedInstanceState==null) {
			return;
		}
		final model.GameDetail juego = (model.GameDetail) savedInstanceState.getSerializable("juego");
		game = juego;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Installs this fragment's notifier only for the span of injection and `super.onCreate`,
		// then restores the previous one.
		final OnViewChangedNotifier _fi_old_injector = OnViewChangedNotifier.replaceNotifier(_fi_injector);
		inject(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(_fi_old_injector);
	}

	@Override
	void sendEmail() {
		// The call returns at once; the superclass body runs later on a worker thread.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					SendInfoFragment.super.sendEmail();
				} catch(Throwable _t) {
					// Failures in the background body go to the default uncaught handler instead
					// of being lost.
					final Thread.UncaughtExceptionHandler ue = Thread.getDefaultUncaughtExceptionHandler();
					ue.uncaughtException(Thread.currentThread(), _t);
				}
			}
		});
	}

	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return rootView = super.onCreateView(inflater, container, savedInstanceState);
    }

	@Override
	void hideKeyboard() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				SendInfoFragment.super.hideKeyboard();
			}
		}, 0L);
	}

	@Override
	void onEmailSent(final boolean result) {
		// The result is handed to the superclass on the main thread, so it may update views.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				SendInfoFragment.super.onEmailSent(result);
			}
		}, 0L);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView=null;
		// Clears the field references to views of the destroyed layout; `onViewChanged` assigns
		// them again for the next view.
		nameLayout=null;
		nameInput=null;
		versionLayout=null;
		versionSpinner=null;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Uses the same "juego" key that `restoreGame` reads.
		savedInstanceState.putSerializable("juego", game);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		_fi_injector.notifyViewChanged(this);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		View rootView = this.rootView;
		// Null before `onCreateView` and after `onDestroyView`, so lookups then return null.
		if(rootView==null) {
			return null;
		}
		return (T) rootView.findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews finder) {
		// Each lookup searches `rootView` through `internalFindViewById`.
		nameLayout = (TextInputLayout) finder.internalFindViewById(R.id.sendInfoText_layout);
		nameInput = (EditText) finder.internalFindViewById(R.id.sendInfoText);
		versionLayout = (TextInputLayout) finder.internalFindViewById(R.id.spinner_layout);
		versionSpinner = (MaterialAutoCompleteTextView) finder.internalFindViewById(R.id.spinner);
		// Runs only after all four fields are assigned.
		loadVersionOptions();
	}
}
