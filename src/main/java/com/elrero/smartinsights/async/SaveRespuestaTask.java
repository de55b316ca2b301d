/*
 * Replaces a stored Respuesta with SugarRecord on a background thread, then notifies the context,
 * which must implement SaveRespuestaListener, from the worker thread rather than the UI thread.
 */
package com.elrero.smartinsights.async;

import android.content.Context;
import android.os.AsyncTask;

import com.orm.SugarRecord;
import com.elrero.smartinsights.models.Respuesta;

public class SaveRespuestaTask extends AsyncTask<Void, Void, Void> {

    Respuesta mRespuesta;
    String preguntaKey;
    String respuestaKey;
    Context mContext;
    String idcuestionario;

    public SaveRespuestaTask(Respuesta mRespuesta, String idpregunta, String respuestakey, Context context, String idcuestionario1) {
        this.mRespuesta = mRespuesta;
        preguntaKey = idpregunta;
        respuestaKey = respuestakey;
        mContext = context;
        idcuestionario = idcuestionario1;
    }


    @Override
    protected Void doInBackground(Void... voids) {

        // The delete uses the keys passed to the constructor, not fields read from mRespuesta, so
        // they must match the saved answer for its older copy to be removed.
        SugarRecord.deleteAll(Respuesta.class, "idcuestionario = ? and idpregunta = ? and fbid = ?",
                idcuestionario, preguntaKey, respuestaKey);
        SugarRecord.save(mRespuesta);
        ( (SaveRespuestaListener) mContext ).onSaveRespuestaFinished();
        return null;
    }

}
