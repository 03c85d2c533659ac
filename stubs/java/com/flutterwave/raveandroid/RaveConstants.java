// Stand-in for the Rave (Flutterwave) payment SDK, which no registry here serves.
package com.flutterwave.raveandroid;

public class RaveConstants {
    public static final int RAVE_REQUEST_CODE = 4100;
}
