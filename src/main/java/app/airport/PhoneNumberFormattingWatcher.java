package app.airport;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Reformats the whole field as the user types. A user edit that adds or removes separator
 * characters puts it into skip mode, which lasts until the field is emptied.
 */
public class PhoneNumberFormattingWatcher implements TextWatcher {
    private boolean skipNextFormat;
    private AsYouTypeFormatter formatter;
    private boolean isFormatting = false;

    public PhoneNumberFormattingWatcher(String countryCode) {
        // A null country code is rejected before the formatter is built.
        if (countryCode == null) {
            throw new IllegalArgumentException();
        }
        this.formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode);
    }

    private String formatChar(char digit, boolean rememberPosition) {
        return rememberPosition ? this.formatter.inputDigitAndRememberPosition(digit) : this.formatter.inputDigit(digit);
    }

    private boolean hasSeparator(CharSequence text, int start, int count) {
        int end = start + count;
        for (int index = start; index < end; index++) {
            if (!PhoneNumberUtils.isNonSeparator(text.charAt(index))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the formatter and feeds it every non-separator in order, each one only once the next
     * is seen. atCursor therefore marks the last non-separator at or before the cursor. Example:
     * "12 3" with the cursor at 3 sends '2' through inputDigitAndRememberPosition. The method returns null when the text has
     * no non-separators.
     */
    private String formatText(CharSequence text, int cursor) {
        int cursorIndex = cursor - 1;
        this.formatter.clear();
        int length = text.length();
        String formatted = null;
        char lastChar = 0;
        boolean atCursor = false;
        for (int index = 0; index < length; index++) {
            char current = text.charAt(index);
            if (PhoneNumberUtils.isNonSeparator(current)) {
                if (lastChar != 0) {
                    formatted = formatChar(lastChar, atCursor);
                    atCursor = false;
                }
                lastChar = current;
            }
            if (index == cursorIndex) {
                atCursor = true;
            }
        }
        return lastChar != 0 ? formatChar(lastChar, atCursor) : formatted;
    }

    private void resetFormatter() {
        this.skipNextFormat = true;
        this.formatter.clear();
    }

    @Override
    public synchronized void afterTextChanged(Editable editable) {
        // Skip mode ends only when the field becomes empty; clearing the field resumes formatting.
        if (this.skipNextFormat) {
            this.skipNextFormat = editable.length() != 0;
        } else if (!this.isFormatting) {
            String formatted = formatText(editable, Selection.getSelectionEnd(editable));
            if (formatted != null) {
                int position = this.formatter.getRememberedPosition();
                // replace fires this watcher again; isFormatting stops that nested call from
                // reformatting or entering skip mode.
                this.isFormatting = true;
                editable.replace(0, editable.length(), formatted, 0, formatted.length());
                // The cursor from getRememberedPosition() is applied only if the text still equals what was written,
                // because a filter may have altered it.
                if (formatted.equals(editable.toString())) {
                    Selection.setSelection(editable, position);
                }
                this.isFormatting = false;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        // count here is the number of characters about to be replaced.
        if (!this.isFormatting && !this.skipNextFormat && count > 0 && hasSeparator(text, start, count)) {
            resetFormatter();
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // count here is the number of characters just inserted.
        if (!this.isFormatting && !this.skipNextFormat && count > 0 && hasSeparator(text, start, count)) {
            resetFormatter();
        }
    }
}
