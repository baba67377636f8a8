/*
 * Passes email checks to Account.isValidEmail, so both use one rule.
 */
package app.common;

/**
 * Field checks of the account forms.
 */
public class InputValidator {

    public static boolean isValidEmail(String email) {
        return Account.isValidEmail(email);
    }
}
