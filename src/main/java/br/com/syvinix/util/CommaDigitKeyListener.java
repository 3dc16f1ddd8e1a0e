package br.com.syvinix.util;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

/**
 * Key listener for numbers that takes digits, a minus at the start when signed and one comma as
 * the decimal separator when decimal, whatever the device's locale.
 */
public class CommaDigitKeyListener extends NumberKeyListener {
    private final boolean sign;
    private final boolean decimal;

    private CommaDigitKeyListener(boolean sign, boolean decimal) {
        this.sign = sign;
        this.decimal = decimal;
    }

    public static CommaDigitKeyListener getInstance(boolean sign, boolean decimal) {
        return new CommaDigitKeyListener(sign, decimal);
    }

    @Override
    protected char[] getAcceptedChars() {
        return ("0123456789" + (sign ? "-" : "") + (decimal ? "," : "")).toCharArray();
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER | (sign ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0)
                | (decimal ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0);
    }

    /**
     * Keeps the accepted characters of the change, and of those only a minus that lands at the
     * start of a text with no minus and a comma in a text with no comma. Nothing goes before a
     * minus. Example: typing "," into "3,5" is refused, as is "-" into "12".
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence accepted = super.filter(source, start, end, dest, dstart, dend);

        if (accepted != null) {
            source = accepted;
            start = 0;
            end = accepted.length();
        }

        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());

        if (dstart == 0 && kept.startsWith("-")) {
            return "";
        }

        boolean comma = kept.indexOf(',') >= 0;
        boolean minus = kept.indexOf('-') >= 0;
        StringBuilder result = new StringBuilder();

        for (int i = start; i < end; i++) {
            char c = source.charAt(i);

            if (c == ',') {
                if (comma) {
                    continue;
                }
                comma = true;
            } else if (c == '-') {
                if (minus || dstart + result.length() > 0) {
                    continue;
                }
                minus = true;
            }

            result.append(c);
        }

        return result.length() == end - start ? accepted : result;
    }
}
