/*
 * Types into the form's money and number fields under the pt-rBR locale, through the
 * InputConnection an input method would use. CurrencyEditText is inflated from form_item_currency;
 * it shows reais and returns its cents from getRawValue. The decimal and integer fields are
 * form_item_texto inflated by field, with a CommaDigitKeyListener swapped in.
 */
package br.com.syvinix.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import br.com.syvinix.R;
import br.com.syvinix.util.CommaDigitKeyListener;

import static org.junit.Assert.assertEquals;

/**
 * The money and number fields of the form, typed into as an input method does, on a Brazilian
 * device: FormCurrencyView's CurrencyEditText stores its cents, FormTextoView's decimal and integer
 * fields take the comma through CommaDigitKeyListener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class CurrencyEditTextTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void currencyShowsAndReturnsCentsAsTyped() {
        CurrencyEditText edit = (CurrencyEditText) LayoutInflater.from(context)
                .inflate(R.layout.form_item_currency, null);
        // "123456" is taken as cents: 123456 cents shows as 1.234,56, with a dot for grouping, a
        // comma for decimals and a no-break space after R$.
        edit.setText("123456");
        assertEquals("R$\u00a01.234,56", edit.getText().toString());
        assertEquals(Long.valueOf(123456), edit.getRawValue());

        // Appending "3" to 1250 cents gives 12503 cents, shown as 125,03.
        edit.setText("1250");
        InputConnection ime = edit.onCreateInputConnection(new EditorInfo());
        ime.commitText("3", 1);
        assertEquals("R$\u00a0125,03", edit.getText().toString());
        assertEquals(Long.valueOf(12503), edit.getRawValue());
        // Deleting the last character goes back to 1250 cents, shown as 12,50.
        ime.deleteSurroundingText(1, 0);
        assertEquals("R$\u00a012,50", edit.getText().toString());
        assertEquals(Long.valueOf(1250), edit.getRawValue());
    }

    @Test
    public void keyListenerTakesOneCommaAndALeadingMinusOnly() {
        // DECIMAL, as FormTextoView sets it: signed, with a comma.
        EditText decimal = field(CommaDigitKeyListener.getInstance(true, true));
        InputConnection ime = decimal.onCreateInputConnection(new EditorInfo());
        // Typed one at a time, "1", "2", "," and "5" are kept; the second comma, the dot, a minus
        // that is not at the start, and the letter are all refused.
        for (String typed : new String[]{"1", "2", ",", "5", ",", ".", "-", "a"}) ime.commitText(typed, 1);
        assertEquals("12,5", decimal.getText().toString());
        // With the cursor at the start, the minus is accepted; a digit typed in front of the minus
        // is then refused.
        decimal.setSelection(0);
        ime.commitText("-", 1);
        decimal.setSelection(0);
        ime.commitText("9", 1);
        assertEquals("-12,5", decimal.getText().toString());
        decimal.setText("");
        // A single commit is filtered as a whole: only the first comma of "3,4,5" stays.
        ime.commitText("3,4,5", 1);
        assertEquals("3,45", decimal.getText().toString());

        // INTEIRO: no comma; and a listener that is not signed takes no minus.
        EditText inteiro = field(CommaDigitKeyListener.getInstance(true, false));
        inteiro.onCreateInputConnection(new EditorInfo()).commitText("-1,5", 1);
        // The integer listener drops the comma from "-1,5" but keeps the leading minus.
        assertEquals("-15", inteiro.getText().toString());
        EditText unsigned = field(CommaDigitKeyListener.getInstance(false, true));
        // The unsigned listener drops the minus from "-2,5" and keeps the comma.
        unsigned.onCreateInputConnection(new EditorInfo()).commitText("-2,5", 1);
        assertEquals("2,5", unsigned.getText().toString());
    }

    private EditText field(CommaDigitKeyListener listener) {
        // The form's text field layout, so the layout's own attributes apply before the listener
        // is set.
        EditText edit = (EditText) LayoutInflater.from(context).inflate(R.layout.form_item_texto, null);
        edit.setKeyListener(listener);
        return edit;
    }
}
