/*
 * Builds a results table for an agreement-style question. Row 0 is a header, and each following
 * row shows one ResultadoAcuerdo with its answer text, a count per option and a total. The number
 * of option columns follows the size of the opciones list, from two to five. For fewer than five
 * options, the option TextViews that are not needed are removed from the row's LinearLayout and
 * its weight sum shrinks to match. Adapter positions are offset by one from the data list because
 * of the header, and row taps reach the optional OnItemClickListener with that adapter position.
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
import com.elrero.smartinsights.models.ResultadoAcuerdo;

import java.util.ArrayList;

public class ResultadosAcuerdoAdapter extends RecyclerView.Adapter<ResultadosAcuerdoAdapter.ViewHolder>{

	// Global Declaration
	private ArrayList<ResultadoAcuerdo> mResultados;
	/**
	 * Only its size is read, to choose how many option columns each row gets; the constructor
	 * replaces this initial list.
	 */
	ArrayList<String> mOpciones = new ArrayList<>();
	Context mContext;
	OnItemClickListener mItemClickListener;

	public static interface OnItemClickListener {
		public void onItemClick(View view , int position);
	}

	public void setOnItemClickListener(OnItemClickListener mItemClickListener){
		this.mItemClickListener = mItemClickListener;
	}

	// Constructor
	public ResultadosAcuerdoAdapter(Context context , ArrayList<ResultadoAcuerdo> preguntas, ArrayList<String> opciones) {
		this.mContext = context;
		this.mResultados = preguntas;
		this.mOpciones = opciones;
	}

	@Override
	public int getItemCount() {
		// Adds one row for the header, so an empty list still shows the header alone; 4 results
		// give a count of 5.
		return mResultados.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The header row uses its own view type so its holder is never reused for a data row.
		return position == 0 ? 0 : 1;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		// Both view types use the same layout, so header and data rows differ only in what
		// onBindViewHolder writes.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_resultado_acuerdo, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {

		// Position 0 is the header and keeps the layout's text colours; every data row gets black
		// text.
		if(position == 0) {

		} else {
			viewHolder.respuestTV.setTextColor(Color.BLACK);
			viewHolder.op1TV.setTextColor(Color.BLACK);
			viewHolder.op2TV.setTextColor(Color.BLACK);
			viewHolder.op3TV.setTextColor(Color.BLACK);
			viewHolder.op4TV.setTextColor(Color.BLACK);
			viewHolder.op5TV.setTextColor(Color.BLACK);
			viewHolder.totalTV.setTextColor(Color.BLACK);
		}

		// With fewer than two options, or more than five, none of the branches below run and the
		// row is left as the layout or an earlier bind set it.
		if(mOpciones.size()>1){
			//Opciones con 2 campos
			if(mOpciones.size()==2) {

				// The sum grows by one per shown option: 7 for two options, 8 for three and 9 for
				// four. The five-option branch leaves the layout's value unchanged.
				viewHolder.mainHolder.setWeightSum((float)7);
				// removeView does nothing for a view that is no longer a child, so a recycled
				// holder that already lost these cells goes through the same calls without error.
				// Removed cells are never added back by this adapter.
				viewHolder.mainHolder.removeView(viewHolder.op3TV);
				viewHolder.mainHolder.removeView(viewHolder.op4TV);
				viewHolder.mainHolder.removeView(viewHolder.op5TV);

				// The header labels each option column with a letter, here A and B, in bold.
				if(position == 0){
					viewHolder.respuestTV.setText("Respuesta");
					viewHolder.respuestTV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.op1TV.setText("A");
					viewHolder.op1TV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.op2TV.setText("B");
					viewHolder.op2TV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.totalTV.setText("Total (%)");
					viewHolder.totalTV.setTypeface(Typeface.DEFAULT_BOLD);
				} else {

					// Data row n reads list index n - 1, so position 1 shows the first
					// ResultadoAcuerdo.
					ResultadoAcuerdo resultadoAcuerdo = mResultados.get(position-1);

					viewHolder.respuestTV.setText(resultadoAcuerdo.getRespuestaTexto());
					// Counts are shown through toString, so each getter used here must return a
					// non-null object for the row to bind.
					viewHolder.op1TV.setText(resultadoAcuerdo.getOp1().toString());
					viewHolder.op2TV.setText(resultadoAcuerdo.getOp2().toString());
					viewHolder.totalTV.setText(resultadoAcuerdo.getTotal().toString());

				}


			}

			//Opciones con 3 campos
			if(mOpciones.size()==3) {
				// Three options: the fourth and fifth cells are dropped and C is added to the
				// header.
				viewHolder.mainHolder.setWeightSum((float)8);
				viewHolder.mainHolder.removeView(viewHolder.op4TV);
				viewHolder.mainHolder.removeView(viewHolder.op5TV);

				if(position == 0){
					viewHolder.respuestTV.setText("Respuesta");
					viewHolder.respuestTV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.op1TV.setText("A");
					viewHolder.op1TV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.op2TV.setText("B");
					viewHolder.op2TV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.op3TV.setText("C");
					viewHolder.op3TV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.totalTV.setText("Total (%)");
					viewHolder.totalTV.setTypeface(Typeface.DEFAULT_BOLD);
				} else {

					ResultadoAcuerdo resultadoAcuerdo = mResultados.get(position-1);

					viewHolder.respuestTV.setText(resultadoAcuerdo.getRespuestaTexto());
					viewHolder.op1TV.setText(resultadoAcuerdo.getOp1().toString());
					viewHolder.op2TV.setText(resultadoAcuerdo.getOp2().toString());
					viewHolder.op3TV.setText(resultadoAcuerdo.getOp3().toString());
					viewHolder.totalTV.setText(resultadoAcuerdo.getTotal().toString());

				}

			}

			//Opciones con 4 campos
			if(mOpciones.size()==4) {
				// Four options: only the fifth cell is dropped.
				viewHolder.mainHolder.setWeightSum((float)9);
				viewHolder.mainHolder.removeView(viewHolder.op5TV);

				if(position == 0){
					viewHolder.respuestTV.setText("Respuesta");
					viewHolder.respuestTV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.op1TV.setText("A");
					viewHolder.op1TV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.op2TV.setText("B");
					viewHolder.op2TV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.op3TV.setText("C");
					viewHolder.op3TV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.op4TV.setText("D");
					viewHolder.op4TV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.totalTV.setText("Total (%)");
					viewHolder.totalTV.setTypeface(Typeface.DEFAULT_BOLD);
				} else {

					ResultadoAcuerdo resultadoAcuerdo = mResultados.get(position-1);

					viewHolder.respuestTV.setText(resultadoAcuerdo.getRespuestaTexto());
					viewHolder.op1TV.setText(resultadoAcuerdo.getOp1().toString());
					viewHolder.op2TV.setText(resultadoAcuerdo.getOp2().toString());
					viewHolder.op3TV.setText(resultadoAcuerdo.getOp3().toString());
					viewHolder.op4TV.setText(resultadoAcuerdo.getOp4().toString());
					viewHolder.totalTV.setText(resultadoAcuerdo.getTotal().toString());

				}

			}

			//Opciones con 5 campos
			if(mOpciones.size()==5) {

				// Five options use every cell, so nothing is removed and the weight sum is not
				// touched.
				if(position == 0){
					viewHolder.respuestTV.setText("Respuesta");
					viewHolder.respuestTV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.op1TV.setText("A");
					viewHolder.op1TV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.op2TV.setText("B");
					viewHolder.op2TV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.op3TV.setText("C");
					viewHolder.op3TV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.op4TV.setText("D");
					viewHolder.op4TV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.op5TV.setText("E");
					viewHolder.op5TV.setTypeface(Typeface.DEFAULT_BOLD);
					viewHolder.totalTV.setText("Total (%)");
					viewHolder.totalTV.setTypeface(Typeface.DEFAULT_BOLD);
				} else {

					ResultadoAcuerdo resultadoAcuerdo = mResultados.get(position-1);

					viewHolder.respuestTV.setText(resultadoAcuerdo.getRespuestaTexto());
					viewHolder.op1TV.setText(resultadoAcuerdo.getOp1().toString());
					viewHolder.op2TV.setText(resultadoAcuerdo.getOp2().toString());
					viewHolder.op3TV.setText(resultadoAcuerdo.getOp3().toString());
					viewHolder.op4TV.setText(resultadoAcuerdo.getOp4().toString());
					viewHolder.op5TV.setText(resultadoAcuerdo.getOp5().toString());
					viewHolder.totalTV.setText(resultadoAcuerdo.getTotal().toString());

				}

			}
		}

	}

	/**
	 * Holds the answer cell, five option cells and total cell of one row. Which option cells stay
	 * attached depends on the option count seen at bind time.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		public TextView respuestTV;
		public TextView op1TV;
		public TextView op2TV;
		public TextView op3TV;
		public TextView op4TV;
		public TextView op5TV;
		public TextView totalTV;
		public LinearLayout mainHolder;

		public ViewHolder(View itemView) {
			super(itemView);
			mainHolder = (LinearLayout) itemView.findViewById(R.id.mainHolder);

			respuestTV = (TextView) itemView.findViewById(R.id.respuestTV);
			op1TV = (TextView) itemView.findViewById(R.id.op1TV);
			op2TV = (TextView) itemView.findViewById(R.id.op2TV);
			op3TV = (TextView) itemView.findViewById(R.id.op3TV);
			op4TV = (TextView) itemView.findViewById(R.id.op4TV);
			op5TV = (TextView) itemView.findViewById(R.id.op5TV);
			totalTV = (TextView) itemView.findViewById(R.id.totalTV);

			// The whole row container takes the tap, not the individual cells.
			mainHolder.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mItemClickListener != null) {
				// The position includes the header, so 0 means the header was tapped and a data
				// row's list index is position - 1.
				mItemClickListener.onItemClick(itemView, getPosition());
			}
		}
	}
}
