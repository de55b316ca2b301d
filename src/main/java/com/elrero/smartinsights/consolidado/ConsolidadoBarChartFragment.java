/*
 * Shows one bar chart page per question of a survey, paged vertically. onCreate keeps the
 * arguments and the survey id taken from them. onCreateView then loads that survey's questions in
 * "orden" order and gives the VerticalViewPager an adapter whose getItem picks a chart fragment by
 * question type. Each page's arguments are this fragment's arguments plus the question's id, type
 * and text, so every chart fragment also receives the filters passed down from the activity.
 */
package com.elrero.smartinsights.consolidado;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orm.query.Condition;
import com.orm.query.Select;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.barChartsFragments.BarChartAcuerdoFragment;
import com.elrero.smartinsights.barChartsFragments.BarChartEscalaFragment;
import com.elrero.smartinsights.barChartsFragments.BarChartFragment;
import com.elrero.smartinsights.barChartsFragments.BarChartSmileFragment;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.resultados.ResultadoTextoFragment;

import java.util.List;

public class ConsolidadoBarChartFragment extends Fragment {
    private RecyclerView mainRV;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    Bundle mBundle;
    VerticalViewPager viewPager;
    /**
     * Survey id that filters the question query; it stays "uid" when no arguments are set or they
     * lack the "encuestauid" key.
     */
    String encuestauid="uid";
    List<Question> preguntas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            mBundle=b;
            encuestauid=b.getString("encuestauid","uid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_consolidado_list, container, false);

        viewPager = (VerticalViewPager) view.findViewById(R.id.view_pager);
        // Reloaded each time the view is built, so the page count follows the questions stored at
        // that moment; an empty result gives a pager with no pages.
        preguntas= Select.from(Question.class)
                .where(Condition.prop("idcuestionario").eq(encuestauid)).orderBy("orden").list();

        // Built on the activity's fragment manager. FragmentPagerAdapter calls getItem only when
        // it holds no fragment for a position yet, and keeps the fragments it has already created.
        viewPager.setAdapter(new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {



                // A new bundle per page, so the question keys added below don't leak into mBundle
                // or into another page. Example: page 2 gets the activity extras plus the third
                // question's fbid, type and text.
                Bundle extras = new Bundle();
                extras.putAll(mBundle);
                extras.putString("preguntauid",preguntas.get(position).getFbid());
                extras.putString("preguntatipo",preguntas.get(position).getTipo());
                extras.putString("preguntatexto",preguntas.get(position).getTexto());

                String tipo=preguntas.get(position).getTipo();
                Fragment fragment=null;

                // getTipo() must be non-null here. Plain and url variants get the same fragment
                // class; only their "preguntatipo" argument differs.
                if (tipo.equals("unica")||tipo.equals("multiple")) {
                    fragment = new BarChartFragment();
                    fragment.setArguments(extras);
                } else if (tipo.equals("unicaurl")||tipo.equals("multipleurl")) {
                    fragment = new BarChartFragment();
                    fragment.setArguments(extras);

                } else if (tipo.equals("multiple_acuerdo")) {
                    fragment = new BarChartAcuerdoFragment();
                    fragment.setArguments(extras);

                } else if (tipo.equals("escala")) {
                    fragment = new BarChartEscalaFragment();
                    fragment.setArguments(extras);

                } else if (tipo.equals("nps")) {
                    // nps is drawn with the scale chart and marked by this flag, which exists only
                    // in this page's copy of the arguments.
                    extras.putBoolean("nps",true);
                    fragment = new BarChartEscalaFragment();
                    fragment.setArguments(extras);

                } else if (tipo.equals("smile")) {
                    fragment = new BarChartSmileFragment();
                    fragment.setArguments(extras);

                } else if (tipo.equals("smile_comentario")) {
                    fragment = new BarChartSmileFragment();
                    fragment.setArguments(extras);
                }
                else if (tipo.equals("texto")){
                    fragment = new ResultadoTextoFragment();
                    fragment.setArguments(extras);
                }

                // A type with no branch above, such as "accion" or "mensaje", gets an empty page
                // here.
                if (fragment == null) {
                    fragment = new Fragment();
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return preguntas.size();
            }

        });

        return view;
    }

}
