// Stand-in for the craftman CardForm library (no registry here serves it): a card and the brand
// that its number's prefix names.
package com.craftman.cardform;

public class Card {
    private final String number;

    /**
     * In this stub only the number's digits are kept, and the expiry month, year and CVC are
     * ignored, while the library's card keeps them.
     */
    public Card(String number, int expMonth, int expYear, String cvc) {
        this.number = number == null ? "" : number.replaceAll("\\D", "");
    }

    public String getBrand() {
        if (number.startsWith("4")) {
            return "Visa";
        } else if (inRange(2, 51, 55) || inRange(4, 2221, 2720)) {
            return "MasterCard";
        } else if (number.startsWith("34") || number.startsWith("37")) {
            return "American Express";
        } else if (number.startsWith("6011") || number.startsWith("65") || inRange(3, 644, 649)) {
            return "Discover";
        } else if (inRange(4, 3528, 3589)) {
            return "JCB";
        } else if (inRange(3, 300, 305) || number.startsWith("36") || number.startsWith("38")) {
            return "Diners Club";
        }
        return "Unknown";
    }

    private boolean inRange(int digits, int low, int high) {
        if (number.length() < digits) {
            return false;
        }
        int prefix = Integer.parseInt(number.substring(0, digits));
        return prefix >= low && prefix <= high;
    }
}
