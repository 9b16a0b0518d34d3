package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.app.R;

import executors.MainThread;
import executors.TaskRunner;
import binding.FragmentInjector;
import binding.Injectable;
import binding.ViewFinder;

/**
 * Formulario de envio de email
 */

public final class EmailFragment extends ContactFragment implements ViewFinder, Injectable {

    private View rootView;
    private final FragmentInjector injector = new FragmentInjector();

    private void injectDependencies(Bundle savedInstanceState) {
        FragmentInjector.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's injector current for injection and the superclass onCreate, then
        // restores the previous one.
        FragmentInjector previousInjector = FragmentInjector.swap(injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        FragmentInjector.swap(previousInjector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // If the superclass supplies no view, the email layout is inflated without attaching it;
        // the fragment manager adds it to the container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.email, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to the destroyed hierarchy so the form fields are not kept past the
        // view's lifetime.
        rootView = null;
        sendButton = null;
        subjectField = null;
        nameField = null;
        mailField = null;
        textField = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injector.bind(this);
    }

    @Override
    public <T extends View> T findView(int id) {
        return rootView == null ? null : rootView.<T>findViewById(id);
    }

    @Override
    void showSending(final boolean sending) {
        // View updates must run on the main thread, while this may be called from the background
        // task started in sendEmail.
        MainThread.post("", new Runnable() {
            @Override
            public void run() {
                EmailFragment.super.showSending(sending);
            }
        }, 0L);
    }

    @Override
    public void bindViews(ViewFinder v) {
        sendButton = v.findView(R.id.email_btn);
        subjectField = v.findView(R.id.email_asunto);
        nameField = v.findView(R.id.email_nombre);
        mailField = v.findView(R.id.email_mail);
        textField = v.findView(R.id.email_text);
        // The click listener is attached only when the layout has a send button; the other fields
        // may still be null.
        if (sendButton != null)
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitForm();
                }
            });
        // Runs after the fields are bound, since the subject list is filled into them.
        populateSubjects();
    }

    @Override
    void onEmailSent(final String subject, final String name, final String mail, final String text) {
        // Called from the background send, so the superclass's UI handling is moved to the main
        // thread.
        MainThread.post("", new Runnable() {
            @Override
            public void run() {
                EmailFragment.super.onEmailSent(subject, name, mail, text);
            }
        }, 0L);
    }

    @Override
    void sendEmail(final String subject, final String name, final String mail, final String text) {
        // Keeps the network send off the main thread.
        TaskRunner.execute(new TaskRunner.Task2("", 0L, "") {
            @Override
            public void run() {
                try {
                    EmailFragment.super.sendEmail(subject, name, mail, text);
                } catch (Throwable throwable) {
                    // Passes any failure to the process-wide handler so it is not lost inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

}
