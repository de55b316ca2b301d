/*
 * Shows a list of Resultado answers as text rows in a RecyclerView, one row per list entry, each
 * row's text coming from getRespuesta. Rows are inflated from row_respuesta_texto, and a tap on a
 * row's mainHolder is forwarded to the optional OnItemClickListener along with the row view and
 * its position.
 */
package com.elrero.smartinsights.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.models.Resultado;

import java.util.List;

public class RespuestaTextoAdapter extends RecyclerView.Adapter<RespuestaTextoAdapter.ViewHolder>{

	// Global Declaration
	private List<Resultado> mResultados;
	Context mContext;
	/**
	 * Null until setOnItemClickListener is called; taps are dropped while it is null.
	 */
	OnItemClickListener mItemClickListener;

	public static interface OnItemClickListener {
		public void onItemClick(View view , int position);
	}

	public void setOnItemClickListener(OnItemClickListener mItemClickListener){
		this.mItemClickListener = mItemClickListener;
	}

	// Constructor
	public RespuestaTextoAdapter(Context context , List<Resultado> appreciation) {
		this.mContext = context;
		// The caller's list is held by reference, so later changes to it appear only after the
		// adapter is notified.
		this.mResultados = appreciation;
	}

	@Override
	public int getItemCount() {
		return mResultados.size();
	}

	@Override
	public RespuestaTextoAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_respuesta_texto, viewGroup, false);
		RespuestaTextoAdapter.ViewHolder viewHolder = new RespuestaTextoAdapter.ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		// Positions map one to one onto list indexes; this adapter has no header row.
		Resultado pregunta = mResultados.get(position);
		viewHolder.tipoPreguntaTV.setText(pregunta.getRespuesta());

	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		public CardView card;
		public TextView tipoPreguntaTV;
		public LinearLayout mainHolder;

		public ViewHolder(View itemView) {
			super(itemView);
			mainHolder = (LinearLayout) itemView.findViewById(R.id.mainHolder);
			tipoPreguntaTV = (TextView) itemView.findViewById(R.id.tipoPreguntaTV);

			card = (CardView) itemView.findViewById(R.id.placeCard);

			mainHolder.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The reported position equals the list index of the tapped Resultado.
			if (mItemClickListener != null) {
				mItemClickListener.onItemClick(itemView, getPosition());
			}
		}
	}
}
