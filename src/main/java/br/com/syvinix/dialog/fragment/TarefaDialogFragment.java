/*
 * Asks for a problem reason and notes, then passes them to TarefaActivity.finalizarComMotivo. When
 * the activity's Dominio has items, a spinner whose first entry is a prompt must be moved to a
 * real item. Without items the spinner is hidden and the notes must be non-empty instead. The
 * confirm button starts disabled in onThemedShow, and validate() re-checks it after each spinner
 * selection or text edit.
 */
package br.com.syvinix.dialog.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import br.com.syvinix.R;
import br.com.syvinix.activity.TarefaActivity;
import br.com.syvinix.adapter.CustomSpinnerAdapter;
import br.com.syvinix.model.Dominio;
import br.com.syvinix.model.DominioItem;

public class TarefaDialogFragment extends ThemedDialogFragment {

	private Spinner motivo;
	private EditText observacoes;
	/**
	 * Chooses which field validate() requires and whether a reason is sent on confirm.
	 */
	private boolean hasDominio;

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateThemedDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		Dominio dominio = ((TarefaActivity) getActivity()).getDominio();
		LinearLayout linearLayout = (LinearLayout) inflater.inflate(
				R.layout.dialog_problema, null);

		motivo = (Spinner) linearLayout.findViewById(R.id.d_motivo);

		if (dominio != null && dominio.getItems().size() > 0) {
			hasDominio = true;
			motivo.setVisibility(View.VISIBLE);
			CustomSpinnerAdapter motivoAdapter = new CustomSpinnerAdapter(
					getActivity(), android.R.layout.simple_spinner_dropdown_item);
			// The prompt takes position 0, so domain items sit at positions 1..n; with two items a
			// real choice is position 1 or 2, which is why the checks use position > 0.
			motivoAdapter.add(getString(R.string.form_select_option));
			for (DominioItem item : dominio.getItems()) {
				motivoAdapter.add(item.getValor());
			}
			motivo.setAdapter(motivoAdapter);
			motivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					validate();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});
		} else {
			hasDominio = false;
			motivo.setVisibility(View.GONE);
		}

		observacoes = (EditText) linearLayout.findViewById(R.id.d_observacoes);
		observacoes.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				validate();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(linearLayout)
				.setTitle(R.string.dialog_title_indicate_problem)
				.setPositiveButton(R.string.action_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// In domain mode validate enables the button only for position >
								// 0, so the null-reason branch serves the no-domain case, where
								// the notes carry the problem.
								if (hasDominio && motivo.getSelectedItemPosition() > 0) {
									((TarefaActivity) getActivity()).finalizarComMotivo(motivo.getSelectedItem().toString(), observacoes.getText().toString());
								} else {
									((TarefaActivity) getActivity()).finalizarComMotivo(null, observacoes.getText().toString());
								}
							}
						})
				.setNegativeButton(R.string.action_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		return builder.create();

	}
	
	@Override
	protected void onThemedShow(AlertDialog dialog) {
		Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Runs after the base class has colored the buttons; the button stays disabled until
        // validate enables it.
        buttonPositive.setEnabled(false);
	}
	
	private void validate() {
		Button button = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
		// In domain mode only the spinner counts and empty notes are allowed; otherwise the notes
		// decide.
		if (hasDominio) {
			button.setEnabled(motivo.getSelectedItemPosition() > 0);
		} else {
			// isEmpty does not trim, so notes of a single space enable the button.
			button.setEnabled(!observacoes.getText().toString().isEmpty());
		}
	}
}
