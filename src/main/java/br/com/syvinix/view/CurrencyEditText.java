package br.com.syvinix.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * EditText for a value held in cents, shown in the device's currency format. setText takes the
 * cents as text ("1250" shows as "R$ 12,50" in a Brazilian locale), each typed digit enters a
 * cent ("R$ 12,50" then 3 gives "R$ 125,03") and getRawValue() gives the cents shown.
 */
public class CurrencyEditText extends AppCompatEditText {
    private boolean formatting;

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }

                // An empty field stays empty; anything else is formatted again from its digits.
                String text = TextUtils.isEmpty(s) ? "" : NumberFormat.getCurrencyInstance().format(BigDecimal.valueOf(getRawValue(), 2));

                if (!text.equals(s.toString())) {
                    formatting = true;
                    // The filters (the number key listener among them) would drop the symbol and
                    // the separators.
                    InputFilter[] filters = s.getFilters();
                    s.setFilters(new InputFilter[0]);
                    s.replace(0, s.length(), text);
                    s.setFilters(filters);
                    setSelection(s.length());
                    formatting = false;
                }
            }
        });
    }

    /**
     * The cents shown, read from the digits of the text (and a minus); 0 when empty.
     */
    public Long getRawValue() {
        String text = getText().toString();
        String digits = text.replaceAll("[^\\p{Nd}]", "");

        if (digits.isEmpty()) {
            return 0L;
        }

        return text.contains("-") ? -Long.parseLong(digits) : Long.parseLong(digits);
    }
}
