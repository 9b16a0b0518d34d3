/*
 * Shows HTML text in a view of a web-detail screen. It falls back to inflating its own layout when
 * the superclass supplies no view, and keeps `htmlText` in the instance state under "texto". Once
 * the view exists, `onViewChanged` finds the text view and calls `setHtmlText`. `onDestroyView`
 * then clears the view references.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.mirobex.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebDetailFragment extends BaseWebFragment
		implements HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier _fi_injector = new OnViewChangedNotifier();
	private View rootView;

	private void inject(@Nullable final Bundle savedInstanceState) {
		// Registers with the notifier current during `onCreate`, which is `_fi_injector`, so
		// `onViewChanged` fires from `onViewCreated`.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		restoreText(savedInstanceState);
	}

	private void restoreText(@Nullable final Bundle savedInstanceState) {
		if(savedInstanceState==null) {
			return;
		}
		// Yields null when the key is absent, which then replaces `htmlText`.
		final java.lang.String texto = savedInstanceState.getString("texto");
		htmlText = texto;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// This fragment's notifier is current only while injection and `super.onCreate` run.
		final OnViewChangedNotifier _fi_old_injector = OnViewChangedNotifier.replaceNotifier(_fi_injector);
		inject(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(_fi_old_injector);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// A view from the superclass takes precedence; only a null result inflates the layout
		// below.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if(rootView!=null) {
			return rootView;
		}
		return rootView = inflater.inflate(R.layout.tienda_detalle_webview, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView=null;
		// Dropped with the view and looked up again in `onViewChanged`.
		textView=null;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("texto", htmlText);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		_fi_injector.notifyViewChanged(this);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		View rootView = this.rootView;
		if(rootView==null) {
			return null;
		}
		return (T) rootView.findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews finder) {
		// The view with id `webview` is cast to TextView, and `setHtmlText` runs only after it is
		// assigned.
		textView = (android.widget.TextView) finder.internalFindViewById(R.id.webview);
		setHtmlText();
	}
}
