/*
 * Replaces a stored Question with SugarRecord on a background thread: rows matching the
 * questionnaire id and the question fbid are deleted, the given question is saved, and the
 * context, which must implement SaveQuestionListener, is notified from the worker thread, not the
 * UI thread.
 */
package com.elrero.smartinsights.async;

import android.content.Context;
import android.os.AsyncTask;

import com.orm.SugarRecord;
import com.elrero.smartinsights.models.Question;

public class SaveQuestionTask extends AsyncTask<Void, Void, Void> {

    Question mPregunta;
    Context mContext;
    String idcuestionario;

    public SaveQuestionTask(Question pregunta, Context context, String idcuestionario1) {
        mPregunta = pregunta;
        mContext = context;
        idcuestionario = idcuestionario1;
    }


    @Override
    protected Void doInBackground(Void... voids) {

        SugarRecord.deleteAll(Question.class, "idcuestionario = ? and fbid = ?",
                idcuestionario,  mPregunta.getFbid() );
        SugarRecord.save(mPregunta);
        ( (SaveQuestionListener) mContext ).onSaveQuestionFinished();
        return null;
    }

}
