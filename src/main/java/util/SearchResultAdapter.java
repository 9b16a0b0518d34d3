/*
 * Feeds a list view with game search suggestions held as JSON objects. Typed text reaches the
 * Filter, whose background pass runs a remote search through an AsyncTask and waits for its
 * result. publishResults then swaps the adapter's list on the UI thread and refreshes the view.
 * getView turns each JSON object into a name row plus one small icon per platform, reusing rows
 * through a ViewHolder.
 */
package util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirobex.app.R;

import java.util.ArrayList;
import java.util.Date;

import api.GameDao;

public class SearchResultAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private ArrayList<org.json.simple.JSONObject> results;
    private SuggestionFilter filter;
    /**
     * Outlives each filter pass: when a search throws, it keeps the previous pass's value, and
     * that value is then checked in performFiltering.
     */
    private Object lastResult;

    public SearchResultAdapter(Context context) {
        super();
        this.context = context;
        results = new ArrayList<org.json.simple.JSONObject>();
        // Creates the filter up front so getFilter returns the same instance from then on.
        this.getFilter(); //Crea el filtro el filtro
    }

    /**
     * Prefers "nombre_esp", then "nombre", else an empty string; {"nombre":"Doom"} gives "Doom",
     * and when both keys are present the "nombre_esp" value wins.
     */
    public String getDisplayName(org.json.simple.JSONObject game) {
        String nombre = "";

        if (game.get("nombre_esp") == null) {
            if (game.get("nombre") != null)
                nombre = game.get("nombre").toString();
        } else
            nombre = game.get("nombre_esp").toString();

        return nombre;
    }


    public int getCount() {
        // Results may be null after a pass that published no values, so this reports 0 then.
        return (this.results != null ? this.results.size(): 0);
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new SuggestionFilter();
        }
        return filter;
    }

    public Object getItem(int position) {
        return this.results.get(position);
    }

    /**
     * Uses the position as the id, so ids are not stable when the list is replaced.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        org.json.simple.JSONObject item = (org.json.simple.JSONObject)this.getItem(position);

        // Inflates a row only when none is recycled; recycled rows carry their ViewHolder as a
        // tag, which saves findViewById calls.
        if (convertView ==null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.search_item_juego, parent, false);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.search_item_nombre);
            holder.platformsView = convertView.findViewById(R.id.search_item_plataformas);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        if (item != null) {
            holder.nameView.setText(this.getDisplayName(item));
            // Clears icons left over from the recycled row before adding this item's icons.
            holder.platformsView.removeAllViews();
            org.json.simple.JSONArray plataformas = (org.json.simple.JSONArray)item.get("plataformas");
            // "plataformas" must be a JSON array of platform strings, and AppUtils maps each one
            // to an icon resource.
            for (String plat : (Iterable<String>) plataformas) {
                ImageView platformView = new ImageView(context);
                platformView.setImageResource(AppUtils.getPlatformIconRes(context, plat));
                // Size and margin are given in pixels, since LayoutParams takes raw pixel values.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(24, 24);
                params.setMarginStart(4);
                holder.platformsView.addView(platformView, params);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        LinearLayout platformsView;
    }


    private class SuggestionFilter extends Filter {

        /**
         * Hold the time of the last publish and the last query searched, updated on each pass.
         */
        Date lastRun = null;
        String lastQuery = null;

        protected FilterResults performFiltering(CharSequence contraint) {
            FilterResults searchResult = new FilterResults();
            // Skips null or empty input and input equal to the current AppUtils search text. The
            // filter runs its passes one at a time, so the latest input is always searched. A
            // skipped pass publishes null values.
            if ((contraint != null) && (!TextUtils.isEmpty(contraint)) && (!AppUtils.getSearchText().equals(contraint))) {
                try {
                    lastQuery = contraint.toString();
                    // get() blocks the filter's worker thread until the task finishes, so the
                    // search result is available synchronously here.
                    lastResult = (new SuggestionTask(context)).execute(contraint.toString()).get();
                } catch (Exception ex) {
                    Log.e("JMP_SUGGESTION", ex.getMessage());
                }
                if (lastResult instanceof ArrayList) {
                    // A local list: the adapter's own is replaced on the UI thread, in publishResults.
                    ArrayList<org.json.simple.JSONObject> results = (ArrayList<org.json.simple.JSONObject>) lastResult;
                    searchResult.values = results;
                    searchResult.count = results.size();
                }
            }
            return searchResult;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Values are null whenever no search ran, which empties the list, and getCount treats
            // null as 0 items.
            SearchResultAdapter.this.results = (ArrayList<org.json.simple.JSONObject>) results.values;
            notifyDataSetChanged();
            lastRun = new Date();
        }
    }

    /**
     * Runs one search off the UI thread; its result comes back through get() in performFiltering
     * rather than through onPostExecute.
     */
    private class SuggestionTask extends AsyncTask<String, Void, Object> {
        Context context;

        public SuggestionTask(Context context){
            this.context = context;
        }

        protected Object doInBackground(String... query) {

            String country = AppSettings.getCountryCode();
            String currency = AppSettings.getCurrency();
            String password, username;

            username = AppSettings.getUsername();
            password = AppSettings.getPassword();

            // Builds the query from the stored country, currency and credentials and the
            // allPlatforms setting, using only the first query string.
            return GameDao.searchGames(query[0], 20, 1, AppSettings.allPlatforms, country, currency, username, password);

        }

        protected void onPostExecute(Object result) {
        }
    }

}
