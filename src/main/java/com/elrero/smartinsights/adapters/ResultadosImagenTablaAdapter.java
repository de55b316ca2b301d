/*
 * Shows tabulated results for an image question: each row gives an answer text, its count and
 * percentage, plus the answer's picture. The picture is loaded from a local copy under external
 * storage when one exists, otherwise from the answer's URL. In the URL case, a DownloadAssetTask
 * is also started whenever the device has an active connection. Results and Respuesta entries are
 * read at the same position, so the two lists must line up, and the respuestas list must be at
 * least as long as the results list.
 */
package com.elrero.smartinsights.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.async.DownloadAssetTask;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.ResultadoTabulado;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResultadosImagenTablaAdapter extends RecyclerView.Adapter<ResultadosImagenTablaAdapter.ViewHolder>{

	// Global Declaration
	private ArrayList<ResultadoTabulado> mResultados;
	private List<Respuesta> mRespuestas;
	Context mContext;
	OnItemClickListener mItemClickListener;

	/**
	 * Forms part of every local image file name and of the key given to the download task.
	 */
	String mPreguntaKey = "";

	public static interface OnItemClickListener {
		public void onItemClick(View view , int position);
	}

	public void setOnItemClickListener(OnItemClickListener mItemClickListener){
		this.mItemClickListener = mItemClickListener;
	}

	// Constructor
	public ResultadosImagenTablaAdapter(Context context, ArrayList<ResultadoTabulado> preguntas, List<Respuesta> respuestas, String preguntaKey) {
		this.mContext = context;
		this.mResultados = preguntas;
		this.mRespuestas = respuestas;
		this.mPreguntaKey = preguntaKey;
	}

	@Override
	public int getItemCount() {
		// There is no header row here, so positions are list indexes.
		return mResultados.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_resultado_imagen, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// False when there is no active network or it is not connected yet.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {

		if(position == mResultados.size()) {

		} else {
			viewHolder.respuestaTV.setTextColor(Color.BLACK);
			viewHolder.numeroTV.setTextColor(Color.BLACK);
			viewHolder.porcentajeTV.setTextColor(Color.BLACK);
		}

		ResultadoTabulado resultadoTabulado = mResultados.get(position);

		viewHolder.respuestaTV.setText(resultadoTabulado.getRespuestaTexto());
		viewHolder.numeroTV.setText(resultadoTabulado.getNumero().toString());
		// Formats two decimals in the default locale and appends a percent sign, so 12.5 becomes
		// 12.50%, or 12,50% where the comma is the decimal separator.
		viewHolder.porcentajeTV.setText(String.format("%.2f", resultadoTabulado.getPorcentaje()) + "%");

		String urlImagen = "";
		boolean local = false;

		String destinationFile = "respuesta_";

		// For example, preguntaKey p1 and fbid r7 give the path <storage>/<app
		// name>/assets/respuesta_p1r7.jpg.
		String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ mContext.getResources().getString(R.string.app_name) + "/assets/" + destinationFile +
				mPreguntaKey + mRespuestas.get(position).getFbid() + ".jpg";

		File file = new File(fullPath);
		// A local copy takes priority over the URL, and it also prevents the download below.
		if(file.exists()){
			urlImagen = fullPath;
			local = true;
			Picasso.with(mContext).load(file).into(viewHolder.mRespuestasIV);
		} else {
			urlImagen = mRespuestas.get(position).getUrl();
			local = false;
			Picasso.with(mContext).load(mRespuestas.get(position).getUrl()).into(viewHolder.mRespuestasIV);
		}

		if(isNetworkAvailable() && !local) {
			// The task gets the same key-and-fbid combination that forms the local file name.
			DownloadAssetTask downloadAssetTask = new DownloadAssetTask(mContext, mPreguntaKey + mRespuestas.get(position).getFbid(), "respuesta");
			downloadAssetTask.execute(urlImagen);
		}

	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		public TextView respuestaTV;
		public TextView numeroTV;
		public TextView imagenTV;
		public TextView porcentajeTV;
		public LinearLayout mainHolder;
		public ImageView mRespuestasIV;
		public LinearLayout imagenLL;

		public ViewHolder(View itemView) {
			super(itemView);
			mainHolder = (LinearLayout) itemView.findViewById(R.id.mainHolder);

			respuestaTV = (TextView) itemView.findViewById(R.id.respuestTV);
			numeroTV = (TextView) itemView.findViewById(R.id.numeroTV);
			imagenTV = (TextView) itemView.findViewById(R.id.imagenTV);
			porcentajeTV = (TextView) itemView.findViewById(R.id.porcentajeTV);
			mRespuestasIV = (ImageView) itemView.findViewById(R.id.respuestaImage);
			imagenLL = (LinearLayout) itemView.findViewById(R.id.imagenLL);
			mainHolder.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mItemClickListener != null) {
				// There is no header here, so the position is the list index.
				mItemClickListener.onItemClick(itemView, getPosition());
			}
		}
	}
}
