/*
 * Drives a Material SearchView. Typed text is debounced, then filters a suggestion ListAdapter and
 * is reported to a SearchListener; the keyboard action submits the query. setup must run first,
 * because it inflates the menu, finds the suggestion list and loading indicator, and installs the
 * TextWatcher that the other methods rely on. Filtering shows the loading indicator,
 * AdapterObserver hides it when the adapter's data changes, and onFilterComplete shows or hides
 * the list according to the result count. The menu offers QR scanning and voice search. Voice
 * search runs in a dialog through the Speech library and passes the recognized text to setQuery
 * with submit.
 */
package util;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import net.gotev.speech.Speech;
import net.gotev.speech.GoogleVoiceTypingDisabledException;
import net.gotev.speech.SpeechDelegate;
import net.gotev.speech.SpeechRecognitionNotAvailable;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Handler;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.search.SearchView;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;


import java.util.List;

import net.gotev.speech.ui.SpeechProgressView;

/**
 * Acts as its own listener: setup registers it for menu clicks and editor actions, and
 * filterSuggestions passes it as the filter listener.
 */
public class SearchController implements TextView.OnEditorActionListener, Toolbar.OnMenuItemClickListener, Filter.FilterListener {

    public interface SearchCallback {

    }

    /**
     * If onQuerySubmitted returns true, the text and view are left as they are. If it returns
     * false, or no listener is set, submitQuery hides the view and clears the text.
     */
    public interface SearchListener {

        /**
         * notifyTextChanged ignores the value this returns.
         */
        boolean onQueryChanged(String charSequence);

        boolean onQuerySubmitted(String str);
    }

    /**
     * Hides the loading indicator on any change or invalidation of the adapter's
     * data, ending the spinner that filterSuggestions shows.
     */
    private class AdapterObserver extends DataSetObserver {
        public AdapterObserver() {
        }

        @Override // android.database.DataSetObserver
        public void onChanged() {
            SearchController.this.loadingIndicator.setVisibility(View.GONE);
        }

        @Override // android.database.DataSetObserver
        public void onInvalidated() {
            SearchController.this.loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Set from the speech dialog in startVoiceSearch and null until then.
     */
    private TextView speechText;
    private SpeechProgressView speechProgress;

    private AlertDialog speechDialog;
    /**
     * Set in setup; methods that touch the list or the loading indicator fail if they are called
     * before it.
     */
    private ListView suggestionList;

    private LinearProgressIndicator loadingIndicator;

    private SearchCallback callback;

    private ListAdapter adapter;

    private final Context context;
    private final SearchView searchView;

    private SearchListener listener;

    /**
     * Delay, in milliseconds, before the search runnable runs after each non-empty edit.
     */
    long debounceDelay = 1000; // Intervalo de demora en milisegundos (1 segundo)
    /**
     * Time of the most recent non-empty edit, checked by runDelayedSearch.
     */
    long lastTextTime = 0; // Tiempo de la última inserción de texto
    /**
     * Created without a Looper argument, so it posts to the thread that constructs the controller.
     */
    Handler handler = new Handler();

    /**
     * Holds the EditText's own Editable, not a snapshot, so it always shows the current text.
     */
    Editable pendingQuery ;

    private final AdapterObserver observer = new AdapterObserver();

    public SearchController(Context context, SearchView searchView) {
        this.context = context;
        this.searchView = searchView;
    }

    private boolean hasCamera() {
        return this.context.getPackageManager().hasSystemFeature("android.hardware.camera.any");
    }


    private boolean isVoiceAvailable() {
        return SpeechRecognizer.isRecognitionAvailable(this.context);
    }

    /**
     * Proceeds only if more than debounceDelay - 500 = 500 ms have passed since the last edit.
     * Example: an edit at t=0 posts the runnable for t=1000, and 1000 > 500, so the search runs.
     * Each new edit cancels the runnable first, so only the last edit's run fires.
     */
    private void runDelayedSearch(){
        if (System.currentTimeMillis() > lastTextTime + debounceDelay - 500) {
            currentText=pendingQuery;
            filterSuggestions(pendingQuery);
            notifyTextChanged(pendingQuery);
            // No es necesario actualizar lastText aquí.
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        // when dismiss button is clicked this method will run
        dialog.dismiss();


    }

    /**
     * The dialog parameter is not used; this only stops the shared Speech instance from listening.
     */
    private static void cancelSpeech(DialogInterface dialog) {

        Speech.getInstance().stopListening();
    }


    /**
     * lastText is the last text reported to the listener; notifyTextChanged uses it to skip a
     * repeat report.
     */
    private CharSequence currentText,lastText;
    private void submitQuery() {
        CharSequence query = this.searchView.getEditText().getText();

        // Empty or whitespace-only text is ignored, and nothing is hidden or cleared.
        if (query == null || TextUtils.getTrimmedLength(query) <= 0) {
            return;
        }
        SearchListener searchListener = this.listener;

        if (searchListener == null || !searchListener.onQuerySubmitted(query.toString()))
        {
            this.searchView.hide();
            this.searchView.getEditText().setText((CharSequence) null);
        }
    }



    /**
     * Calls onQueryChanged only when the text differs from lastText, then records it. charSequence
     * must be non-null because toString is called on it. Example: typing "abcd" and deleting back
     * to "abc" within the delay, after "abc" was reported, fires once with "abc", and that matches
     * lastText, so no call is made.
     */
    private void notifyTextChanged(CharSequence charSequence) {

        Log.d(this.getClass().toString(), "onTextChanged: " + charSequence);


        currentText = this.searchView.getEditText().getText();
        if (TextUtils.isEmpty(currentText)) {
        }

        if (this.listener != null && !TextUtils.equals(charSequence, lastText)) {
            this.listener.onQueryChanged(charSequence.toString());
        }

        lastText = charSequence.toString();

    }

    private void updateMenuItems() {
        // Uses menu items that setup inflates, so it must run after the menu is inflated.
        this.searchView.getToolbar().getMenu().findItem(R.id.search_voice).setVisible(isVoiceAvailable());
        this.searchView.getToolbar().getMenu().findItem(R.id.search_qr).setVisible(hasCamera());
    }

    private void filterSuggestions(CharSequence charSequence) {
        // The indicator goes on before filtering starts. With an adapter that is not Filterable,
        // it stays on until the adapter reports a change or invalidation.
        this.loadingIndicator.setVisibility(View.VISIBLE);
        ListAdapter listAdapter = this.adapter;
        if (listAdapter != null && (listAdapter instanceof Filterable)) {
            ((Filterable) listAdapter).getFilter().filter(charSequence, this);
        }
    }

    public void hideSuggestions() {
        // Swapping in a fresh SearchResultAdapter also refilters with the current text, because
        // setSuggestionAdapter calls filterSuggestions.
        if (this.suggestionList.getVisibility() == View.VISIBLE) {
            this.suggestionList.setVisibility(View.GONE);
            this.setSuggestionAdapter(new SearchResultAdapter(this.context));
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Any editor action, including the Enter key, submits; returning true consumes the event.
        this.submitQuery();
        return true;
    }

    @Override
    public void onFilterComplete(int count) {
        // count is the number of filtered results the adapter's Filter reports.
        if (count > 0) {
            this.showSuggestions();
            return;
        }
        this.hideSuggestions();
    }

    /**
     * Both branches cast context, so it must be a DashboardActivity. Voice search starts only when
     * AppUtils.checkPermission with 14 returns true.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.search_qr: {
                this.searchView.hide();
                ((DashboardActivity) this.context).startScannerWithPermission();
                break;
            }
            case R.id.search_voice: {
                // When the check fails, the view stays open and false is returned.
                if (!AppUtils.checkPermission((Activity) this.context, 14)) {
                    return false;
                }
                this.searchView.hide();
                startVoiceSearch();
                break;
            }
        }
        // Every path through this method returns false.
        return false;
    }

    /**
     * The observer is registered on the new adapter, and filtering runs at once with the current
     * text; suggestionList must already be set by setup.
     */
    public void setSuggestionAdapter(ListAdapter listAdapter) {
        this.adapter = listAdapter;
        listAdapter.registerDataSetObserver(this.observer);
        this.suggestionList.setAdapter(listAdapter);
        this.filterSuggestions(this.searchView.getEditText().getText());
    }

    public void setOnSuggestionClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.suggestionList.setOnItemClickListener(onItemClickListener);
    }

    public void setSearchListener(SearchListener searchListener) {
        this.listener = searchListener;
    }

    public void setSearchCallback(SearchCallback searchCallback) {
        this.callback = searchCallback;
    }

    /**
     * setText also triggers the TextWatcher, which schedules a debounced search on top of any
     * submit. Null clears the field, and submit applies only to non-empty text.
     */
    public void setQuery(CharSequence charSequence, boolean submit) {
        this.searchView.getEditText().setText(charSequence);
        if (charSequence != null) {
            this.searchView.getEditText().setSelection(this.searchView.getEditText().length());
            this.currentText = charSequence;
        }
        if (submit) {
            if (!TextUtils.isEmpty(charSequence)) {
                this.submitQuery();
            }
        }
    }

    public void setup() {
        // Order matters here: suggestionList and loadingIndicator must be found before
        // setSuggestionAdapter, which shows the indicator and filters.
        this.searchView.setStatusBarSpacerEnabled(true);
        this.searchView.getToolbar().getMenu().clear();
        this.searchView.inflateMenu(R.menu.search);
        this.updateMenuItems();
        this.searchView.setOnMenuItemClickListener(this);
        this.searchView.getEditText().setOnEditorActionListener(this);
        this.suggestionList = this.searchView.findViewById(R.id.suggestion_list);
        this.loadingIndicator = this.searchView.findViewById(R.id.search_loading);
        this.setSuggestionAdapter(new SearchResultAdapter(this.context));
        // One Runnable instance is kept so that removeCallbacks can cancel exactly the pending
        // run.
        Runnable runDelayed = () -> runDelayedSearch();

        this.searchView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Se llama antes de que se cambie el texto
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // remover cualquier swearch programado (en el caso que se reciba mas texto)
                handler.removeCallbacks(runDelayed);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Se llama después de que se ha cambiado el texto
                if (s.length() > 0) {
                    lastTextTime = System.currentTimeMillis();
                    pendingQuery = s;

                    handler.postDelayed(runDelayed, debounceDelay);
                }
            }
        });

    }

    public void showSuggestions() {
        // Only switches the list from GONE to VISIBLE, and only when the adapter has items.
        if (this.adapter != null && this.adapter.getCount() > 0 && this.suggestionList.getVisibility() == View.GONE) {
            this.suggestionList.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Closing the dialog in any way stops listening and re-enables the search text, including the
     * dismiss that follows a result. When startListening throws, errorMsg is shown and the dialog closes.
     */
    public void startVoiceSearch() {

        // Creando dialog
        this.speechDialog = new MaterialAlertDialogBuilder(context)
                .setView(R.layout.speech)
                .setNegativeButton(
                        "Cerrar", (dialog, which) -> {
                            // The dismiss also fires the dismiss listener, which stops listening
                            // and re-enables the text field.
                            SearchController.dismissDialog(dialog, which);
                        })
                .setOnDismissListener(dialog -> { SearchController.cancelSpeech(dialog); searchView.getEditText().setEnabled(true); }).show();
        // The views are looked up after show(), because the dialog's layout exists only once it is
        // shown.
        this.speechText = this.speechDialog.findViewById(R.id.speech_txt);
        this.speechProgress =  this.speechDialog.findViewById(R.id.speechProgressView);

        // Kept as the message when GoogleVoiceTypingDisabledException is caught, since that catch
        // leaves it unchanged.
        String errorMsg = "Google voice typing must be enabled!";

        try {


            // Se inicia procesando voz
            Speech.getInstance().startListening(this.speechProgress, new SpeechDelegate() {
                @Override
                public void onSpeechResult(String str) {
                    // setQuery with submit true may hide the search view and clear its text,
                    // depending on what the listener returns.
                    speechText.setText(str);
                    searchView.getEditText().setEnabled(true);
                    Toast.makeText(context,"Buscando " + str,Toast.LENGTH_LONG).show();

                    Log.i("speech", "result: " + str);
                    if (str != null) {
                        setQuery(str, true);
                    }

                    speechDialog.dismiss();
                }

                @Override
                public void onSpeechRmsChanged(float rms) {
                    Log.d("speech", "rms is now: " + rms);
                }

                @Override
                public void onStartOfSpeech() {
                    Log.i("speech", "speech recognition is now active");
                    // Typing is disabled while speech is being captured; a result or the dialog
                    // closing enables it again.
                    searchView.getEditText().setEnabled(false);

                }

                @Override
                public void onSpeechPartialResults(List<String> partialResults) {
                    // Joins the partial results with spaces, and the trailing space is trimmed
                    // before display.
                    StringBuilder str = new StringBuilder();
                    for (String res: partialResults) {
                        str.append(res).append(" ");
                    }
                    speechText.setText(str.toString().trim());

                    Log.i("speech", "partial result: " + str.toString().trim());
                }
            });
            // Returning here skips the error handling below once listening has started.
            return;
        } catch (SpeechRecognitionNotAvailable exc) {
            errorMsg = "Speech recognition is not available on this device!";
        }
        catch (GoogleVoiceTypingDisabledException exc) {
        }
        // Reached only after one of the two catches.
        Log.e("speech", errorMsg);
        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
        speechDialog.dismiss();

    }

}
