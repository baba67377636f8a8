/*
 * Handles the settings screen's debug menu by writing notes to the diagnostics log under the
 * DBGNote tag and confirming each one with a long toast.
 */
package app.ui.callbacks;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.talvolia.activities.SettingsActivity;
import com.mivaren.context.Diag;

import gov.ca.dmv.testbuddy.R;

import app.common.DialogUtils;

public class SettingsMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final SettingsActivity settingsActivity;

    public SettingsMenuListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // The three preset items share one path, in which the menu item's title text becomes
            // the logged note.
            case R.id.item_in_traffic:
            case R.id.item_start_drive:
            case R.id.item_stop_drive:
                Diag.d("DBGNote", item.getTitle().toString());
                Toast.makeText(settingsActivity, "Debug note sended", Toast.LENGTH_LONG).show();
                break;

            case R.id.item_custom_log:
                // The custom item asks for free text with an empty default; the note is logged and
                // toasted only when the dialog calls back with text.
                DialogUtils.showTextInputDialog(settingsActivity, settingsActivity.getString(R.string.Add_debug_info),
                        "", new DialogUtils.StringCallback() {
                            @Override
                            public void onTextEntered(String text) {
                                Diag.d("DBGNote", text);
                                Toast.makeText(settingsActivity, "Debug note sended", Toast.LENGTH_LONG).show();
                            }
                        });
                break;

            default:
                break;
        }
        // True is returned for every item, including unrecognized ones.
        return true;
    }
}
