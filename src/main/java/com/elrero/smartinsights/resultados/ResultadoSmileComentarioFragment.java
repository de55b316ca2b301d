/*
 * Shows results for a smile-type question with four icon buttons: table, bar chart, pie chart and
 * comments. Each button swaps a fixed child fragment class into R.id.resultadosContainer and
 * passes the arguments Bundle kept in mBundle. Unlike the general results screen, no method picks
 * a class by question type. The four flags record the active view, so tapping the current button
 * does nothing, and the table is loaded first when the view is created.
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

import com.elrero.smartinsights.PieCharts.PieChartSmileFragment;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.barChartsFragments.BarChartSmileFragment;
import com.elrero.smartinsights.fragments.ComentariosFragment;
import com.elrero.smartinsights.tablefragments.ResultadosSmileScaleFragment;

public class ResultadoSmileComentarioFragment extends Fragment {
    private LinearLayout buttonsContainer;
    private FrameLayout fragmentContainer;
    private ImageButton tableBtn, chartBtn, piechartBtn, commentsBtn;
    /**
     * Exactly one flag is true after any click, and table starts true because onCreateView loads
     * the table first.
     */
    boolean isTableClicked = true,  isChartClicked = false, isPieChartClicked = false, isCommentsClicked = false;

    String encuestid = "uid";
    String 	preguntauid = "uid";
    String preguntaTipo = "tipp";

    /**
     * Replaced by the arguments object itself, and that same instance is given to every child
     * fragment.
     */
    Bundle mBundle = new Bundle();
    String tipo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mArgs = getArguments();
        // tipo is set to "smile" only when arguments exist; the change methods below never read
        // it.
        if (mArgs != null) {
            mBundle = mArgs;
            tipo = "smile";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smile_comentarios, container, false);
        buttonsContainer = (LinearLayout) view.findViewById(R.id.buttonsContainer);
        piechartBtn = (ImageButton) view.findViewById(R.id.piechartBtn);
        chartBtn = (ImageButton) view.findViewById(R.id.chartBtn);
        tableBtn = (ImageButton) view.findViewById(R.id.tableBtn);
        fragmentContainer = (FrameLayout) view.findViewById(R.id.fragmentContainer);
        commentsBtn = (ImageButton) view.findViewById(R.id.commentsBtn);

        // Here the table is loaded before the buttons are tinted, which matches isTableClicked
        // starting true.
        changeTableFragment();

        chartBtn.setColorFilter(0xffdddddd, PorterDuff.Mode.SRC_IN);
        // The later setColorFilter replaces the earlier one, so the icon is tinted #c21f5c.
        chartBtn.setColorFilter(Color.parseColor("#c21f5c"), PorterDuff.Mode.SRC_IN);

        piechartBtn.setColorFilter(0xffdddddd, PorterDuff.Mode.SRC_IN);
        piechartBtn.setColorFilter(Color.parseColor("#c21f5c"), PorterDuff.Mode.SRC_IN);

        tableBtn.setColorFilter(0xffdddddd, PorterDuff.Mode.SRC_IN);
        tableBtn.setColorFilter(Color.parseColor("#c21f5c"), PorterDuff.Mode.SRC_IN);

        commentsBtn.setColorFilter(0xffdddddd, PorterDuff.Mode.SRC_IN);
        commentsBtn.setColorFilter(Color.parseColor("#c21f5c"), PorterDuff.Mode.SRC_IN);

        tableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No icon swap or fragment replace happens when the table is already showing.
                if (!isTableClicked) {
                    tableBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_table_filled));
                    chartBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_chart));
                    piechartBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_piechart));
                    // Each handler resets all four icons, including the comments one, so only the
                    // chosen button shows a filled icon.
                    commentsBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_coment));
                    isTableClicked = true;
                    isChartClicked = false;
                    isCommentsClicked = false;
                    isPieChartClicked = false;
                    changeTableFragment();
                }
            }
        });

        chartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chart handler follows the same pattern, with the bar chart icon filled.
                if (!isChartClicked) {
                    tableBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_table));
                    chartBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_chart_filled));
                    piechartBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_piechart));
                    commentsBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_coment));
                    isChartClicked = true;
                    isTableClicked = false;
                    isCommentsClicked = false;
                    isPieChartClicked = false;
                    changeBarChartFragment();
                }
            }
        });

        piechartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pie handler follows the same pattern, with the pie icon filled.
                if (!isPieChartClicked) {
                    tableBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_table));
                    chartBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_chart));
                    piechartBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_piechart_filled));
                    commentsBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_coment));
                    isChartClicked = false;
                    isTableClicked = false;
                    isCommentsClicked = false;
                    isPieChartClicked = true;
                    changePieChartFragment();
                }
            }
        });

        commentsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comments view is the extra view this screen has, selected the same way as
                // the others.
                if (!isCommentsClicked) {
                    tableBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_table));
                    chartBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_chart));
                    piechartBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_piechart));
                    commentsBtn.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icc_comment_filled));
                    isChartClicked = false;
                    isTableClicked = false;
                    isPieChartClicked = false;
                    isCommentsClicked = true;
                    // Flags are updated before the swap so another tap on comments is ignored.
                    changeComentariosFragment();
                }
            }
        });

        return view;
    }

    private void changeBarChartFragment() {
        // Always the smile bar chart; the bundle gets no "nps" flag here.
        Fragment fragment = new BarChartSmileFragment();
        fragment.setArguments(mBundle);
        // The replace goes through the activity's fragment manager, so the container id is found
        // in the activity's layout. commit only schedules the swap.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
    }
    private void changePieChartFragment() {
        Fragment fragment = new PieChartSmileFragment();
        fragment.setArguments(mBundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
    }

    private void changeComentariosFragment() {
        // The comments fragment gets the same arguments bundle as the result views.
        Fragment fragment = new ComentariosFragment();
        fragment.setArguments(mBundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
    }

    private void changeTableFragment() {
        // Always the smile table, also used for the initial view.
        Fragment fragment = new ResultadosSmileScaleFragment();
        fragment.setArguments(mBundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.resultadosContainer, fragment).commit();
    }

}
