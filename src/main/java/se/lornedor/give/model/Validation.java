/*
 * Static checks for user input: phone length, a non-empty verification code, and a letters-only
 * full-name pattern.
 */
package se.lornedor.give.model;

public class Validation {

    public static boolean isValidePhoneNumber (String phoneNumber) {
        boolean status = false;

        if(phoneNumber != null && !phoneNumber.isEmpty()) {
            // Length is counted after trimming, so " 12345678 " has 8 characters and is rejected,
            // while "123456789" passes.
            phoneNumber = phoneNumber.trim();

            // phone number needs at least 9 characters
            if (phoneNumber.length() >= 9) {
                status = true;
            }
        }
        return status;
    }

    public static boolean isValideVerificationCode( String code ) {
        if( code != null && !code.isEmpty()  )  {
            return true;
        }

        return false;
    }

    public static boolean validateFullName(String fullName) {

        // Accepts letter-only words joined by single spaces, apostrophes or hyphens, such as "Ab
        // Cd" or "Ab-Cd". Digits, accented letters, doubled separators and a trailing space fail.
        if(fullName.matches("[a-zA-Z]+([ '-][a-zA-Z]+)*")) {
            return true;
        }
        else {
            return false;
        }

    }
}
