package app.airport;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parking form's mobile field: formatted as typed, until the user edits a separator. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberFormattingWatcherTest {

    /**
     * Inserts one key at a time at the cursor, so the watcher sees every keystroke.
     */
    private static void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            field.getText().insert(field.getSelectionEnd(), String.valueOf(key));
        }
    }

    @Test
    public void formatsAsTypedAndStopsAfterASeparatorIsDeletedUntilCleared() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // "AU" gives mobiles as 4-3-3 and landlines as 2-4-4.
        field.addTextChangedListener(new PhoneNumberFormattingWatcher("AU"));

        type(field, "0412345678");
        assertEquals("0412 345 678", field.getText().toString());

        // Deleting the space before "678" is the user's own edit: formatting stops.
        field.getText().delete(8, 9);
        type(field, "9");
        assertEquals("0412 3456789", field.getText().toString());

        // An emptied field is formatted again.
        field.getText().clear();
        type(field, "0893456789");
        assertEquals("08 9345 6789", field.getText().toString());
    }
}
