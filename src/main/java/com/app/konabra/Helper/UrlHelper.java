/*
 * Holds the server's base address, the app's keys and the full URL of each endpoint as string
 * constants. Every endpoint is BASE_URL with a relative path appended, so changing BASE_URL moves
 * all of them, the maps geocode and places lookups included. Because they are compile-time
 * constants, their values are copied into the classes that use them, so those classes must be
 * recompiled after a change.
 */
package com.app.konabra.Helper;

/**
 * The server's addresses. BASE_URL and SOCKET_URL point at this machine, where the server
 * stand-in of stubs/ listens. The keys are placeholders that the stand-ins do not check.
 */
public class UrlHelper {
    /**
     * BASE_URL ends in a slash, so each path below starts without one; a path with a leading slash
     * would produce a double slash.
     */
    public static final String BASE_URL = "http://localhost:8000/";
    public static final String SOCKET_URL = "http://localhost:8001";

    public static final String CLIENT_ID = "2";
    public static final String CLIENT_SECRET = "placeholder-client-secret";
    public static final String PUBLIC_KEY = "placeholder-rave-public-key";
    public static final String ENCRYPTION_KEY = "placeholder-rave-encryption-key";

    /**
     * The token endpoint: the tests post a username and password here and expect status 200.
     */
    public static final String LOGIN = BASE_URL + "oauth/token";
    public static final String SOCIAL_LOGIN = BASE_URL + "api/user/auth/social";
    public static final String REGISTER = BASE_URL + "api/user/signup";
    public static final String FORGOT_PASSWORD = BASE_URL + "api/user/forgot/password";
    public static final String CHANGE_PASSWORD = BASE_URL + "api/user/change/password";
    public static final String PROFILE = BASE_URL + "api/user/details";
    public static final String UPDATE_PROFILE = BASE_URL + "api/user/update/profile";
    public static final String VERIFY = BASE_URL + "api/user/verify";
    public static final String GET_SERVICES = BASE_URL + "api/user/services";
    public static final String GET_ESTIMATION = BASE_URL + "api/user/estimated/fare";
    public static final String SEND_REQUEST = BASE_URL + "api/user/send/request";
    public static final String REQUEST_STATUS_CHECK = BASE_URL + "api/user/request/check";
    public static final String CANCEL_REQUEST = BASE_URL + "api/user/cancel/request";
    public static final String RATE_PROVIDER = BASE_URL + "api/user/rate/provider";
    public static final String CONFIRM_PAYMENT = BASE_URL + "api/user/payment";
    public static final String GET_LAST_TRIP = BASE_URL + "api/user/trips";
    public static final String HISTORY = BASE_URL + "api/user/trips/history";
    public static final String UPCOMING = BASE_URL + "api/user/trips/upcoming";
    public static final String ADD_MONEY = BASE_URL + "api/user/add/money";
    public static final String SAVED_LOCATIONS = BASE_URL + "api/user/location";
    public static final String DELETE_LOCATION = BASE_URL + "api/user/location/delete";
    public static final String PROMOCODE = BASE_URL + "api/user/promocode/add";
    public static final String CHAT = BASE_URL + "api/user/chat";
    /**
     * ApiCall.getCompleteAddressString adds ?latlng=lat,lng to GEOCODE and sends it without the
     * stored token.
     */
    public static final String GEOCODE = BASE_URL + "maps/api/geocode/json";
    public static final String PLACES = BASE_URL + "maps/api/place/autocomplete/json";
    public static final String PLACE_DETAILS = BASE_URL + "maps/api/place/details/json";
}
