/*
 * Shows an email contact form in the layout R.layout.email and wires its widgets into the fields
 * inherited from ContactFragment. During onCreate it registers itself with its own view notifier.
 * Once the view exists, onViewChanged looks up the send button, subject spinner and text fields,
 * attaches the submit handler and fills the subjects. sendRequest runs the parent's request on a
 * background executor. sendEmail and onSendResult run the parent's versions on the main thread.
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

import com.mirobex.app.R;


/**
 * Formulario de envio de email
 */

public final class EmailFragment extends ContactFragment implements HasViews, OnViewChangedListener {

    /**
     * View returned from onCreateView; internalFindViewById resolves every widget against it, so
     * it must be set before onViewCreated fires the notifier.
     */
    private View rootView;
    /**
     * Per-fragment notifier that collects the listener registered during onCreate and later calls
     * onViewChanged once the view exists.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes injector the current global notifier so the registration in injectDependencies
        // lands in this fragment's injector; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Falls back to the email layout when the parent supplies no view; attachToRoot is
            // false because the fragment manager attaches the returned view itself.
            rootView = inflater.inflate(R.layout.email, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view and widget references, because the fragment can outlive its view;
        // onViewChanged sets them again for the next view.
        rootView = null;
        sendButton = null;
        subjectSpinner = null;
        nameView = null;
        emailView = null;
        messageView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged now that rootView is set, so the id lookups find the inflated
        // widgets.
        injector.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView == null ? null : rootView.<T>findViewById(id);
    }

    @Override
    void onSendResult(final boolean sending) {
        // Hands the parent's result handling to the main thread, so it can be called from the
        // background thread that sendRequest uses.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EmailFragment.super.onSendResult(sending);
            }
        }, 0L);
    }

    @Override
    public void onViewChanged(HasViews v) {
        // Widgets missing from the layout stay null, which is why the click listener is attached
        // only when the button was found.
        sendButton = v.internalFindViewById(R.id.email_btn);
        subjectSpinner = v.internalFindViewById(R.id.email_asunto);
        nameView = v.internalFindViewById(R.id.email_nombre);
        emailView = v.internalFindViewById(R.id.email_mail);
        messageView = v.internalFindViewById(R.id.email_text);
        if (sendButton != null)
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitForm();
                }
            });
        // Runs after binding so subjectSpinner is already set when the subjects are filled in.
        populateSubjects();
    }

    @Override
    void sendEmail(final String subject, final String name, final String mail, final String text) {
        // Runs the parent's sendEmail on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EmailFragment.super.sendEmail(subject, name, mail, text);
            }
        }, 0L);
    }

    @Override
    void sendRequest(final String subject, final String name, final String mail, final String text) {
        // Runs the parent's request off the main thread; any throwable goes to the default
        // uncaught exception handler instead of being dropped inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EmailFragment.super.sendRequest(subject, name, mail, text);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

}
