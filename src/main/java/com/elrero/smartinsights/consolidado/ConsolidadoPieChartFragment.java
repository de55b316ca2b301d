/*
 * Shows one pie chart page per question of a survey, paged vertically. onCreate keeps the
 * arguments and the survey id. onCreateView loads that survey's questions in "orden" order and
 * gives the VerticalViewPager an adapter that builds a page fragment per question type. Each page
 * receives this fragment's arguments plus the question's id, type and text. Agreement questions
 * have no pie chart and get EmptyFragment instead.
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
import com.elrero.smartinsights.PieCharts.PieChartEscalaFragment;
import com.elrero.smartinsights.PieCharts.PieChartFragment;
import com.elrero.smartinsights.PieCharts.PieChartSmileFragment;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.fragments.EmptyFragment;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.resultados.ResultadoTextoFragment;

import java.util.List;

public class ConsolidadoPieChartFragment extends Fragment {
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

        // Built on the activity's fragment manager. FragmentPagerAdapter calls getItem only for a
        // position it holds no fragment for yet, and keeps the ones it has created.
        viewPager.setAdapter(new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {



                // A fresh bundle per page keeps the question keys out of mBundle and out of other
                // pages. Example: page 0 gets the activity extras plus the first question's fbid,
                // type and text.
                Bundle extras = new Bundle();
                extras.putAll(mBundle);
                extras.putString("preguntauid",preguntas.get(position).getFbid());
                extras.putString("preguntatipo",preguntas.get(position).getTipo());
                extras.putString("preguntatexto",preguntas.get(position).getTexto());



                String tipo=preguntas.get(position).getTipo();
                Fragment fragment=null;

                if (tipo.equals("unica")||tipo.equals("multiple")) {
                    fragment = new PieChartFragment();
                    fragment.setArguments(extras);
                } else if (tipo.equals("unicaurl")||tipo.equals("multipleurl")) {
                    fragment = new PieChartFragment();
                    fragment.setArguments(extras);

                } else if (tipo.equals("multiple_acuerdo")) {
                    // Agreement questions still get a page with the same arguments, so page
                    // positions keep matching indexes in the question list.
                    fragment = new EmptyFragment();
                    fragment.setArguments(extras);

                } else if (tipo.equals("escala")) {
                    fragment = new PieChartEscalaFragment();
                    fragment.setArguments(extras);

                } else if (tipo.equals("nps")) {
                    // nps is drawn with the scale pie, marked by this flag, which is set only in
                    // this page's copy of the arguments.
                    extras.putBoolean("nps",true);
                    fragment = new PieChartEscalaFragment();
                    fragment.setArguments(extras);

                } else if (tipo.equals("smile")) {
                    fragment = new PieChartSmileFragment();
                    fragment.setArguments(extras);

                } else if (tipo.equals("smile_comentario")) {
                    fragment = new PieChartSmileFragment();
                    fragment.setArguments(extras);
                }
                else if (tipo.equals("texto")){
                    fragment = new ResultadoTextoFragment();
                    fragment.setArguments(extras);
                }

                // A type with no branch above, such as "accion" or "mensaje", shows EmptyFragment
                // here.
                if (fragment == null) {
                    fragment = new EmptyFragment();
                    fragment.setArguments(extras);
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
