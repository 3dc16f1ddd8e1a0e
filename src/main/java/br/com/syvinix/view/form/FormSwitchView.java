/*
 * Stores a yes/no answer as the strings "true" and "false" through a pair of radio buttons. The
 * change listener is built once and is detached while onSetData restores the stored state, so
 * loading does not save.
 */
package br.com.syvinix.view.form;

import android.content.Context;
import android.widget.RadioGroup;

import br.com.syvinix.R;

public class FormSwitchView extends FormItemView {
    private RadioGroup radioGroup;
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener;

    public FormSwitchView(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {
        radioGroup = (RadioGroup) inflater.inflate(R.layout.form_item_switch, layout, false);
        // Ids other than the two buttons are ignored, and clearCheck reports -1, so clearing
        // writes no answer.
        onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.fi_switch_sim:
                        updateResposta("true");
                        break;
                    case R.id.fi_switch_no:
                        updateResposta("false");
                        break;
                }
            }
        };

        layout.addView(radioGroup);
    }

    @Override
    protected void onSetData() {
        String resposta = getResposta();
        // Detached so that check and clearCheck below do not call updateResposta with the value
        // just loaded.
        radioGroup.setOnCheckedChangeListener(null);
        if (resposta != null) {
            // An answer other than "true" or "false" leaves the group's current check unchanged.
            switch (resposta) {
                case "true":
                    radioGroup.check(R.id.fi_switch_sim);
                    break;
                case "false":
                    radioGroup.check(R.id.fi_switch_no);
                    break;
            }
        } else {
            radioGroup.clearCheck();
        }
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    }
}
