/*
 * Shows the results for one question, choosing the fragment from the question type in the extras.
 * onCreate reads the type, survey id and question id. It then queries the matching Question rows,
 * ordered by orden, and passes the unchanged extras to the chosen fragment.
 */
package com.elrero.smartinsights.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.database.FirebaseDatabase;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.resultados.ResultadoMainFragment;
import com.elrero.smartinsights.resultados.ResultadoSmileComentarioFragment;
import com.elrero.smartinsights.resultados.ResultadoTextoFragment;

import java.util.List;

public class ResultadosMainActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;
    String tipo = "";
    List<Question> preguntas;
    String idPregunta = "uid";
    String encuestauid = "uid";
    FirebaseDatabase mDatabase= FirebaseDatabase.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultados_main);

        Bundle args = getIntent().getExtras();
        // preguntatipo has to be present, because changeFragment calls equals on it.
        tipo = args.getString("preguntatipo");
        encuestauid = args.getString("encuestauid");
        idPregunta = args.getString("preguntauid");

        //obtiene la pregunta
        preguntas = Select.from(Question.class).where(
                Condition.prop("idcuestionario").eq(encuestauid),
                Condition.prop("fbid").eq(idPregunta)
        ).orderBy("orden").list();



        changeFragment(args);
    }

    private void changeFragment(Bundle args) {


        // "texto" selects the text fragment and "smile_comentario" the smile-with-comment
        // fragment. Every other type, for example a rating, falls through to
        // ResultadoMainFragment. Each fragment receives the same args.
        if(tipo.equals("texto")){
            Fragment fragment = new ResultadoTextoFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        }else if(tipo.equals("smile_comentario")) {
            Fragment fragment = new ResultadoSmileComentarioFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        }else{
            Fragment fragment = new ResultadoMainFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        }
    }
}
