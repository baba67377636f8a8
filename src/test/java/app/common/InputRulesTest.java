/*
 * Checks input validation bounds and permission result handling. It also checks that the listener
 * base types route their generic callbacks to the specific methods a host overrides.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputRulesTest {

    @Test
    public void accountFieldsNeedAnEmailSixCharacterPasswordAndThreeTo350CharacterUsername() {
        assertTrue(InputValidator.isValidEmail("driver@fleet.example"));
        assertFalse(InputValidator.isValidEmail("driver@"));
        assertFalse(InputValidator.isValidEmail(null));

        // "secret" has six characters and passes, while "short" has five and fails, so six is the
        // minimum length.
        assertTrue(Account.isValidPassword("secret"));
        assertFalse(Account.isValidPassword("short"));
        assertFalse(Account.isValidPassword(null));

        assertFalse(Account.isValidUsername("ab"));
        assertTrue(Account.isValidUsername("abc"));
        // new char[350] starts as 350 NUL characters, which replace turns into letters. 350 passes
        // and 351 fails, so 350 is the maximum.
        assertTrue(Account.isValidUsername(new String(new char[350]).replace('\0', 'a')));
        assertFalse(Account.isValidUsername(new String(new char[351]).replace('\0', 'a')));
    }

    @Test
    public void permissionResultsCountAsGrantedOnlyWhenAllAreGranted() {
        String[] both = {PermissionUtils.LOCATION_PERMISSION, "android.permission.ACCESS_COARSE_LOCATION"};
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;

        assertTrue(PermissionUtils.allGranted(both, new int[]{granted, granted}));
        // A single denied result is enough to fail.
        assertFalse(PermissionUtils.allGranted(both, new int[]{granted, denied}));
        // A cancelled request comes back empty.
        assertFalse(PermissionUtils.isGranted(new String[0], new int[0]));
    }

    @Test
    public void rowClicksReachTheHandlerTheHostNamed() {
        // One-element arrays let the anonymous classes record what they received, since captured
        // locals must be effectively final.
        final int[] week = {-1};
        AccountPickListener weeks = new AccountPickListener() {
            @Override
            public void onWeekSelected(int id) {
                week[0] = id;
            }
        };
        // TextRowFragment calls onRowClicked; the host overrides onWeekSelected.
        weeks.onRowClicked(4);
        assertEquals(4, week[0]);

        final boolean[] toggled = {false};
        ActionListener toggles = new ActionListener() {
            @Override
            public void onToggleChanged(int id, boolean selected) {
                toggled[0] = selected;
            }
        };
        // onAction passes the flag through, so onToggleChanged sees selected as true.
        toggles.onAction(2, true);
        assertTrue(toggled[0]);
    }
}
