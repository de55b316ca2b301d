/*
 * Hosts one survey question's results and lets the user switch among a table, a bar chart and a
 * pie chart with three icon buttons. onCreate takes the fragment arguments, keeps them in mBundle
 * and reads the question type from "preguntatipo". Each view switch picks a child fragment class
 * by that type, hands it the same mBundle instance and swaps it into R.id.resultadosContainer. The
 * three flags record which view is active, so a second tap on the current button does nothing. The
 * table view is loaded first, when the view is created.
 */
package com.elrero.smartinsights.resultados;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elrero.smartinsights.PieCharts.PieChartEscalaFragment;
import com.elrero.smartinsights.PieCharts.PieChartFragment;
import com.elrero.smartinsights.PieCharts.PieChartSmileFragment;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.barChartsFragments.BarChartAcuerdoFragment;
import com.elrero.smartinsights.barChartsFragments.BarChartEscalaFragment;
import com.elrero.smartinsights.barChartsFragments.BarChartFragment;
import com.elrero.smartinsights.barChartsFragments.BarChartSmileFragment;
import com.elrero.smartinsights.tablefragments.ResultadosEscalaFragment;
import com.elrero.smartinsights.tablefragments.ResultadosSmileScaleFragment;
import com.elrero.smartinsights.tablefragments.TableResultadosFragment;
import com.elrero.smartinsights.tablefragments.TableResultadosImagenFrament;
import com.elrero.smartinsights.tablefragments.TableResultadosMultiAcuerdoFragment;

public class ResultadoMainFragment extends Fragment {
    private LinearLayout buttonsContainer;
    private FrameLayout fragmentContainer;
    private ImageButton tableBtn, chartBtn, piechartBtn;
    /**
     * Exactly one flag is true after any click, and the table starts as true to match the
     * changeTableFragment call in onCreateView.
     */
    boolean isTableClicked = true, isChartClicked = false, isPieChartClicked = false;

    String encuestid = "uid";
    String preguntauid = "uid";
    String preguntaTipo = "tipp";

    /**
     * Starts as an empty Bundle and is replaced by the arguments object itself. Each child
     * fragment receives this same instance, so a key added here, such as "nps", stays in it for
     * every later switch.
     */
    Bundle mBundle = new Bundle();

    /**
     * Picks the child fragment classes. It stays "" when there are no arguments, so no branch in
     * the change methods matches and nothing is placed in the container.
     */
    String tipo = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mArgs = getArguments();
        // Without arguments both mBundle and tipo keep their defaults.
        if (mArgs != null) {
            mBundle = mArgs;
            tipo =  mArgs.getString("preguntatipo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_resultados, container, false);
        buttonsContainer = (LinearLayout) view.findViewById(R.id.buttonsContainer);
        piechartBtn = (ImageButton) view.findViewById(R.id.piechartBtn);
        chartBtn = (ImageButton) view.findViewById(R.id.chartBtn);
        tableBtn = (ImageButton) view.findViewById(R.id.tableBtn);
        fragmentContainer = (FrameLayout) view.findViewById(R.id.fragmentContainer);

        chartBtn.setColorFilter(0xffdddddd, PorterDuff.Mode.SRC_IN);
        // The second setColorFilter replaces the first, so each button ends up tinted #c21f5c;
        // SRC_IN applies that colour only where the icon has pixels.
        chartBtn.setColorFilter(Color.parseColor("#c21f5c"), PorterDuff.Mode.SRC_IN);

        piechartBtn.setColorFilter(0xffdddddd, PorterDuff.Mode.SRC_IN);
        piechartBtn.setColorFilter(Color.parseColor("#c21f5c"), PorterDuff.Mode.SRC_IN);

        tableBtn.setColorFilter(0xffdddddd, PorterDuff.Mode.SRC_IN);
        tableBtn.setColorFilter(Color.parseColor("#c21f5c"), PorterDuff.Mode.SRC_IN);
        // Puts in the table view to match isTableClicked starting true.
        changeTableFragment();

        tableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips the icon swap and the fragment replace when the table is already
                // showing.
                if (!isTableClicked) {
                    // Icons are decoded from resources on every switch: the chosen button gets its
                    // filled icon and the other two get their plain ones.
                    tableBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_table_filled));
                    chartBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_chart));
                    piechartBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_piechart));
                    isTableClicked = true;
                    isChartClicked = false;
                    isPieChartClicked = false;
                    // The flags are set before the fragment swap, so another tap on this button is
                    // ignored.
                    changeTableFragment();
                }
            }
        });

        chartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isChartClicked) {
                    tableBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_table));
                    chartBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_chart_filled));
                    piechartBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_piechart));
                    isChartClicked = true;
                    isTableClicked = false;
                    isPieChartClicked = false;
                    // Shows the bar chart for the current tipo.
                    changeBarChartFragment();
                }
            }
        });

        piechartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPieChartClicked) {
                    tableBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_table));
                    chartBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_chart));
                    piechartBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_piechart_filled));
                    isChartClicked = false;
                    isTableClicked = false;
                    isPieChartClicked = true;
                    // Shows the pie chart for the current tipo.
                    changePieChartFragment();
                }
            }
        });
        return view;
    }

    private void changeBarChartFragment() {
        // The four choice types share one bar chart class. For example, tipo "unicaurl" gets
        // BarChartFragment, the same as "unica".
        if (tipo.equals("unica") || tipo.equals("multiple") || tipo.equals("unicaurl") || tipo.equals("multipleurl")) {
            // unica, multiple
            BarChartFragment fragment = new BarChartFragment();
            fragment.setArguments(mBundle);
            // The replace goes through the activity's fragment manager, so
            // R.id.resultadosContainer is looked up in the activity's layout, not in this
            // fragment's view. commit only schedules the transaction.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
        } else if (tipo.equals("escala")) {
            BarChartEscalaFragment fragment = new BarChartEscalaFragment();
            fragment.setArguments(mBundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
        } else if (tipo.equals("multiple_acuerdo")) {
            BarChartAcuerdoFragment fragment = new BarChartAcuerdoFragment();
            fragment.setArguments(mBundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
        } else if (tipo.equals("nps")) {
            BarChartEscalaFragment fragment = new BarChartEscalaFragment();
            // "nps" reuses the scale chart class. The flag is put into mBundle before
            // setArguments, and because mBundle is shared it stays set for later views too.
            mBundle.putBoolean("nps", true);
            fragment.setArguments(mBundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
        } else if (tipo.equals("smile")) {
            BarChartSmileFragment fragment = new BarChartSmileFragment();
            fragment.setArguments(mBundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
        }
    }
    /**
     * For "multiple_acuerdo" no branch replaces anything, so after a pie click the previous
     * fragment stays in the container while the pie icon shows as selected.
     */
    private void changePieChartFragment() {
        if (tipo.equals("unica") || tipo.equals("multiple") || tipo.equals("unicaurl") || tipo.equals("multipleurl")) {
            // unica, multiple
            PieChartFragment fragment = new PieChartFragment();
            fragment.setArguments(mBundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
        } else if (tipo.equals("escala")) {
            PieChartEscalaFragment fragment = new PieChartEscalaFragment();
            fragment.setArguments(mBundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
        } else if (tipo.equals("multiple_acuerdo")) {
            // no pie chart for this question type
        } else if (tipo.equals("nps")) {
            // As with the bar chart, "nps" reuses the scale pie class, with the "nps" flag added
            // to the shared bundle.
            PieChartEscalaFragment fragment = new PieChartEscalaFragment();
            mBundle.putBoolean("nps", true);
            fragment.setArguments(mBundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
        } else if (tipo.equals("smile")) {
            PieChartSmileFragment fragment = new PieChartSmileFragment();
            fragment.setArguments(mBundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
        }
    }

    private void changeTableFragment() {
        // Unlike the chart methods, the table splits the choice types. "unica" and "multiple" get
        // TableResultadosFragment, while "unicaurl" and "multipleurl" get
        // TableResultadosImagenFrament.
        if (tipo.equals("unica") || tipo.equals("multiple")) {
            // unica, multiple
            Fragment fragment = new TableResultadosFragment();
            fragment.setArguments(mBundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
        } else if (tipo.equals("unicaurl") || tipo.equals("multipleurl")) {
            Fragment fragment = new TableResultadosImagenFrament();
            fragment.setArguments(mBundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
        } else if (tipo.equals("multiple_acuerdo")) {
            Fragment fragment = new TableResultadosMultiAcuerdoFragment();
            fragment.setArguments(mBundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
        } else if (tipo.equals("escala")) {
            Fragment fragment = new ResultadosEscalaFragment();
            fragment.setArguments(mBundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
        } else if (tipo.equals("nps")) {
            // Same pattern as the charts: ResultadosEscalaFragment with "nps" set to true in the
            // shared bundle.
            mBundle.putBoolean("nps", true);
            Fragment fragment = new ResultadosEscalaFragment();
            fragment.setArguments(mBundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
        } else if (tipo.equals("smile")) {
            Fragment fragment = new ResultadosSmileScaleFragment();
            fragment.setArguments(mBundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
        }
    }
}
