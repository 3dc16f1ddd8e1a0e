/*
 * Shows one form group as a RecyclerView backed by the GrupoData that FormActivity returns for the
 * id, sequence and group index in the arguments. A nonzero produtoId ties the group to that
 * product: its id is written into the GrupoData, and the product name is shown on a button.
 * Clicking the button makes FormActivity update the group data with 0, notify the data change and
 * update the menu.
 */
package br.com.syvinix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.syvinix.R;
import br.com.syvinix.activity.FormActivity;
import br.com.syvinix.controller.data.GrupoData;

public class FormGrupoFragment extends Fragment {
	
	private GrupoData grupoData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Bundle getters return 0 for a missing key, so a missing produtoId reads as 0 and means
		// no product.
		final Long id = getArguments().getLong("id");
		final Integer indiceGrupo = getArguments().getInt("indiceGrupo");
		final Float sequencia = getArguments().getFloat("sequencia");
		final Long produtoId = getArguments().getLong("produtoId");
        
	    LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_form_group, container, false);
	    final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fr_form_group_recyclerview);
	    final Button button = (Button) view.findViewById(R.id.fr_form_group_button);
	    button.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	        	// Runs the update, the data-change notice and the menu update in that order, on
	        	// the FormActivity singleton rather than getActivity().
	        	FormActivity.getInstance().updateGrupoData(grupoData, 0l);
	            FormActivity.getInstance().notifyDataSetChanged();
	            FormActivity.getInstance().updateMenu();
	        }
	    });

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
	    recyclerView.setHasFixedSize(true);
	    recyclerView.setLayoutManager(layoutManager);
	    
	    FormActivity activity = (FormActivity) getActivity();
	    grupoData = activity.getGrupoData(id, sequencia, indiceGrupo);
	    if (produtoId != 0l) {
	    	// Writes the product id into the GrupoData object shared with FormActivity.
	    	grupoData.produtoId = produtoId;
	    	button.setText(activity.getProduto(produtoId).getNome());
	    	button.setVisibility(View.VISIBLE);
	    	// Converts 5 dp to pixels; at density 2.0 that is 10 px, and intValue truncates, for
	    	// example 7.5 to 7. Only the left, right and bottom sides are padded.
	    	Float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.getResources().getDisplayMetrics());
	    	recyclerView.setPadding(padding.intValue(), 0, padding.intValue(), padding.intValue());
	    }
	    // The adapter gets the same layout manager that the RecyclerView uses.
	    grupoData.itemAdapter.setLayoutManager(layoutManager);
	    recyclerView.setAdapter(grupoData.itemAdapter);
	    
	    return view;
	}

}
