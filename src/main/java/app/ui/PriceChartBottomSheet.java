/*
 * Shows a game's price history in a bottom sheet as a line chart plus a table of purchases.
 * onCreateView binds chart and priceTable, and each onResume shows a loading indicator and calls
 * loadHistory. loadHistory fetches a UserLibrary from GameDao on the calling thread and hands it
 * to showPriceHistory. That method builds one coloured line series per purchase day, styles the
 * axes, legend and marker, and rebuilds the table rows below the header. On tablets, onStart
 * stretches the sheet to full height and sets its peek to half the content height.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textview.MaterialTextView;
import com.mirobex.app.R;

import model.GameDetail;
import model.UserLibrary;

import api.GameDao;

import util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.github.mikephil.charting.components.AxisBase;

import com.github.mikephil.charting.data.LineDataSet;

public class PriceChartBottomSheet extends BottomSheetDialogFragment
    {

    LineChart chart;
    TableLayout priceTable;

    /**
     * The sheet's parent holds CoordinatorLayout params whose behavior is a BottomSheetBehavior.
     * The peek becomes half the measured height, so a view measured at 800 px peeks at 400 px. It
     * is called through post so that measurement has happened.
     */
    private static void adjustBottomSheetPeek(final View v)
        {
        final View parent = (View) v.getParent();
        final BottomSheetBehavior bsb = (BottomSheetBehavior) ((CoordinatorLayout.LayoutParams) parent.getLayoutParams()).getBehavior();
        bsb.setPeekHeight(v.getMeasuredHeight()/2);
        }
    /**
     * Marker shown on highlighted points, inflated from R.layout.marker and keeping its txtValue
     * text view.
     */
    static class ChartMarkerView extends com.github.mikephil.charting.components.MarkerView
        {
        private final TextView valueText;

        public ChartMarkerView(Context context)
            {
            super(context, R.layout.marker);
            this.valueText= (TextView) findViewById(R.id.txtValue);
            }
        }
    /**
     * Shared day-month-year pattern used for the x-axis labels.
     */
    static private final SimpleDateFormat dateFormat=new SimpleDateFormat("dd-MM-yyyy");
    static public PriceChartBottomSheet newInstance(GameDetail ficha_juego)
        {
        Bundle arg = new Bundle();

        // A PriceChartFragment is built and returned as this type.
        PriceChartFragment fragment = new PriceChartFragment();
        fragment.setArguments(arg);

        // Stored after setArguments, but it is the same Bundle object, so the fragment still sees
        // the game.
        arg.putSerializable("juego", ficha_juego);
        // Keeps the same fragment instance across configuration changes.
        fragment.setRetainInstance(true);
        return fragment;
        }
    public void showDialog(FragmentManager fragmentManager)
        {
        show(fragmentManager,"show_chart_dialog_fragment");
        }


    GameDetail game;

    void loadHistory()
        {
        // Blocking fetch of the game's price history with all optional filters null. It runs on
        // the caller's thread, which is onResume here, so showPriceHistory can touch views
        // directly.
        final UserLibrary pricesHistory = GameDao.getPriceHistory(game.gameId, null, null, null, null);
        showPriceHistory(pricesHistory);

        }
    void showPriceHistory(UserLibrary compras)
        {
        // Once the fragment is detached there is no activity or view to draw into, so nothing is
        // done.
        if(!this.isAdded())return;

        final Context context = getActivity();
        // Ends the loading indicator shown in onResume.
        AppUtils.hideLoading(getView());

        List<Integer> colors = new ArrayList<>();
        //noinspection ResourceType
        colors.add(Color.RED);
        //noinspection ResourceType
        colors.add(Color.BLUE);
        //noinspection ResourceType
        colors.add(Color.GREEN);
        //noinspection ResourceType
        colors.add(Color.YELLOW);
        //noinspection ResourceType
        colors.add(Color.GRAY);

        final List<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<>();
        final List<String> labels=new ArrayList<>();
        final List<com.github.mikephil.charting.components.LegendEntry> legends=new ArrayList<>();

        // Indexes colors, starting again from the first after the fifth series.
        int lastColor=0;
        for (UserLibrary.PurchaseDay purchaseDay : compras.games)
            {
            // Wraps before indexing, so the sixth series (index 5) uses index 0, red, again.
            lastColor %= colors.size();
            List<Double> precios = new ArrayList<>();
            List<Long> fechas = new ArrayList<>();
            List<com.github.mikephil.charting.data.Entry> juegos = new ArrayList<>();
            for (UserLibrary.Charge charge : purchaseDay.charges)
                {
                precios.add(charge.amount);
                fechas.add(charge.date.getTime());
                // x is the charge date in epoch milliseconds and y is the amount as a float. The
                // Charge travels with the point as its data.
                juegos.add(new com.github.mikephil.charting.data.Entry(charge.date.getTime(), (float) charge.amount, charge));
                }
            labels.add(purchaseDay.label);
            // Legend colour matches the series colour picked for this day.
            legends.add(new com.github.mikephil.charting.components.LegendEntry(purchaseDay.label, null, 0f,0f, null, colors.get(lastColor)));

            LineDataSet set1 = new LineDataSet(juegos, purchaseDay.label);
            set1.setColor(colors.get(lastColor));

            set1.setCircleColor(colors.get(lastColor));
            set1.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter()
                {
                });

            set1.setDrawValues(true);
            set1.setHighLightColor(colors.get(lastColor));
            set1.setLineWidth(1.5f);
            set1.setDrawCircles(true);
            set1.setHighlightEnabled(true);
            set1.setCircleRadius(2f);

            dataSets.add(set1);
            lastColor++;
            }


        // All day series go into one LineData, so they share the same axes.
        com.github.mikephil.charting.data.LineData lineData = new com.github.mikephil.charting.data.LineData(dataSets);

        com.github.mikephil.charting.components.XAxis xAxis = chart.getXAxis();

        xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(8f);
        xAxis.setLabelRotationAngle(45f);
        xAxis.setTextColor(0xFF888888);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);

        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter() {

      @Override
       public String getAxisLabel(float v, AxisBase axisBase)
        {
         // Turns the float x value back into milliseconds and formats it as a date.
         return dateFormat.format(new Date((long)v));
        }
       });

        com.github.mikephil.charting.components.YAxis axisRight = chart.getAxisRight();
        // The right axis is hidden, so prices are labelled only on the left.
        axisRight.setEnabled(false);

        com.github.mikephil.charting.components.YAxis y = chart.getAxisLeft();
        y.setTextSize(10f);
        y.setTextColor(0xFF888888);
        y.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter()
        {
        @Override
        public String getAxisLabel(final float data, AxisBase axisBase)
            {
            // The cast truncates, so 12.99 shows as "12€".
            return ((int)data)+"€";
            }
        });

        com.github.mikephil.charting.components.Legend l = chart.getLegend();
        l.setEnabled(true);
        l.setForm(com.github.mikephil.charting.components.Legend.LegendForm.LINE);
        l.setTextColor(context.getResources().getColor(R.color.white));
        l.setVerticalAlignment(com.github.mikephil.charting.components.Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(com.github.mikephil.charting.components.Legend.LegendHorizontalAlignment.RIGHT);
        l.setFormSize(10f);
        l.setForm(com.github.mikephil.charting.components.Legend.LegendForm.SQUARE);

        com.github.mikephil.charting.components.MarkerView mv = new ChartMarkerView(getActivity());
        chart.setMarkerView(mv);

        chart.setAutoScaleMinMaxEnabled(true);
        chart.setMaxVisibleValueCount(5);
        // Animates the lines along the x axis over 1800 ms.
        chart.animateX(1800);
        chart.setTouchEnabled(true);
        chart.setScaleEnabled(true);

        com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
        // An empty description text keeps the chart from drawing a description label.
        description.setText("");
        chart.setDescription(description);
        chart.setData(lineData);
        // Forces a redraw with the new data and settings.
        chart.invalidate();



        // Converts 4 dp to pixels with rounding. At density 2.0 this is 4 × 2 + 0.5 = 8.5, which
        // becomes 8 px.
        int impliedMargin=(int)(4  * getResources().getDisplayMetrics().density + 0.5f);

        final DateFormat format=new SimpleDateFormat("dd-MM-yyyy");
        int pos=1;
        // Row 0 is kept as the header and all rows after it are removed. Without this, every
        // onResume would append the purchases again.
        priceTable.removeViews(pos, priceTable.getChildCount() - pos);
        for (UserLibrary.Purchase compra : compras.purchases)
            {
            // Each purchase becomes a two-cell row: store logo with the "Versión" text, then the
            // price in accent colour above the purchase date.
            TableRow row = new TableRow(context);
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(rowParams);


            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setBackgroundResource(R.drawable.cell_border_shape);
            cell.setPadding(impliedMargin, impliedMargin, impliedMargin, impliedMargin);
            ImageView img = new ImageView(context);
            AppUtils.loadImage(context, AppUtils.getStoreLogoUrl(compra.store), img);

            cell.addView(img);
            MaterialTextView text=new MaterialTextView(context);
            text.setText("Versión " +compra.receipt);
            cell.addView(text);
            row.addView(cell);

            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setBackgroundResource(R.drawable.cell_border_shape);
            cell.setPadding(impliedMargin, impliedMargin, impliedMargin, impliedMargin);

            text = new MaterialTextView(context);
            text.setText(AppUtils.formatPrice((float) compra.amount, context));
            text.setTextColor(context.getResources().getColor(R.color.colorAccent));
            cell.addView(text);
            text = new MaterialTextView(context);
            text.setText("El " + format.format(compra.date));
            cell.addView(text);

            row.addView(cell);

            // Inserts at pos and then advances it, so rows follow the order of compras.purchases
            // right after the header.
            priceTable.addView(row,pos++);
            }
        }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
        final View view = inflater.inflate(R.layout.grafico_precios, container, false);

        Context context = getActivity();

        // These references are what showPriceHistory draws into, so the view must exist before
        // loadHistory runs.
        chart = (LineChart) view.findViewById(R.id.chart);
        priceTable = (TableLayout) view.findViewById(R.id.tablaPrecios);

        return view;
        }
    @Override
    public void onResume()
        {
        super.onResume();
        // History is reloaded on every resume, and the loading indicator covers the fetch until
        // showPriceHistory hides it.
        AppUtils.showLoading(getView());
        loadHistory();
        }
    @Override
    public void onStart()
        {
        super.onStart();
        Dialog dialog = getDialog();
        // The full-height layout and the peek change apply only on tablets.
        if(AppUtils.isTablet(getActivity()))
            {
            if(dialog!=null)
                {
                View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                // design_bottom_sheet is the Material dialog's sheet container; making it
                // MATCH_PARENT lets it fill the screen.
                bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            final View v=getView();
            v.post(() -> adjustBottomSheetPeek(v));
            }
        }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
        {
        super.onViewCreated(view, savedInstanceState);
        // Sets the dialog window's enter and exit animations from the BottomSheetDialogAnimation
        // style.
        getDialog().getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);

        }
}
