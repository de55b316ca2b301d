/*
 * Shows a survey's questions as vertically swiped pages, with one results fragment per question.
 * onCreate keeps the arguments and reads the survey id from them. onCreateView then loads that
 * survey's questions from the local database, sorted by their order field, and installs a pager
 * adapter that builds its pages from those questions. Each page receives a copy of the original
 * arguments plus the question's id, type and text, and the question type picks which results
 * fragment renders it. The question list is loaded before the adapter is set because the adapter
 * reads it for both its count and its items.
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
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.resultados.ResultadoTextoFragment;
import com.elrero.smartinsights.tablefragments.ResultadosEscalaFragment;
import com.elrero.smartinsights.tablefragments.ResultadosSmileScaleFragment;
import com.elrero.smartinsights.tablefragments.TableResultadosFragment;
import com.elrero.smartinsights.tablefragments.TableResultadosImagenFrament;
import com.elrero.smartinsights.tablefragments.TableResultadosMultiAcuerdoFragment;

import java.util.List;

public class ConsolidadoTableFragment extends Fragment {

    private StaggeredGridLayoutManager mStaggeredLayoutManager;

    private RecyclerView mainRV;

    /**
     * Arguments kept from onCreate. Each page's bundle starts as a copy of them, so whatever the
     * caller passed reaches every page alongside the per-question keys added in getItem.
     */
    Bundle mBundle;

    List<Question> preguntas;

    /**
     * Survey id used to filter the questions. It keeps the "uid" default when no arguments are
     * given or the key is absent.
     */
    String encuestauid="uid";

    VerticalViewPager viewPager;

    public ConsolidadoTableFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // With no arguments at all, mBundle stays unset and encuestauid keeps its default.
        if (bundle != null) {
            mBundle=bundle;
            encuestauid = bundle.getString("encuestauid","uid");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_consolidado_list, container, false);

        viewPager = (VerticalViewPager) v.findViewById(R.id.view_pager);

        // Selects the questions whose idcuestionario equals the survey id, sorted by orden. With
        // no match the list is empty and the pager shows no pages.
        preguntas= Select.from(Question.class).where(Condition.prop("idcuestionario").eq(encuestauid)).orderBy("orden").list();
        FragmentPagerAdapter adapterViewPager;
        // The adapter uses the activity's fragment manager. FragmentPagerAdapter keeps the page
        // fragments it creates in that manager and calls getItem only for positions that have no
        // fragment there yet.
        adapterViewPager = new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return preguntas.size();
            }

            @Override
            public Fragment getItem(int position) {
                // A fresh bundle per page, so the question keys of one page never leak into
                // another page's arguments.
                Bundle bundle = new Bundle();
                bundle.putAll(mBundle);
                bundle.putString("preguntauid",preguntas.get(position).getFbid());
                bundle.putString("preguntatipo",preguntas.get(position).getTipo());
                bundle.putString("preguntatexto",preguntas.get(position).getTexto());

                Fragment graficoFragment = new Fragment();
                String tipo = preguntas.get(position).getTipo();
                // Maps the question type to a fragment. A type not listed here falls through to
                // the plain Fragment created above, which has no arguments and no view of its own,
                // so that page is blank.
                if (tipo.equals("unica") || tipo.equals("multiple")) {
                    graficoFragment = new TableResultadosFragment();
                    graficoFragment.setArguments(bundle);
                } else if (tipo.equals("unicaurl") || tipo.equals("multipleurl")) {
                    graficoFragment = new TableResultadosImagenFrament();
                    graficoFragment.setArguments(bundle);

                } else if (tipo.equals("multiple_acuerdo")) {
                    graficoFragment = new TableResultadosMultiAcuerdoFragment();
                    graficoFragment.setArguments(bundle);

                } else if (tipo.equals("escala")) {
                    graficoFragment = new ResultadosEscalaFragment();
                    graficoFragment.setArguments(bundle);

                } else if (tipo.equals("nps")) {
                    // nps reuses the scale results fragment and differs only by this flag in its
                    // arguments.
                    bundle.putBoolean("nps",true);
                    graficoFragment = new ResultadosEscalaFragment();
                    graficoFragment.setArguments(bundle);
                } else if (tipo.equals("smile")) {
                    // smile and smile_comentario are rendered by the same fragment with identical
                    // arguments.
                    graficoFragment = new ResultadosSmileScaleFragment();
                    graficoFragment.setArguments(bundle);

                } else if (tipo.equals("smile_comentario")) {
                    graficoFragment = new ResultadosSmileScaleFragment();
                    graficoFragment.setArguments(bundle);
                } else if (tipo.equals("texto")) {
                    graficoFragment = new ResultadoTextoFragment();
                    graficoFragment.setArguments(bundle);
                }
                return graficoFragment;
            }
        };

        viewPager.setAdapter(adapterViewPager);

        return v;
    }


}
