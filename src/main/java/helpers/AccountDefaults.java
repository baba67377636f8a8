/*
 * Supplies a generated default value for a new guest account.
 */
package helpers;

import java.util.UUID;

/**
 * Values a guest account is made with. The guest never types a password: a random one is made
 * here and kept with the stored credentials after registration.
 */
public final class AccountDefaults {
    private AccountDefaults() {
    }

    public static String getDefaultValue() {
        // Each call returns a new random UUID in its 36-character hyphenated text form.
        return UUID.randomUUID().toString();
    }
}
