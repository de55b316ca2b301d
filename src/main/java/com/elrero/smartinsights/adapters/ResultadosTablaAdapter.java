/*
 * Renders a simple results table. Row 0 is a bold header (Respuesta, Contador, %), and each later
 * row shows one ResultadoTabulado with its answer text, count and percentage. Positions are
 * shifted by one from the list because of the header, and a tap on a row goes to the optional
 * OnItemClickListener with the adapter position.
 */
package com.elrero.smartinsights.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.models.ResultadoTabulado;

import java.util.ArrayList;

public class ResultadosTablaAdapter extends RecyclerView.Adapter<ResultadosTablaAdapter.ViewHolder>{

	// Global Declaration
	private ArrayList<ResultadoTabulado> mResultados;
	Context mContext;
	OnItemClickListener mItemClickListener;

	public static interface OnItemClickListener {
		public void onItemClick(View view , int position);
	}

	public void setOnItemClickListener(OnItemClickListener mItemClickListener){
		this.mItemClickListener = mItemClickListener;
	}

	// Constructor
	public ResultadosTablaAdapter(Context context , ArrayList<ResultadoTabulado> preguntas) {
		this.mContext = context;
		this.mResultados = preguntas;
	}

	@Override
	public int getItemCount() {
		// Adds one row for the header; an empty list gives a table with the header only.
		return mResultados.size() + 1;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_resultado_tabulado, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {


		// The last position, equal to mResultados.size(), keeps the layout's text colour; every
		// other row, the header included, is set to black.
		if(position == mResultados.size()) {

		} else {
			viewHolder.respuestaTV.setTextColor(Color.BLACK);
			viewHolder.numeroTV.setTextColor(Color.BLACK);
			viewHolder.porcentajeTV.setTextColor(Color.BLACK);
		}

		if(position == 0){
			viewHolder.respuestaTV.setText("Respuesta");
			viewHolder.respuestaTV.setTypeface(Typeface.DEFAULT_BOLD);
			viewHolder.numeroTV.setText("Contador");
			viewHolder.numeroTV.setTypeface(Typeface.DEFAULT_BOLD);
			viewHolder.porcentajeTV.setText("%");
			viewHolder.porcentajeTV.setTypeface(Typeface.DEFAULT_BOLD);
		} else {

			// Position 1 maps to list index 0.
			ResultadoTabulado resultadoTabulado = mResultados.get(position-1);

			viewHolder.respuestaTV.setText(resultadoTabulado.getRespuestaTexto());
			// Typefaces are reset to normal because a recycled holder may have been bound as the
			// bold header before.
			viewHolder.respuestaTV.setTypeface(Typeface.DEFAULT);
			viewHolder.numeroTV.setTypeface(Typeface.DEFAULT);
			viewHolder.porcentajeTV.setTypeface(Typeface.DEFAULT);
			viewHolder.numeroTV.setText(resultadoTabulado.getNumero().toString());
			// Two decimals in the default locale, so 33.3 is shown as 33.30%.
			viewHolder.porcentajeTV.setText(String.format("%.2f", resultadoTabulado.getPorcentaje()) + "%");

		}

	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		public TextView respuestaTV;
		public TextView numeroTV;
		public TextView porcentajeTV;
		public LinearLayout mainHolder;

		public ViewHolder(View itemView) {
			super(itemView);
			mainHolder = (LinearLayout) itemView.findViewById(R.id.mainHolder);
			respuestaTV = (TextView) itemView.findViewById(R.id.respuestTV);
			numeroTV = (TextView) itemView.findViewById(R.id.numeroTV);
			porcentajeTV = (TextView) itemView.findViewById(R.id.porcentajeTV);

			mainHolder.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mItemClickListener != null) {
				// Subtract one from this position to get the list index; 0 is the header.
				mItemClickListener.onItemClick(itemView, getPosition());
			}
		}
	}
}
