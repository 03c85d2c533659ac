/*
 * Runs the rider's home screen of a ride and delivery booking app: a Google map, a side drawer and
 * stacked layouts that are shown or hidden to match the current trip phase. Each resume, and each
 * EventBus request event, calls the request-status endpoint, and the first returned request
 * decides which layout appears: waiting, accepted or in progress, invoice, rating, or the idle
 * booking flow. Booking runs through search screens that return via onActivityResult, then the
 * service list, the fare estimate and a confirmation screen. During a trip a Socket.IO channel
 * streams driver positions that are routed into polylines. Most draft state lives in SharedHelper
 * preferences so that other screens read and write the same values.
 */
package com.app.konabra.Activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.konabra.Adapters.LastTripsAdapter;
import com.app.konabra.Adapters.PayMentAdapter;
import com.app.konabra.Adapters.ServiceListAdapter;
import com.app.konabra.FireBase.OnRequestStatus;
import com.app.konabra.Helper.Callback;
import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.Helper.UrlHelper;
import com.app.konabra.Helper.Utils;
import com.app.konabra.R;
import com.app.konabra.Volley.ApiCall;
import com.app.konabra.Volley.VolleyCallback;
import com.bumptech.glide.Glide;
import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.facebook.login.LoginManager;
import com.flutterwave.raveandroid.Meta;
import com.flutterwave.raveandroid.RaveConstants;
import com.flutterwave.raveandroid.RavePayActivity;
import com.flutterwave.raveandroid.RavePayManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.navigation.NavigationView;
import com.hbb20.CountryCodePicker;
import com.skyfishjy.library.RippleBackground;

import de.hdodenhof.circleimageview.CircleImageView;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static android.graphics.Color.TRANSPARENT;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Implements the map, routing, drawer and click callbacks itself, so every view registered in
 * initListeners, and the mobile-money tiles, reach the single onClick method, which tells them
 * apart by object identity.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerDragListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, RoutingListener, GoogleMap.InfoWindowAdapter {

    /**
     * Static, so these fields are reachable without an instance; they point at the views of
     * whichever instance last ran initViews.
     */
    public static LinearLayout scheduleLayout;
    public static RecyclerView serviceType, paymentTypeRecyclerView;
    public static CardView serviceLayout, serviceDetailsLayout;
    public static CircleImageView detailsImage;
    public static TextView detailsName, detailsDescription, detailsBaseprice, detailsMinuteprice,
            detailsMinimumPrice, detailsKiloPrice;
    public static RelativeLayout price_estimation, rootLayout;
    public static String scheduleTime = "", scheduleDate = "";
    public static String isWalletSelected = "";
    public static String paymentMode = "";
    public static String cardId = "";
    /**
     * serviceTypeValue is the chosen service id, and an empty string means no service is chosen
     * yet; the pricing and schedule paths refuse to go on while its length is zero, and
     * noOngoingLayout empties it again.
     */
    public static String serviceTypeName = "", serviceTypeValue = "";
    public static LinearLayout waitingForProvider;
    /**
     * Set by the first back press in goBack and cleared 2000 ms later, so only a second press
     * inside that window leaves the activity.
     */
    boolean doubleBackToExitPressedOnce = false;
    boolean isRouteGenerating = false;
    /**
     * Decides whether payNow opens the mobile-money dialog (true) or the card gateway (false); set
     * from the request's payment_mode in getStatus and again by setPaymentDetailsInvoice.
     */
    boolean isMobile;
    /**
     * Invoice total parsed in showInvoiceLayout; it is both the amount charged through the card
     * gateway and the amount sent in confirmPayment.
     */
    double paymentAmount;
    ImageView bg_img;
    FrameLayout callButton;
    LinearLayout couponDrawer;
    SharedHelper sharedHelper = new SharedHelper(this);
    /**
     * Holds two different lists over time: last trips (checkLastTripsAvailability,
     * onHideTripsClicked) and, after getData, the services whose is_delivery is "0", which feed
     * the first service tab.
     */
    JSONArray jsonArray = new JSONArray();
    JSONArray paymentJsonArray = new JSONArray();
    /**
     * Services whose is_delivery is anything other than "0"; shown when the second (package) tab
     * is selected.
     */
    JSONArray subjsonArray = new JSONArray();
    LinearLayout mainService;
    CircleImageView user_pic;
    LinearLayout scheduleDateButton, scheduleTimeButton;
    CircleImageView unreadIcon;
    String s_latitude, s_longitude, d_latitude, d_longitude;
    RelativeLayout invoiceLayout;
    RelativeLayout mainServiceLayout;
    ImageView welcome, paymentTypeImage, priceEstimationBack, navigation_icon, closeDetails, myLocation;
    TextView paymentType, statusText, scheduledTimeText, scheduledDateText, sourceText, headingText, destinationText,
            serviceOneText, serviceTwoText, user_name, user_mobile;
    LinearLayout destinationLayoutt, destinationLayout, serviceTypeOne, serviceTypeTwo, upcomingDrawer, historyDrawer, shareDrawer,
            helpDeskDrawer, payMentDrawer, walletDrawer, logoutDrawer, homeDrawer, profileDrawer;
    Button updateButton, hideButton, getPricingButton, cancelButtonRipple, submitRating, scheduleButton, cancelButton;
    RelativeLayout serviceAcceptedLayout, providerCall, providerMessage, ratingLayout, sourceLayout;
    NestedScrollView recyclerViewParent;
    RippleBackground rippleBackground;
    com.whinc.widget.ratingbar.RatingBar smileyRating;
    Spinner package_spinner;
    /**
     * Index 0 is a prompt row; the spinner position chosen in the package dialog is stored as the
     * package id and also used to index this array for the stored package type.
     */
    String[] packages = {"Select type of the Package", "Documents", "General", "Bag", "Food", "Others"};
    /**
     * Tells goBack which step to return to: "noongoing" after the service list is opened,
     * "service" after the price estimate is shown, and empty otherwise, which leads to the
     * double-press exit.
     */
    String backLayoutName = "";
    /**
     * Network code sent with a mobile-money confirmation; emptied when the dialog opens and set by
     * the three tile handlers, and the proceed button refuses an empty value.
     */
    String networkProvider;
    private RecyclerView pastDetialsRecyclerView;
    private LastTripsAdapter lastTripsAdapter;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private GoogleMap mMap;
    private double lat;
    private double longg;
    private String s_address, current_lat, current_lng, date_time;
    private int mYear, mMonth, mDay;
    private int mHour, mMinute;
    private String scheduledDate;
    private String scheduledTime;
    private String d_address, dest_lat, dest_lng;
    private SupportMapFragment mapFragment;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Counts handled location fixes; only the first fix, while this is 0, places the marker, moves
     * the camera and fills the pickup address.
     */
    private int value;
    /**
     * Shared by the location-settings resolution request and one branch of
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1212;

    /**
     * Provider id, name and image, and below it the same for the user, filled in getStatus and
     * passed as JSON text to the chat screen.
     */
    private JSONObject message_values = new JSONObject();
    private JSONObject message_values_user = new JSONObject();

    private boolean isPackageSelected = false;
    private String TAG = MainActivity.class.getSimpleName();
    private double distanceValue;
    /**
     * Numeric trip phase from 0 (accepted) to 4 (completed); the socket listener routes toward the
     * driver while it is below 3 and toward the trip destination from 3 on.
     */
    private int status;
    /**
     * Raw status string of the request last shown in showServiceAccepted; tracking uses it to
     * choose which end of the route gets the driver icon.
     */
    private String statusValue;
    private List<Polyline> polylines = new ArrayList<>();

    RelativeLayout changePaymentLayout;

    private Animation slide_down, slide_up;

    /**
     * Holds the text of a string resource naming the next step; updateButton compares it with
     * those resources to choose between booking and fetching an estimate.
     */
    String whatNext;
    private Handler handler = new Handler();
    /**
     * Re-posts itself every 5000 ms for as long as the stored logged-in flag reads "true"; the run
     * body does no other work.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (sharedHelper.getIsLogged().equalsIgnoreCase("true")) {
                handler.postDelayed(this, 5000);
            }
        }
    };
    private Socket mSocket;
    /**
     * Driver running-status text from the current request; an empty value makes the custom info
     * window invisible.
     */
    private String driverRunningVal = "";

    {
        // Runs in an instance initializer, so the socket object exists before onCreate; if the URL
        // cannot be parsed the exception is printed and mSocket stays null.
        try {
            mSocket = IO.socket(UrlHelper.SOCKET_URL);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it acts on the serviceDetailsLayout held by the most recently initialised
     * instance.
     */
    public static void dismissToolTip() {
        serviceDetailsLayout.setVisibility(GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: stored draft values are reset first, views are looked up before
        // listeners are attached to them, and the map setup is delayed inside initMaps while the
        // GPS check runs at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setDefaultValues();
        initViews();
        initListeners();
        initMaps();
        enableGps();

        setAnimationView();
    }


    /**
     * Fetches the last trips and shows them in the list, or the welcome image when there are none;
     * noOngoingLayout runs straight away, before the response arrives, so the idle layout appears
     * first and the list fills in later.
     */
    private void checkLastTripsAvailability() {
        ApiCall.getMethodHeaders(this, UrlHelper.GET_LAST_TRIP, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Expects a "data" array in the response; its length picks between the trip list
                // and the welcome image.
                jsonArray = json.optJSONArray("data");
                if (jsonArray.length() > 0) {
                    welcome.setVisibility(GONE);
                    recyclerViewParent.setVisibility(VISIBLE);
                    pastDetialsRecyclerView.setVisibility(VISIBLE);
                    welcome.setVisibility(GONE);
                    lastTripsAdapter = new LastTripsAdapter(jsonArray, MainActivity.this);
                    pastDetialsRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                    pastDetialsRecyclerView.setAdapter(lastTripsAdapter);
                } else {
                    pastDetialsRecyclerView.setVisibility(GONE);
                    recyclerViewParent.setVisibility(GONE);
                    Glide.with(MainActivity.this).load(sharedHelper.getImageWelcome()).into(welcome);
                    welcome.setVisibility(VISIBLE);
                }
            }
        });
        noOngoingLayout();
    }

    /**
     * Loaded once and reused: slide_up for showing the schedule and estimate panels, slide_down
     * for hiding them.
     */
    private void setAnimationView() {
        slide_down = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down);

        slide_up = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
    }

    /**
     * Starts the shared slide_down animation and hides the view when it ends; because the same
     * Animation object is reused, each call replaces the listener from the previous call.
     */
    private void slideDown(final View view) {

        view.startAnimation(slide_down);
        slide_down.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Clears the stored booking draft (schedule, receiver, package, instructions and chosen
     * service) so each new start of this screen begins without values left from an earlier
     * booking.
     */
    private void setDefaultValues() {
        sharedHelper.setIsSearchEnabled("false");
        sharedHelper.setScheduledDate("");
        sharedHelper.setScheduledTime("");
        sharedHelper.setReceiverName("");
        sharedHelper.setReceiverMobile("");
        sharedHelper.setPackageDetails("");
        sharedHelper.setPackageType("");
        sharedHelper.setDeliveryInstruction("");
        sharedHelper.setPickUpInstruction("");
        sharedHelper.setPackageId("");
        sharedHelper.setServiceId("");
        sharedHelper.setSelectedServiceId("");
    }

    /**
     * off() drops every listener from earlier calls first, because getStatus calls this method on
     * every status check and the handlers would otherwise pile up and fire several times per
     * event.
     */
    private void initSockets() {
        mSocket.off();
        mSocket.connect();

        // On each connect it announces this user's id and the current request id, so the server
        // can address location updates for that request.
        mSocket.on("connect", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("myid", sharedHelper.getMyId());
                    jsonObject.put("request_id", sharedHelper.getCurrentRequestId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e("update_object", "" + jsonObject);
                mSocket.emit("update sender", jsonObject);
            }

        });


        // The event name contains the request id read at registration time, so updates for a
        // request that starts later are only heard after initSockets runs again.
        mSocket.on("location update " + sharedHelper.getCurrentRequestId(), new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                Log.d(TAG, "update location: " + args[0]);
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(args[0]));
                    isRouteGenerating = true;

                    // Phases 0 to 2 (accepted, started, arrived) route from the stored pickup to
                    // the driver's reported position; from phase 3 (picked up) the end point is
                    // the trip destination saved in showServiceAccepted. For example, status 1
                    // with latitude "5.6" and longitude "-0.2" draws pickup to (5.6, -0.2).
                    if (status < 3) {
                        dest_lat = jsonObject.optString("latitude");
                        dest_lng = jsonObject.optString("longitude");
                        tracking(dest_lat, dest_lng);
                    } else {
                        dest_lat = d_latitude;
                        dest_lng = d_longitude;
                        tracking(d_latitude, d_longitude);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }


    /**
     * Animates the camera to the map's own location fix at zoom 18; any exception, such as no map
     * yet or no fix, is printed and the camera stays put.
     */
    private void getMyLocation() {
        try {
            CameraUpdate center =
                    CameraUpdateFactory.newLatLngZoom(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()), 18);
            mMap.animateCamera(center);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps back one booking stage according to backLayoutName: from the service list to the idle
     * layout, from the estimate back to the service list (getData), otherwise it asks for a second
     * press within two seconds to exit.
     */
    public void goBack() throws JSONException {

        if (backLayoutName.equalsIgnoreCase("noongoing")) {
            noOngoingLayout();
        } else if (backLayoutName.equalsIgnoreCase("service")) {
            getData();
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Central dispatcher: asks the backend for the user's current request and shows the layout for
     * its state, restarting the socket listeners each time.
     */
    private void getStatus() {
        ApiCall.getMethodHeadersNoProgress(MainActivity.this, UrlHelper.REQUEST_STATUS_CHECK, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Utils.log(TAG, "response" + response);
                JSONArray responseArray = response.optJSONArray("data");
                // A non-empty "data" array means there is a request still in progress or not yet
                // rated; only the first element is used.
                if (responseArray.length() > 0) {
                    JSONObject jsonObject = responseArray.optJSONObject(0);
                    sharedHelper.setCurrentRequestId(jsonObject.optString("id"));
                    isMobile = jsonObject.optString("payment_mode").equalsIgnoreCase("MOBILE");

                    // Called before the state branches so the location listener is bound to the
                    // request id stored on the line above.
                    initSockets();

                    // A completed, unrated trip goes straight to rating when it was paid by cash
                    // or wallet; other modes need "paid" equal to "1", and otherwise show the
                    // invoice when a payment object is present.
                    if (jsonObject.optString("status").equalsIgnoreCase("COMPLETED") && jsonObject.optString("user_rated").equalsIgnoreCase("0")) {
                        if (jsonObject.optString("payment_mode").equalsIgnoreCase("CASH") || jsonObject.optString("payment_mode").equalsIgnoreCase("WALLET")) {
                            showRatingLayout(jsonObject);
                        } else {
                            if (jsonObject.optString("paid").equalsIgnoreCase("1")) {
                                showRatingLayout(jsonObject);
                            } else if (jsonObject.optJSONObject("payment") != null) {
                                showInvoiceLayout(jsonObject.optJSONObject("payment"), jsonObject.optString("payment_mode"), jsonObject);
                            }
                        }
                    } else if (jsonObject.optString("status").equalsIgnoreCase("SEARCHING")) {
                        // Still searching for a driver: the ripple waiting screen is shown.
                        showWaitingForProvider();
                    } else {
                        // Every other status, such as accepted, started, arrived, picked up or
                        // dropped, goes through showServiceAccepted, which does the finer split.
                        setMessageStatusLayout();
                        showServiceAccepted(jsonObject);
                        try {
                            // Chat metadata for moveChatPage; if the provider or user object is
                            // missing the exception is printed and the method returns before the
                            // chat jump below.
                            message_values.put("provider_id", responseArray.optJSONObject(0).optJSONObject("provider").optString("id"));
                            message_values.put("provider_name", responseArray.optJSONObject(0).optJSONObject("provider").optString("first_name"));
                            message_values.put("provider_image", responseArray.optJSONObject(0).optJSONObject("provider").optString("avatar"));

                            message_values_user.put("user_id", responseArray.optJSONObject(0).optJSONObject("user").optString("id"));
                            message_values_user.put("user_name", responseArray.optJSONObject(0).optJSONObject("user").optString("first_name"));
                            message_values_user.put("user_image", responseArray.optJSONObject(0).optJSONObject("user").optString("picture"));

                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }


                        try {
                            // When the launching intent carries shouldMove equal to "yes" the chat
                            // screen opens at once; a missing extra throws inside the try and is
                            // ignored.
                            if (getIntent().getStringExtra("shouldMove").equalsIgnoreCase("yes")) {
                                moveChatPage();
                            }
                        } catch (Exception e) {

                        }

                    }
                } else {
                    // With no active request, the idle layout is only rebuilt while no search is
                    // under way; otherwise a status poll in the middle of booking would run
                    // noOngoingLayout and wipe the draft.
                    if (sharedHelper.getIsSearchEnabled().equalsIgnoreCase("false")) {
                        checkLastTripsAvailability();
                    }
                }
            }
        });
    }

    /**
     * Looks up every view this activity uses, including payNow and saveScheduledDateTimeButton
     * whose fields are declared further down; must run before initListeners, which attaches
     * listeners to these references.
     */
    private void initViews() {
        paymentTypeImage = findViewById(R.id.paymentTypeImage);
        paymentType = findViewById(R.id.paymentType);

        bg_img = findViewById(R.id.bg_img);
        welcome = findViewById(R.id.welcome);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        priceEstimationBack = findViewById(R.id.priceEstimationBack);

        scheduleDateButton = findViewById(R.id.scheduleDateButton);
        scheduleTimeButton = findViewById(R.id.scheduleTimeButton);

        destinationLayoutt = findViewById(R.id.destinationLayoutt);
        navigation_icon = findViewById(R.id.navigation_icon);
        closeDetails = findViewById(R.id.closeDetails);
        serviceType = findViewById(R.id.serviceType);
        pastDetialsRecyclerView = findViewById(R.id.pastDetialsRecyclerView);
        paymentTypeRecyclerView = findViewById(R.id.paymentTypeRecyclerView);
        updateButton = findViewById(R.id.updateButton);
        hideButton = findViewById(R.id.hideButton);
        getPricingButton = findViewById(R.id.getPricingButton);
        cancelButtonRipple = findViewById(R.id.cancelButtonRipple);
        payNow = findViewById(R.id.payNow);
        saveScheduledDateTimeButton = findViewById(R.id.saveScheduledDateTimeButton);

        statusText = findViewById(R.id.statusText);

        scheduledTimeText = findViewById(R.id.scheduledTimeText);
        scheduledDateText = findViewById(R.id.scheduledDateText);

        sourceText = findViewById(R.id.sourceText);

        headingText = findViewById(R.id.headingText);

        destinationText = findViewById(R.id.destinationText);

        mainServiceLayout = findViewById(R.id.mainServiceLayout);

        invoiceLayout = findViewById(R.id.invoiceLayout);

        serviceAcceptedLayout = findViewById(R.id.serviceAcceptedLayout);

        rootLayout = findViewById(R.id.rootLayout);

        recyclerViewParent = findViewById(R.id.recyclerViewParent);
        price_estimation = findViewById(R.id.price_estimation);

        scheduleLayout = findViewById(R.id.scheduleLayout);

        serviceTypeOne = findViewById(R.id.serviceTypeOne);
        serviceOneText = findViewById(R.id.serviceOneText);
        serviceTwoText = findViewById(R.id.serviceTwoText);
        serviceTypeTwo = findViewById(R.id.serviceTypeTwo);

        waitingForProvider = findViewById(R.id.waitingForProvider);

        providerCall = findViewById(R.id.providerCall);

        providerMessage = findViewById(R.id.providerMessage);

        serviceLayout = findViewById(R.id.serviceLayout);
        serviceDetailsLayout = findViewById(R.id.serviceDetailsLayout);

        rippleBackground = findViewById(R.id.rippleBackground);
        ratingLayout = findViewById(R.id.ratingLayout);
        sourceLayout = findViewById(R.id.sourceLayout);
        destinationLayout = findViewById(R.id.destinationLayout);
        upcomingDrawer = findViewById(R.id.upcomingDrawer);
        historyDrawer = findViewById(R.id.historyDrawer);
        submitRating = findViewById(R.id.submitRating);
        shareDrawer = findViewById(R.id.shareDrawer);
        helpDeskDrawer = findViewById(R.id.helpDeskDrawer);

        payMentDrawer = findViewById(R.id.payMentDrawer);
        couponDrawer = findViewById(R.id.couponDrawer);
        walletDrawer = findViewById(R.id.walletDrawer);
        logoutDrawer = findViewById(R.id.logoutDrawer);
        homeDrawer = findViewById(R.id.homeDrawer);
        profileDrawer = findViewById(R.id.profileDrawer);

        mainService = findViewById(R.id.mainService);

        detailsName = findViewById(R.id.detailsName);
        detailsDescription = findViewById(R.id.detailsDescription);
        detailsBaseprice = findViewById(R.id.detailsBaseprice);
        detailsMinuteprice = findViewById(R.id.detailsMinuteprice);
        detailsMinimumPrice = findViewById(R.id.detailsMinimumPrice);
        detailsKiloPrice = findViewById(R.id.detailsKiloPrice);
        detailsImage = findViewById(R.id.detailsImage);
        hideButton = findViewById(R.id.hideButton);

        unreadIcon = findViewById(R.id.unreadIcon);
        changePaymentLayout = findViewById(R.id.changePaymentLayout);

        user_name = findViewById(R.id.user_name);
        user_mobile = findViewById(R.id.user_mobile);
        user_pic = findViewById(R.id.user_pic);
        myLocation = findViewById(R.id.myLocation);
        scheduleButton = findViewById(R.id.scheduleButton);
        cancelButton = findViewById(R.id.cancelButton);
        // This client is used at logout for Google sign-out; enableLoc later replaces the field
        // with a client of its own.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();
        smileyRating = findViewById(R.id.smileyRating);
        txtComments = findViewById(R.id.txtComments);

        // Registers the help-desk identity with the user's stored first name as the user id.
        Registration registration = Registration.create().withUserId(sharedHelper.getfName());
        Intercom.client().registerIdentifiedUser(registration);
    }


    /**
     * Runs on every resume, so name, phone and photo changes made on other screens appear when the
     * user returns.
     */
    private void initValues() {
        user_name.setText(sharedHelper.getfName());
        headingText.setText(getResources().getString(R.string.hello) + " " + sharedHelper.getfName());


        // A stored number that already contains '+' is shown as is; otherwise the stored country
        // code is prefixed, so code "44" and number "7000000000" show as "+447000000000".
        if (sharedHelper.getMobileNumber().contains("+")) {
            user_mobile.setText(sharedHelper.getMobileNumber());
        } else {
            user_mobile.setText("+" + sharedHelper.getCountryCode() + sharedHelper.getMobileNumber());
        }
        Log.d(TAG, "initValues: " + sharedHelper.getProfilePic());
        Glide.with(this).load(sharedHelper.getProfilePic()).into(user_pic);


        // A blank stored number only triggers a reminder toast; nothing here blocks booking.
        if (sharedHelper.getMobileNumber().trim().length() == 0) {
            Utils.toast(this, getResources().getString(R.string.please_update_mobile_number));
        }
    }

    /**
     * Straight-line distance in metres between the two points, computed by Location.distanceTo;
     * the provider name given to the Location objects has no effect on the result.
     */
    public double getDistance(double lat1, double lng1, double lat2, double lng2) {
        Location locationA = new Location("locationA");
        locationA.setLatitude(lat1);
        locationA.setLongitude(lng1);
        Location locationB = new Location("locationA");
        locationB.setLatitude(lat2);
        locationB.setLongitude(lng2);
        return locationA.distanceTo(locationB);
    }


    /**
     * Delivered on the main thread while the activity is registered (onStart to onStop); each
     * event re-runs the status check, shows a dialog for the three listed types and then marks the
     * message icon visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnRequestStatus event) {
        getStatus();
        String check_message = event.getJsonObject().optString("type");
        if (check_message.equalsIgnoreCase("Driver Cancel") || check_message.equalsIgnoreCase("No Driver") || check_message.equalsIgnoreCase("Scheduled Confirmation")) {
            showNotificationDialog(event.getJsonObject().optString("type"), event.getJsonObject().optString("message"));
        }
        setMessageStatusLayout();
        unreadIcon.setVisibility(VISIBLE);
    }

    /**
     * The unread icon follows the stored message status: visible only for "unread".
     */
    private void setMessageStatusLayout() {
        if (sharedHelper.getSetMessageStatus().equalsIgnoreCase("unread")) {
            unreadIcon.setVisibility(VISIBLE);
        } else {
            unreadIcon.setVisibility(GONE);
        }
    }


    /**
     * Full-screen dialog that can only be closed with its button; closing it runs getStatus again
     * so the screen matches the request's new state.
     */
    private void showNotificationDialog(String type, String message) {
        final Dialog approvalDialog = new Dialog(this);
        approvalDialog.setCancelable(false);
        approvalDialog.setCanceledOnTouchOutside(false);
        approvalDialog.setContentView(R.layout.notification_dialog);
        approvalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(TRANSPARENT));
        Window window = approvalDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        approvalDialog.show();

        final TextView notificationText = approvalDialog.findViewById(R.id.notifcationText);
        final TextView titleText = approvalDialog.findViewById(R.id.titleText);
        final Button dismissButton = approvalDialog.findViewById(R.id.dismissButton);
        ImageView notificationIcon = approvalDialog.findViewById(R.id.noti_icons);

        notificationText.setText(message);

        // Types other than the three listed keep the layout's default icon and title; only the
        // message text is set.
        if (type.equalsIgnoreCase("Driver Cancel")) {
            notificationIcon.setImageDrawable(getResources().getDrawable(R.drawable.close_new));
            titleText.setText(getResources().getString(R.string.driver_cancelled));
        } else if (type.equalsIgnoreCase("No Driver")) {
            notificationIcon.setImageDrawable(getResources().getDrawable(R.drawable.searching));
            titleText.setText(getResources().getString(R.string.no_drivers));
        } else if (type.equalsIgnoreCase("Scheduled Confirmation")) {
            notificationIcon.setImageDrawable(getResources().getDrawable(R.drawable.calendar));
            titleText.setText(getResources().getString(R.string.scheduled_requests));
        }
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStatus();
                approvalDialog.dismiss();
            }
        });
    }

    /**
     * Registration is tied to onStart and onStop, so request events are only received while the
     * activity is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Removes every listener and closes the socket so no location update arrives after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSocket.off();
        mSocket.disconnect();
    }

    /**
     * Collects receiver and package details for a delivery booking, prefilled from preferences so
     * a reopened dialog keeps earlier input; valid input is saved and the confirmation screen
     * opens.
     */
    private void showPackageDialog() {
        sharedHelper.setIsSearchEnabled("true");
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.get_details);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();

        final EditText receiverName = dialog.findViewById(R.id.receiverName);
        final EditText receiverMobile = dialog.findViewById(R.id.receiverMobile);
        final EditText pickUpInstruction = dialog.findViewById(R.id.pickUpInstruction);
        final EditText deliveryInstruction = dialog.findViewById(R.id.delieveryInstruction);
        final EditText packageDetails = dialog.findViewById(R.id.packageDetails);
        final CountryCodePicker receiverMobileCode = dialog.findViewById(R.id.receiverMobileCode);
        receiverName.setText(sharedHelper.getReceiverName());
        receiverMobile.setText(sharedHelper.getReceiverMobile());
        pickUpInstruction.setText(sharedHelper.getPickUpInstruction());
        deliveryInstruction.setText(sharedHelper.getDeliveryInstruction());
        packageDetails.setText(sharedHelper.getPackageDetails());
        try {
            // The stored receiver country code must parse as an integer; empty or bad text throws
            // and the picker keeps its default country.
            receiverMobileCode.setCountryForPhoneCode(Integer.parseInt(sharedHelper.getrCountryCode()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        package_spinner = dialog.findViewById(R.id.package_spinner);
        Button finishButton = dialog.findViewById(R.id.finishButton);
        ArrayAdapter packageAdapter = new ArrayAdapter(this, R.layout.package_dropdown_items, packages);
        packageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        package_spinner.setAdapter(packageAdapter);

        // Restores the previously stored spinner position when a package id exists.
        if (sharedHelper.getPackageId().trim().length() > 0) {
            package_spinner.setSelection(Integer.parseInt(sharedHelper.getPackageId()));
        }

        package_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInputs returns the literal "true" or the first error message; on failure
                // it is called a second time to get the message for the toast.
                if (validateInputs().equalsIgnoreCase("true")) {
                    sharedHelper.setReceiverName(receiverName.getText().toString());
                    sharedHelper.setReceiverMobile(receiverMobile.getText().toString());
                    sharedHelper.setPickUpInstruction(pickUpInstruction.getText().toString());
                    sharedHelper.setDeliveryInstruction(deliveryInstruction.getText().toString());
                    sharedHelper.setPackageDetails(packageDetails.getText().toString());
                    // The spinner position is stored as the package id and the matching packages
                    // entry as the package type, so both stay aligned for the next time this
                    // dialog is filled.
                    sharedHelper.setPackageId(String.valueOf(package_spinner.getSelectedItemPosition()));
                    sharedHelper.setPackageType(packages[package_spinner.getSelectedItemPosition()]);
                    sharedHelper.setrCountryCode("" + receiverMobileCode.getSelectedCountryCode());
                    dialog.dismiss();
                    moveConfirmationActivity();
                } else {
                    Utils.toast(MainActivity.this, validateInputs());
                }
            }

            // Checks fields in order (name, mobile, pickup instruction, delivery instruction,
            // package details) and returns the message for the first empty one after trimming.
            private String validateInputs() {
                if (receiverName.getText().toString().trim().length() == 0) {
                    return getResources().getString(R.string.please_valid_receiver_name);
                } else if (receiverMobile.getText().toString().trim().length() == 0) {
                    return getResources().getString(R.string.please_valid_receiver_mobile);
                } else if (pickUpInstruction.getText().toString().trim().length() == 0) {
                    return getResources().getString(R.string.please_valid_pick_uo);
                } else if (deliveryInstruction.getText().toString().trim().length() == 0) {
                    return getResources().getString(R.string.please_valid_delievery);
                } else if (packageDetails.getText().toString().trim().length() == 0) {
                    return getResources().getString(R.string.please_valid_package_details);
                } else {
                    return "true";
                }
            }
        });
    }


    /**
     * Marks a search as active, hides the accepted-trip card and shows a dialog whose only button
     * closes it.
     */
    private void showConfirmDialog() {
        sharedHelper.setIsSearchEnabled("true");
        serviceAcceptedLayout.setVisibility(GONE);
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.confirm_password_details);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();
        Button finishButton = dialog.findViewById(R.id.finishButton);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Every view registered here is handled by the shared onClick method; initViews must already
     * have filled these fields.
     */
    private void initListeners() {
        navigation_icon.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        scheduleTimeButton.setOnClickListener(this);
        changePaymentLayout.setOnClickListener(this);
        destinationLayoutt.setOnClickListener(this);
        scheduleDateButton.setOnClickListener(this);
        priceEstimationBack.setOnClickListener(this);
        scheduleLayout.setOnClickListener(this);
        getPricingButton.setOnClickListener(this);
        cancelButtonRipple.setOnClickListener(this);
        serviceTypeOne.setOnClickListener(this);
        serviceTypeTwo.setOnClickListener(this);
        payNow.setOnClickListener(this);
        saveScheduledDateTimeButton.setOnClickListener(this);
        submitRating.setOnClickListener(this);
        sourceText.setOnClickListener(this);
        destinationText.setOnClickListener(this);
        providerCall.setOnClickListener(this);
        providerMessage.setOnClickListener(this);
        closeDetails.setOnClickListener(this);
        payMentDrawer.setOnClickListener(this);
        couponDrawer.setOnClickListener(this);
        walletDrawer.setOnClickListener(this);
        profileDrawer.setOnClickListener(this);
        logoutDrawer.setOnClickListener(this);
        homeDrawer.setOnClickListener(this);
        upcomingDrawer.setOnClickListener(this);
        historyDrawer.setOnClickListener(this);
        scheduleButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        shareDrawer.setOnClickListener(this);
        myLocation.setOnClickListener(this);
        helpDeskDrawer.setOnClickListener(this);
        price_estimation.setOnClickListener(this);
        ratingLayout.setOnClickListener(this);
        invoiceLayout.setOnClickListener(this);
    }

    private void showServiceLayout() {
        mainServiceLayout.setVisibility(VISIBLE);
        serviceLayout.setVisibility(GONE);
    }

    private void showDestinationLayout() {
        destinationLayout.setVisibility(VISIBLE);
        sharedHelper.setIsSearchEnabled("true");
    }

    /**
     * The index is sent both as the "from" extra and as the request code: 0 means pickup and 1
     * means destination, and onActivityResult branches on the same values.
     */
    private void moveSearchActivity(int index) {
        Intent searchIntent = new Intent(MainActivity.this, SourceAndDestinationActivity.class);
        searchIntent.putExtra("from", "" + index);
        startActivityForResult(searchIntent, index);
    }

    /**
     * Refreshes the profile text and re-checks the request state each time the screen returns to
     * the foreground, then lets the help-desk SDK process a pending push.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initValues();
        getStatus();
        Intercom.client().handlePushMessage();
    }

    /**
     * Hides the booking and trip panels, starts the ripple and clears the search flag so that a
     * status poll while waiting does not rebuild the idle layout.
     */
    private void showWaitingForProvider() {
        hideButton.setVisibility(GONE);
        welcome.setVisibility(GONE);
        sourceLayout.setVisibility(GONE);
        serviceLayout.setVisibility(GONE);
        mainServiceLayout.setVisibility(GONE);
        waitingForProvider.setVisibility(VISIBLE);
        rippleBackground.startRippleAnimation();
        sharedHelper.setIsSearchEnabled("false");
    }

    /**
     * Each of these setters stores the numeric phase read by the socket listener and writes the
     * matching status text.
     */
    public void statusZero() {
        status = 0;
        statusText.setText(getResources().getString(R.string.dirver_accepeted_request));
    }

    public void statusOne() {
        status = 1;
        statusText.setText("Driver on the way");
    }

    public void statusTwo() {
        status = 2;
        statusText.setText("Driver arrived to your place");
    }

    public void statusThree() {
        status = 3;
        statusText.setText("Ride has started");
    }

    public void statusFour() {
        status = 4;
        statusText.setText("Ride has been completed");
    }


    /**
     * Maps the numeric phase to its text; any value other than 0 to 3 shows the completed text.
     */
    public void setStatusLayout() {
        if (status == 0) {
            statusZero();
        } else if (status == 1) {
            statusOne();
        } else if (status == 2) {
            statusTwo();
        } else if (status == 3) {
            statusThree();
        } else {
            statusFour();
        }
    }

    /**
     * Starts the card and bank-account payment flow of the Rave SDK for paymentAmount; the
     * transaction reference is built from the current request id so the payment ties to that ride,
     * and the staging environment is used whenever the app is built debuggable. The result returns
     * through onActivityResult with RaveConstants.RAVE_REQUEST_CODE.
     */
    public void processPayment() {
        List<Meta> metaData = new ArrayList<>();
        metaData.add(new Meta("Payment", "Ride"));
        // For request id "57" the reference becomes "LNDTXREF-57".
        String txRef = "LNDTXREF-" + sharedHelper.getCurrentRequestId();
        new RavePayManager(this).setAmount(paymentAmount)
                .setCountry("GH")
                .setCurrency("GHS")
                .setEmail(sharedHelper.getEmail())
                .setfName(sharedHelper.getfName())
                .setlName(sharedHelper.getlName())
                .setNarration("Sample Payment")
                .setTxRef(txRef)
                .setMeta(metaData)
                .setPublicKey(UrlHelper.PUBLIC_KEY)
                .setEncryptionKey(UrlHelper.ENCRYPTION_KEY)
                .acceptAccountPayments(true)
                .acceptCardPayments(true)
                .onStagingEnv((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                .initialize();
    }

    /**
     * Places a direct phone call to the driver; without CALL_PHONE permission it asks for it with
     * request code 10 and returns, and since onRequestPermissionsResult has no case for 10 the
     * call only starts on a later tap.
     */
    private void callNumber() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + providerMobileVal));
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 10);
            return;
        } else {
            startActivity(callIntent);
        }
    }

    String providerMobileVal;

    /**
     * Fills the ongoing-trip card from the request JSON and turns the status string into the
     * numeric phase and the cancel button state; a DROPPED request moves on to the invoice.
     */
    private void showServiceAccepted(JSONObject jsonObjects) {
        sharedHelper.setIsSearchEnabled("false");
        sourceLayout.setVisibility(GONE);
        hideButton.setVisibility(GONE);
        welcome.setVisibility(GONE);
        recyclerViewParent.setVisibility(GONE);
        rippleBackground.stopRippleAnimation();
        waitingForProvider.setVisibility(GONE);
        serviceAcceptedLayout.setVisibility(VISIBLE);

        JSONObject provider = jsonObjects.optJSONObject("provider");
        JSONObject provider_profiles = jsonObjects.optJSONObject("provider_profiles");
        CircleImageView userImageIncoming = findViewById(R.id.userImageIncoming);
        TextView userName = findViewById(R.id.userNameOnGoing);
        TextView userAddress = findViewById(R.id.userAddressOnGoing);
        TextView userMobile = findViewById(R.id.userMobileOnGoing);
        TextView carRegnumberOngoing = findViewById(R.id.carRegnumberOngoing);
        TextView seviceType = findViewById(R.id.seviceType);
        TextView lblConfirmCode = findViewById(R.id.lblConfirmCode);
        ImageView carImage = findViewById(R.id.carImage);
        TextView carName = findViewById(R.id.carName);
        TextView ratingText = findViewById(R.id.ratingText);
        RelativeLayout relConfirm = findViewById(R.id.relConfirm);

        String URLImage = provider.optString("avatar");
        String URLCarImage = provider_profiles.optString("car_picture");
        String userValues = provider.optString("first_name");
        // Driver phone as '+' plus country code plus number; used by the call button and shown on
        // the card.
        providerMobileVal = "+" + provider.optString("country_code") + provider.optString("mobile");
        String destinationAddress = jsonObjects.optString("d_address");
        // Saved so the socket listener can route to the trip destination once the rider is picked
        // up.
        d_latitude = jsonObjects.optString("d_latitude");
        d_longitude = jsonObjects.optString("d_longitude");
        String confirmationCode = jsonObjects.optString("confirmation_code");
        try {

            Glide.with(MainActivity.this).load(URLImage).into(userImageIncoming);
            Glide.with(MainActivity.this).load(URLCarImage).into(carImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        userName.setText(userValues);
        ratingText.setText(provider.optString("rating"));
        carName.setText(provider_profiles.optString("car_model"));
        seviceType.setText(jsonObjects.optJSONObject("service_type").optString("name"));
        carRegnumberOngoing.setText(provider_profiles.optString("car_registration"));
        userMobile.setText(providerMobileVal);
        userAddress.setText(destinationAddress);
        statusValue = jsonObjects.optString("status");
        lblConfirmCode.setText(confirmationCode);
        try {
            driverRunningVal = jsonObjects.optString("driverRunningStatus");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The confirmation-code row appears only for delivery services, i.e. any is_delivery value
        // other than "0".
        if (jsonObjects.optJSONObject("service_type").optString("is_delivery").equalsIgnoreCase("0")) {
            relConfirm.setVisibility(GONE);
        } else {
            relConfirm.setVisibility(VISIBLE);
        }

        // ACCEPTED, STARTED and ARRIVED map to phases 0, 1 and 2 and keep cancel available;
        // PICKEDUP maps to 3 and hides it; DROPPED leaves the phase unchanged and opens the
        // invoice when a payment object exists.
        if (statusValue.equalsIgnoreCase("ACCEPTED")) {
            status = 0;
            setStatusLayout();
            cancelButton.setVisibility(VISIBLE);
            hideButton.setVisibility(GONE);
            welcome.setVisibility(GONE);
            recyclerViewParent.setVisibility(GONE);
        } else if (statusValue.equalsIgnoreCase("STARTED")) {
            status = 1;
            setStatusLayout();
            cancelButton.setVisibility(VISIBLE);
            hideButton.setVisibility(GONE);
            welcome.setVisibility(GONE);
            recyclerViewParent.setVisibility(GONE);
        } else if (statusValue.equalsIgnoreCase("ARRIVED")) {
            status = 2;
            setStatusLayout();
            cancelButton.setVisibility(VISIBLE);
            hideButton.setVisibility(GONE);
            welcome.setVisibility(GONE);
            recyclerViewParent.setVisibility(GONE);
        } else if (statusValue.equalsIgnoreCase("PICKEDUP")) {
            status = 3;
            setStatusLayout();
            cancelButton.setVisibility(GONE);
            hideButton.setVisibility(GONE);
            welcome.setVisibility(GONE);
            recyclerViewParent.setVisibility(GONE);
        } else if (statusValue.equalsIgnoreCase("DROPPED")) {
            cancelButton.setVisibility(GONE);
            hideButton.setVisibility(GONE);
            welcome.setVisibility(GONE);
            recyclerViewParent.setVisibility(GONE);
            if (jsonObjects.optJSONObject("payment") != null) {
                showInvoiceLayout(jsonObjects.optJSONObject("payment"), jsonObjects.optString("payment_mode"), jsonObjects);
            }
        }
    }

    /**
     * Tiles and highlight rings of the mobile-money dialog, assigned each time
     * showMobileWalletDialog runs and compared by identity in onClick.
     */
    CircleImageView tigoBackground, vodafoneBackground, mtnBackground;


    LinearLayout tigoLayout, vodafoneLayout, mtnLayout;

    Button payNow;

    /**
     * Shows the fare breakdown from the request's payment object. The "total" field must be
     * numeric text: it is parsed for both the display and paymentAmount, so "25.50" is shown as
     * the money symbol followed by 25.5 and charges 25.5.
     */
    private void showInvoiceLayout(JSONObject jsonObject, String mode, JSONObject request) {
        serviceAcceptedLayout = findViewById(R.id.serviceAcceptedLayout);
        serviceAcceptedLayout.setVisibility(GONE);
        sharedHelper.setIsSearchEnabled("false");
        hideButton.setVisibility(GONE);
        welcome.setVisibility(GONE);
        recyclerViewParent.setVisibility(GONE);
        invoiceLayout.setVisibility(VISIBLE);
        TextView basePrice = findViewById(R.id.basePrice);
        final ImageView paymentTypeImage = findViewById(R.id.paymentTypeImage);
        TextView distancePrice = findViewById(R.id.distancePrice);
        TextView distanceTaken = findViewById(R.id.distanceTaken);
        TextView minutePrice = findViewById(R.id.minutePrice);
        TextView taxPrice = findViewById(R.id.taxPrice);
        TextView totalAmountInvoice = findViewById(R.id.totalAmountInvoice);
        TextView lblTimeFare = findViewById(R.id.lblTimeFare);
        basePrice.setText(getResources().getString(R.string.money_symbols) + jsonObject.optString("fixed"));
        distanceTaken.setText(jsonObject.optString("distance_taken") + " Kms");
        distancePrice.setText(getResources().getString(R.string.money_symbols) + jsonObject.optString("distance_price"));
        minutePrice.setText(jsonObject.optString("time_taken") + " Mins");
        taxPrice.setText(getResources().getString(R.string.money_symbols) + jsonObject.optString("tax"));
        Log.e(TAG, "checkValue:12" + jsonObject.optString("total") + "===>" + totalAmountInvoice.getText().toString());
        Double amountValue = Double.valueOf(jsonObject.optString("total"));
        Log.e(TAG, "checkValue:123:" + amountValue);
        totalAmountInvoice.setText(getResources().getString(R.string.money_symbols) + amountValue);
        lblTimeFare.setText(getResources().getString(R.string.money_symbols) + jsonObject.optString("time_price"));
        Log.e(TAG, "checkValue:" + jsonObject.optString("total") + "===>" + totalAmountInvoice.getText().toString());
        paymentAmount = Double.parseDouble(jsonObject.optString("total"));
        // Cash and wallet trips need no in-app payment, so the pay button is hidden for them.
        if (mode.equalsIgnoreCase("CASH") || mode.equalsIgnoreCase("WALLET")) {
            payNow.setVisibility(GONE);
        } else {
            payNow.setVisibility(VISIBLE);
        }
        // shouldCall is false so that merely showing the invoice never posts a payment
        // confirmation.
        setPaymentDetailsInvoice(mode, false);

    }


    /**
     * Sets the invoice's payment label, icon and pay button for the chosen method; with shouldCall
     * true and cash chosen it immediately posts a CASH confirmation. Any method other than cash or
     * card, such as "mobile", takes the last branch and sets isMobile.
     */
    public void setPaymentDetailsInvoice(String paymentMethod, boolean shouldCall) {
        paymentType.setText(paymentMethod);
        if (paymentMethod.equalsIgnoreCase("cash")) {
            if (shouldCall) {
                try {
                    confirmPayment("", "CASH");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Glide.with(this).load(R.drawable.n_money).into(paymentTypeImage);
            payNow.setVisibility(GONE);
        } else if (paymentMethod.equalsIgnoreCase("card")) {
            isMobile = false;
            Glide.with(this).load(R.drawable.n_cc).into(paymentTypeImage);
            payNow.setVisibility(VISIBLE);
        } else {
            isMobile = true;
            Glide.with(this).load(R.drawable.phone).into(paymentTypeImage);
            payNow.setVisibility(VISIBLE);
        }
    }

    /**
     * Assigned in getInfoWindow and reused by getInfoContents.
     */
    TextView driverRunningStatus;

    /**
     * Inflates a fixed-size window with the driver running status; with no status text the view is
     * made invisible rather than dropped.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View v = getLayoutInflater().inflate(R.layout.custom_info_layout, null);
        v.setLayoutParams(new LinearLayoutCompat.LayoutParams(1000, 85));
        driverRunningStatus = v.findViewById(R.id.driverRunningStatus);
        if (driverRunningVal.equalsIgnoreCase("")) {
            v.setVisibility(GONE);
        } else {
            driverRunningStatus.setText(driverRunningVal);
        }
        return v;
    }

    /**
     * The map only asks for contents when getInfoWindow returns null, which the method above never
     * does; this method always returns null.
     */
    @Override
    public View getInfoContents(Marker marker) {
        View v = getLayoutInflater().inflate(R.layout.custom_info_layout, null);

        v.setLayoutParams(new LinearLayoutCompat.LayoutParams(520, 230));
        if (driverRunningVal.equalsIgnoreCase("")) {
            v.setVisibility(GONE);
        } else {
            driverRunningStatus.setText(driverRunningVal);
        }
        return null;
    }


    /**
     * Shows the rating card with the driver's photo and first name and hides every other trip
     * panel.
     */
    private void showRatingLayout(JSONObject jsonObject) {
        sharedHelper.setIsSearchEnabled("false");
        hideButton.setVisibility(GONE);
        welcome.setVisibility(GONE);
        recyclerViewParent.setVisibility(GONE);
        invoiceLayout.setVisibility(GONE);
        serviceAcceptedLayout.setVisibility(GONE);
        ratingLayout.setVisibility(VISIBLE);
        sourceLayout.setVisibility(GONE);
        JSONObject provider = jsonObject.optJSONObject("provider");
        CircleImageView providerImageRating = findViewById(R.id.providerImageRating);
        TextView providerNameRating = findViewById(R.id.providerNameRating);

        String URLImage = provider.optString("avatar");
        String userValues = provider.optString("first_name");

        Glide.with(this).load(URLImage).into(providerImageRating);
        providerNameRating.setText(userValues);
    }

    /**
     * Resets the screen to idle booking: clears the map, the whole stored draft, the current
     * request id and the chosen destination, and empties backLayoutName so back now means exit.
     */
    private void noOngoingLayout() {

        try {
            mMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        hideButton.setVisibility(VISIBLE);
        if (lastTripsAdapter != null) {
            if (lastTripsAdapter.getItemCount() > 0) {
                welcome.setVisibility(GONE);
            } else {
                welcome.setVisibility(VISIBLE);
            }
        } else {
            welcome.setVisibility(VISIBLE);
        }
        welcome.setVisibility(GONE);
        waitingForProvider.setVisibility(GONE);
        ratingLayout.setVisibility(GONE);
        destinationLayout.setVisibility(VISIBLE);
        sourceLayout.setVisibility(VISIBLE);
        mainServiceLayout.setVisibility(GONE);
        serviceAcceptedLayout.setVisibility(GONE);
        destinationText.setText("");
        sharedHelper.setIsSearchEnabled("false");
        sharedHelper.setScheduledDate("");
        sharedHelper.setScheduledTime("");
        sharedHelper.setReceiverName("");
        // With the request id emptied, onRoutingSuccess zooms out again and the next socket
        // connect sends an empty request id.
        sharedHelper.setCurrentRequestId("");
        sharedHelper.setReceiverMobile("");
        sharedHelper.setPackageDetails("");
        sharedHelper.setPackageType("");
        sharedHelper.setDeliveryInstruction("");
        sharedHelper.setPickUpInstruction("");
        sharedHelper.setPackageId("");
        sharedHelper.setServiceId("");
        serviceTypeValue = "";
        serviceTypeName = "";
        sharedHelper.setSelectedServiceId("");
        try {
            mMap.clear();
        } catch (Exception e) {

        }

        destinationLayout.setVisibility(VISIBLE);
        // Clearing the destination means picking a new pickup will not draw a route until a
        // destination is chosen again.
        sharedHelper.setD_lat("");
        sharedHelper.setD_lng("");
        backLayoutName = "";
        networkProvider = "";
    }


    /**
     * From API 21 the drawable is tinted through DrawableCompat; older versions get a SRC_IN
     * colour filter in the same colour.
     */
    private void setRatingStarColor(Drawable drawable, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    EditText txtComments;

    /**
     * Cancel-reason dialog; each preset reason overwrites the edit text, which the user may still
     * change before submitting with val "1".
     */
    private void showCancelled() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.cancel_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();
        TextView mistake = dialog.findViewById(R.id.mistake);
        TextView driver = dialog.findViewById(R.id.driver);
        TextView cab = dialog.findViewById(R.id.cab);
        TextView plan = dialog.findViewById(R.id.plan);
        final EditText editText = dialog.findViewById(R.id.editText);
        Button submitButton = dialog.findViewById(R.id.submitButton);
        mistake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText(getResources().getString(R.string.ordered_by));
            }
        });
        driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText(getResources().getString(R.string.driver_asked));
            }
        });
        cab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText(getResources().getString(R.string.hailed_another));
            }
        });
        plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText(getResources().getString(R.string.planc_change));
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    dialog.dismiss();
                    cancelRequests(editText.getText().toString(), dialog, "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    Dialog thanksDialog;

    /**
     * Kept in a field so the button listeners can close it; dismissing returns to the idle screen
     * through checkLastTripsAvailability, while sharing opens the share screen.
     */
    private void showThanks() {
        thanksDialog = new Dialog(this);
        thanksDialog.setCancelable(true);
        thanksDialog.setCanceledOnTouchOutside(true);
        thanksDialog.setContentView(R.layout.thanks_dialog);
        thanksDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = thanksDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        thanksDialog.show();

        Button shareThanks = thanksDialog.findViewById(R.id.shareThanks);
        Button dissmiss = thanksDialog.findViewById(R.id.dissmiss);
        shareThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thanksDialog.dismiss();
                moveShareActivity();
            }
        });
        dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thanksDialog.dismiss();
                checkLastTripsAvailability();
            }
        });
    }

    Button saveScheduledDateTimeButton;

    /**
     * Compares the clicked view against each field; a few branches are empty, yet registering a
     * listener makes those containers clickable so their taps are consumed instead of reaching the
     * views underneath.
     */
    @Override
    public void onClick(View v) {
        if (v == navigation_icon) {
            drawer.openDrawer(GravityCompat.START);
        } else if (v == scheduleLayout) {

        } else if (v == priceEstimationBack) {
            // Hides the schedule panel first if it is open, otherwise the price estimate.
            if (scheduleLayout.getVisibility() == VISIBLE) {
                scheduleLayout.setVisibility(GONE);
            } else if (price_estimation.getVisibility() == VISIBLE) {
                price_estimation.setVisibility(GONE);
            }
        } else if (v == scheduleDateButton) {
            datePicker();
        } else if (v == scheduleTimeButton) {
            timePicker();
        } else if (v == destinationLayoutt) {
            moveSearchActivity(1);
        } else if (v == changePaymentLayout) {
            changePayment();
        } else if (v == getPricingButton) {
            if (serviceTypeValue.length() == 0) {
                Utils.toast(this, getResources().getString(R.string.kindly_select_any_service));
            } else {
                try {
                    getEstimatedValue();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (v == updateButton) {
            // After an estimate (wait_for_provider) a booking is placed: delivery bookings collect
            // package details first, and immediate rides clear the stored schedule so they are not
            // sent as scheduled; after the service list (payment) an estimate is fetched.
            if (whatNext.equalsIgnoreCase(getResources().getString(R.string.wait_for_provider))) {
                if (isPackageSelected) {
                    showPackageDialog();
                } else {
                    sharedHelper.setScheduledDate("");
                    sharedHelper.setScheduledTime("");
                    moveConfirmationActivity();
                }
            } else if (whatNext.equalsIgnoreCase(getResources().getString(R.string.payment))) {
                if (serviceTypeValue.length() == 0) {
                    Utils.toast(this, getResources().getString(R.string.kindly_select_any_service));
                } else {
                    try {
                        getEstimatedValue();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (v == serviceTypeOne) {
            // Tab one shows the non-delivery services and tab two the delivery ones;
            // isPackageSelected records which tab is active for the booking steps.
            setSelectedAlpha(0);
            serviceTypeOne.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            serviceOneText.setTextColor(getResources().getColor(R.color.white));
            serviceTypeTwo.setBackgroundColor(getResources().getColor(R.color.bg_color));
            serviceTwoText.setTextColor(getResources().getColor(R.color.grey));
            isPackageSelected = false;
        } else if (v == serviceTypeTwo) {
            serviceTypeTwo.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            serviceTwoText.setTextColor(getResources().getColor(R.color.white));
            serviceTypeOne.setBackgroundColor(getResources().getColor(R.color.bg_color));
            serviceOneText.setTextColor(getResources().getColor(R.color.grey));
            setSelectedAlpha(1);
            isPackageSelected = true;
        } else if (v == callButton) {

        } else if (v == payNow) {
            // Mobile-money trips need a network and phone number first; card trips go straight to
            // the gateway.
            if (isMobile) {
                showMobileWalletDialog();
            } else {
                processPayment();
            }
        } else if (v == submitRating) {
            try {
                submitRatingValue();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v == sourceText) {
            moveSearchActivity(0);
        } else if (v == destinationText) {
            moveSearchActivity(1);
        } else if (v == providerCall) {
            callNumber();
        } else if (v == closeDetails) {
            serviceDetailsLayout.setVisibility(GONE);
        } else if (v == payMentDrawer) {
            movePaymentActivity();
        } else if (v == couponDrawer) {
            moveCouponActivity();
        } else if (v == walletDrawer) {
            moveWalletActivity();
        } else if (v == ratingLayout) {

        } else if (v == invoiceLayout) {

        } else if (v == providerMessage) {
            moveChatPage();
        } else if (v == profileDrawer) {
            moveProfileActivity();
        } else if (v == homeDrawer) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }
        } else if (v == logoutDrawer) {
            // Logs out of the Facebook SDK and Google sign-in, stores the logged-out flag, opens
            // sign-in and finishes this screen.
            Intent intent = new Intent(this, SignInActivity.class);
            LoginManager.getInstance().logOut();
            sharedHelper.setIsLogged("false");
            try {
                if (mGoogleApiClient != null) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(intent);
            handler.removeCallbacksAndMessages(runnable);
            finish();
        } else if (v == scheduleButton) {
            // Opens the schedule panel with the slide-up animation; onBackPressed or the back
            // arrow hides it again.
            scheduleLayout.setVisibility(VISIBLE);
            scheduleLayout.startAnimation(slide_up);


        } else if (v == upcomingDrawer) {
            moveUpcomingActivity();
        } else if (v == historyDrawer) {
            moveHistoryActivity();
        } else if (v == cancelButton) {
            showCancelled();
        } else if (v == cancelButtonRipple) {
            // Cancels while still searching: empty reason, no dialog, and val "0" so the callback
            // never touches the null dialog.
            try {
                cancelRequests("", null, "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v == shareDrawer) {
            moveShareActivity();
        } else if (v == myLocation) {
            getMyLocation();
        } else if (v == helpDeskDrawer) {
            helpDesk();
        } else if (v == mtnLayout) {
            setMtnSelected();
        } else if (v == vodafoneLayout) {
            setVodaFoneSelected();
        } else if (v == tigoLayout) {
            setTigoSelected();
        } else if (v == saveScheduledDateTimeButton) {
            saveDateAndTimeAndProceed();
        } else if (v == price_estimation) {

        }
    }

    /**
     * Lets the rider switch the invoice's payment method; if neither cash nor card is checked the
     * mobile branch is taken, and a cash choice also posts the confirmation through
     * setPaymentDetailsInvoice.
     */
    private void changePayment() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.payment_dialog);
        dialog.setTitle("This is my custom dialog box");

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.setCancelable(true);


        final RadioButton cash = dialog.findViewById(R.id.cash);
        final RadioButton card = dialog.findViewById(R.id.card);
        final RadioButton mobile = dialog.findViewById(R.id.mobile);

        Button submitButton = dialog.findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cash.isChecked()) {
                    payNow.setVisibility(GONE);
                    setPaymentDetailsInvoice("cash", true);
                } else if (card.isChecked()) {
                    payNow.setVisibility(VISIBLE);
                    setPaymentDetailsInvoice("card", true);
                } else {
                    payNow.setVisibility(VISIBLE);
                    setPaymentDetailsInvoice("mobile", true);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A scheduled booking needs a chosen service and both date and time text; a delivery tab then
     * collects package details before the confirmation screen opens.
     */
    private void saveDateAndTimeAndProceed() {
        if (serviceTypeValue.length() == 0) {
            Utils.toast(this, getResources().getString(R.string.kindly_select_any_service));
        } else if (scheduledDateText.getText().toString().equalsIgnoreCase("") || scheduledTimeText.getText().toString().equalsIgnoreCase("")) {
            Utils.toast(this, getResources().getString(R.string.kindly_select_time_service));
        } else {
            if (isPackageSelected) {
                showPackageDialog();
            } else {
                moveConfirmationActivity();
            }
        }
    }

    /**
     * Each of these three methods stores one network code and shows only that tile's highlight
     * ring.
     */
    private void setTigoSelected() {
        networkProvider = "TIGO";
        mtnBackground.setVisibility(GONE);
        vodafoneBackground.setVisibility(GONE);
        tigoBackground.setVisibility(VISIBLE);
    }

    private void setVodaFoneSelected() {
        networkProvider = "VODAFONE";
        mtnBackground.setVisibility(GONE);
        vodafoneBackground.setVisibility(VISIBLE);
        tigoBackground.setVisibility(GONE);
    }

    private void setMtnSelected() {
        networkProvider = "MTN";
        mtnBackground.setVisibility(VISIBLE);
        vodafoneBackground.setVisibility(GONE);
        tigoBackground.setVisibility(GONE);
    }

    /**
     * Mobile-money dialog: the network is reset so one must be tapped, and proceed needs a network
     * and a non-blank number before posting a MOBILE confirmation with that number.
     */
    private void showMobileWalletDialog() {
        networkProvider = "";
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.mobile_money_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();

        vodafoneBackground = dialog.findViewById(R.id.vodafoneBackground);
        tigoBackground = dialog.findViewById(R.id.tigoBackground);
        mtnBackground = dialog.findViewById(R.id.mtnBackground);
        Button proceedButton = dialog.findViewById(R.id.proceedButton);
        vodafoneLayout = dialog.findViewById(R.id.vodafoneLayout);
        tigoLayout = dialog.findViewById(R.id.tigoLayout);
        mtnLayout = dialog.findViewById(R.id.mtnLayout);
        final EditText mobileNumber = dialog.findViewById(R.id.mobileNumber);

        vodafoneLayout.setOnClickListener(this);
        tigoLayout.setOnClickListener(this);
        mtnLayout.setOnClickListener(this);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (networkProvider.trim().length() == 0) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.please_select_any_provider), Toast.LENGTH_SHORT).show();
                } else if (mobileNumber.getText().toString().trim().length() == 0) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.please_enter_valid_mobile), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        dialog.dismiss();
                        confirmPayment(mobileNumber.getText().toString(), "MOBILE");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Opens the help-desk conversation list of the Intercom SDK.
     */
    private void helpDesk() {
        Intercom.client().displayConversationsList();
    }

    /**
     * Passes provider and user metadata as JSON text and the current request id to the chat
     * screen.
     */
    private void moveChatPage() {
        Intent intent = new Intent(MainActivity.this, ChattingActivity.class);
        intent.putExtra("proName", message_values.toString());
        intent.putExtra("userName", message_values_user.toString());
        intent.putExtra("reqID", sharedHelper.getCurrentRequestId());
        startActivity(intent);
    }

    private void moveShareActivity() {
        startActivity(new Intent(MainActivity.this, ShareActivity.class));
    }

    private void moveUpcomingActivity() {
        startActivity(new Intent(MainActivity.this, YourTripActivity.class));
    }

    /**
     * Opens a date picker on today's date and stores the pick as year-month-day with a zero-padded
     * month and day; the picker month is 0-based, so monthOfYear 2 and day 5 give "-03-05" after
     * the year.
     */
    private void datePicker() {

        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {


                        if ((monthOfYear + 1) > 9) {
                            if (dayOfMonth > 9) {
                                date_time = year + "-" + (monthOfYear + 1) + "-"
                                        + dayOfMonth;
                            } else {
                                date_time = year + "-" + (monthOfYear + 1) + "-0"
                                        + dayOfMonth;
                            }
                        } else {
                            if (dayOfMonth > 9) {
                                date_time = year + "-0" + (monthOfYear + 1) + "-"
                                        + dayOfMonth;
                            } else {
                                date_time = year + "-0" + (monthOfYear + 1) + "-0"
                                        + dayOfMonth;
                            }
                        }
                        scheduledDateText.setText(date_time);
                        sharedHelper.setScheduledDate(date_time);
                    }
                }, mYear, mMonth, mDay).show();
    }

    /**
     * Stores the pick as a 24-hour hour with a padded minute: 9:05 gives "9:05" and 14:30 gives
     * "14:30", while scheduledTime keeps the unpadded "9:5"; the dialog itself uses the 12-hour
     * view.
     */
    private void timePicker() {
        // Get Current Time
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                (TimePicker view, int hourOfDay, int minute) -> {
                    mHour = hourOfDay;
                    mMinute = minute;
                    scheduledTime = hourOfDay + ":" + minute;
                    String time = hourOfDay + ":" + (minute < 10 ? "0" + minute : "" + minute);
                    sharedHelper.setScheduledTime(time);
                    scheduledTimeText.setText(time);
                }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    /**
     * Scheduling starts with the date picker.
     */
    private void openSchedule() {
        datePicker();
    }

    /**
     * Posts the stored pickup and destination coordinates and the chosen service; the response's
     * estimated_fare and time fill the estimate panel in getPaymentOptions.
     */
    private void getEstimatedValue() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("s_latitude", sharedHelper.getS_lat());
        object.put("s_longitude", sharedHelper.getS_lng());
        object.put("d_latitude", sharedHelper.getD_lat());
        object.put("d_longitude", sharedHelper.getD_lng());
        object.put("service_type", serviceTypeValue);
        ApiCall.PostMethodHeaders(MainActivity.this, UrlHelper.GET_ESTIMATION, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "onSuccess: res" + response);
                String estimatedFare = response.optString("estimated_fare");
                String time = response.optString("time");
                getPaymentOptions(estimatedFare, time);
            }
        });

    }

    /**
     * Reports a payment for the current request with the invoice amount, mode and any mobile-money
     * network and number; on success the status check moves the screen on, for example to rating.
     */
    private void confirmPayment(String msisdn, String mode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("request_id", sharedHelper.getCurrentRequestId());
        jsonObject.put("amount", "" + paymentAmount);
        jsonObject.put("payment_mode", mode);
        jsonObject.put("network", networkProvider);
        jsonObject.put("mobile_number", msisdn);
        jsonObject.put("is_paid", "paid");
        ApiCall.PostMethodHeaders(MainActivity.this, UrlHelper.CONFIRM_PAYMENT, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                getStatus();
            }
        });

    }


    /**
     * val "1" means a dialog was passed and must be closed in the callback; "0" comes with a null
     * dialog. After cancelling, the map is cleared and the status check rebuilds the screen.
     */
    public void cancelRequests(String reason, Dialog dialog, String val) throws JSONException {
        JSONObject cancelObject = new JSONObject();
        cancelObject.put("request_id", sharedHelper.getCurrentRequestId());
        cancelObject.put("reason", reason);
        ApiCall.PostMethodHeaders(this, UrlHelper.CANCEL_REQUEST, cancelObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (val.equalsIgnoreCase("1")) {
                    dialog.dismiss();
                }
                try {
                    mMap.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getStatus();
            }
        });
    }

    /**
     * Sends the star count, comment text and request id; on success the map is cleared and the
     * thanks dialog opens.
     */
    private void submitRatingValue() throws JSONException {
        String url = UrlHelper.RATE_PROVIDER;
        JSONObject ratingObject = new JSONObject();
        ratingObject.put("rating", smileyRating.getCount());
        ratingObject.put("comment", txtComments.getText().toString());
        ratingObject.put("request_id", sharedHelper.getCurrentRequestId());
        ApiCall.PostMethodHeaders(MainActivity.this, url, ratingObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    mMap.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showThanks();
            }
        });
    }

    private void moveChangePasswordActivity() {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    private void moveProfileActivity() {
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Request code 2 brings the booking result back to onActivityResult, where OK re-checks status
     * and cancel may reopen the package dialog.
     */
    private void moveConfirmationActivity() {
        Intent intent = new Intent(MainActivity.this, MapActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Stores which tab is selected ("0" or "1") so getData can restore it after reloading
     * services, then rebuilds the list.
     */
    private void setSelectedAlpha(int pos) {
        if (pos == 0) {
            sharedHelper.setSelectedServiceId("0");
            setServiceValues(0);
        } else {
            sharedHelper.setSelectedServiceId("1");
            setServiceValues(1);
        }
    }

    /**
     * Builds a new horizontal adapter over the matching array on every call, so the list always
     * reflects the arrays last filled by getData.
     */
    private void setServiceValues(int pos) {
        if (pos == 0) {
            ServiceListAdapter serviceListAdapter = new ServiceListAdapter(jsonArray, MainActivity.this);
            serviceType.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            serviceType.setAdapter(serviceListAdapter);
        } else {
            ServiceListAdapter serviceListAdapter = new ServiceListAdapter(subjsonArray, MainActivity.this);
            serviceType.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            serviceType.setAdapter(serviceListAdapter);
        }
    }

    private void moveHistoryActivity() {
        Intent intent = new Intent(this, HistoryActivity.class);
        startActivity(intent);
    }

    private void moveCouponActivity() {
        Intent intent = new Intent(this, CouponActivity.class);
        startActivity(intent);
    }

    private void movePaymentActivity() {
        Intent intent = new Intent(this, PaymentActivity.class);
        startActivity(intent);
    }

    private void moveWalletActivity() {
        Intent intent = new Intent(this, WalletActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the service picker, sets back navigation to return to the idle layout and marks a
     * search active, then loads the services and splits them by is_delivery into the two tab
     * arrays.
     */
    private void getData() throws JSONException {
        mainServiceLayout.setVisibility(VISIBLE);
        welcome.setVisibility(GONE);
        pastDetialsRecyclerView.setVisibility(GONE);
        recyclerViewParent.setVisibility(GONE);
        mainService.setVisibility(VISIBLE);
        whatNext = getResources().getString(R.string.payment);
        updateButton.setText(getResources().getString(R.string.choose_payment));
        backLayoutName = "noongoing";
        sourceLayout.setVisibility(VISIBLE);
        serviceLayout.setVisibility(VISIBLE);
        scheduleButton.setVisibility(GONE);
        sharedHelper.setIsSearchEnabled("true");
        ApiCall.getMethodHeaders(this, UrlHelper.GET_SERVICES, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "onServiceSuccess: " + response);
                JSONArray dataArray = response.optJSONArray("services");
                jsonArray = new JSONArray();
                subjsonArray = new JSONArray();
                for (int i = 0; i < dataArray.length(); i++) {
                    try {
                        JSONObject subJsonObject = new JSONObject();
                        subJsonObject = dataArray.optJSONObject(i);
                        // Marks the service whose id equals the stored service id; a stored id "3"
                        // gives the item with id 3 isSelected "true" and every other item "false".
                        if (sharedHelper.getServiceId().equalsIgnoreCase(subJsonObject.optString("id"))) {
                            subJsonObject.put("isSelected", "true");
                        } else {
                            subJsonObject.put("isSelected", "false");
                        }
                        if (subJsonObject.optString("is_delivery").equalsIgnoreCase("0")) {
                            jsonArray.put(subJsonObject);
                        } else {
                            subjsonArray.put(subJsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Restores the tab the user had before the reload; any stored value other than "1"
                // selects the first tab.
                if (sharedHelper.getSelectedServiceId().equalsIgnoreCase("1")) {
                    setSelectedAlpha(1);
                } else {
                    setSelectedAlpha(0);
                }
            }
        });
    }

    /**
     * Shows the estimate panel with time and fare, switches the main button to booking and back
     * navigation to the service list, and lists three payment options with cash preselected and
     * types "1", "2" and "4".
     */
    private void getPaymentOptions(String estimatedFare, String time) {
        paymentJsonArray = new JSONArray();
        mainServiceLayout.setVisibility(VISIBLE);
        pastDetialsRecyclerView.setVisibility(GONE);
        recyclerViewParent.setVisibility(GONE);
        serviceDetailsLayout.setVisibility(GONE);
        scheduleButton.setVisibility(VISIBLE);
        price_estimation.setVisibility(VISIBLE);
        price_estimation.startAnimation(slide_up);


        updateButton.setText(getResources().getString(R.string.book_now));
        backLayoutName = "service";
        updateButton.setText(getResources().getString(R.string.book_now));
        whatNext = getResources().getString(R.string.wait_for_provider);
        TextView estimatedTime = findViewById(R.id.estimatedTime);
        TextView estimatedPrice = findViewById(R.id.estimatedPrice);
        TextView serviceTypeNameText = findViewById(R.id.serviceTypeNameText);
        estimatedTime.setVisibility(VISIBLE);
        estimatedPrice.setVisibility(VISIBLE);
        estimatedTime.setText(time);
        serviceTypeNameText.setText(serviceTypeName);
        estimatedPrice.setText(getString(R.string.money_symbols) + estimatedFare);
        JSONObject subObject = new JSONObject();
        try {
            subObject.put("name", "Cash");
            subObject.put("isSelected", "true");
            subObject.put("type", "1");
            paymentJsonArray.put(subObject);
            subObject = new JSONObject();
            subObject.put("name", "Card Payment");
            subObject.put("type", "2");
            subObject.put("isSelected", "false");
            paymentJsonArray.put(subObject);
            subObject = new JSONObject();
            subObject.put("name", "Mobile Money");
            subObject.put("type", "4");
            subObject.put("isSelected", "false");
            paymentJsonArray.put(subObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayMentAdapter paymentAdapter = new PayMentAdapter(paymentJsonArray, this, 0);
        paymentTypeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        paymentTypeRecyclerView.setAdapter(paymentAdapter);
    }

    /**
     * Result codes 0, 1 and 2 come from the search and confirmation screens started here; the Rave
     * code carries the card payment outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pickup screen returns the address and coordinates in extras; a route is drawn only
        // when a destination is already stored.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                sharedHelper.setIsSearchEnabled("true");
                sourceText.setText(data.getStringExtra("address"));
                sharedHelper.setS_lat(data.getStringExtra("s_lat"));
                sharedHelper.setS_lng(data.getStringExtra("s_lng"));
                showDestinationLayout();
                if (sharedHelper.getD_lat().length() != 0 && sharedHelper.getD_lng().length() != 0) {
                    generateRoute();
                }
            }
        } else if (requestCode == 1) {
            // The destination screen has already stored its coordinates in preferences, so they
            // are read from there, while the address comes from the extras; the service list loads
            // next.
            if (resultCode == RESULT_OK) {
                sharedHelper.setIsSearchEnabled("true");
                dest_lat = sharedHelper.getD_lat();
                dest_lng = sharedHelper.getD_lng();
                if (sharedHelper.getS_lat().length() != 0 && sharedHelper.getS_lng().length() != 0) {
                    generateRoute();
                }
                destinationText.setText(data.getStringExtra("address"));
                try {
                    getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            // OK means the booking was placed, so the panels close and the status check shows the
            // waiting state; cancelling a delivery booking reopens the package dialog for edits.
            if (resultCode == RESULT_OK) {
                price_estimation.setVisibility(GONE);
                scheduleLayout.setVisibility(GONE);
                getStatus();
            } else if (resultCode == RESULT_CANCELED) {
                if (isPackageSelected) {
                    showPackageDialog();
                }
            }
        } else if (requestCode == RaveConstants.RAVE_REQUEST_CODE && data != null) {
            String message = data.getStringExtra("response");
            Log.d(TAG, "onActivityResult: " + message);
            if (resultCode == RavePayActivity.RESULT_SUCCESS) {
                Toast.makeText(this, getResources().getString(R.string.payment_successfull), Toast.LENGTH_SHORT).show();
                try {
                    confirmPayment("", "CARD");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == RavePayActivity.RESULT_ERROR) {
                Toast.makeText(this, getResources().getString(R.string.payment_failed), Toast.LENGTH_SHORT).show();
            } else if (resultCode == RavePayActivity.RESULT_CANCELLED) {
                Toast.makeText(this, getResources().getString(R.string.payment_cancelled), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Requests a driving route between the stored pickup and destination; the marker drawables set
     * here are read by onRoutingSuccess. Empty or non-numeric coordinates throw and no route is
     * requested.
     */
    private void generateRoute() {
        sourceMarker = getResources().getDrawable(R.drawable.source);
        destinationMarker = getResources().getDrawable(R.drawable.destination);

        try {
            double ss_lat = Double.parseDouble(sharedHelper.getS_lat());
            double ss_lng = Double.parseDouble(sharedHelper.getS_lng());
            double dd_lat = Double.parseDouble(sharedHelper.getD_lat());
            double dd_lng = Double.parseDouble(sharedHelper.getD_lng());
            LatLng startBase = new LatLng(ss_lat, ss_lng);
            LatLng endBase = new LatLng(dd_lat, dd_lng);
            Routing routing = new Routing.Builder()
                    .key(getString(R.string.google_map_key))
                    .travelMode(AbstractRouting.TravelMode.DRIVING)
                    .alternativeRoutes(false)
                    .withListener(MainActivity.this).waypoints(startBase, endBase)
                    .build();
            routing.execute();
        } catch (Exception e) {

        }

    }

    /**
     * Before pickup the driver icon marks the route's end; from PICKEDUP on it marks the start.
     * Parsing and routing run via runOnUiThread because this method is called from the socket
     * listener, which is not on the main thread.
     */
    private void tracking(String destLat, String destLng) {
        if (statusValue.equalsIgnoreCase("ACCEPTED")) {
            sourceMarker = getResources().getDrawable(R.drawable.source);
            destinationMarker = getResources().getDrawable(R.drawable.driver);
        } else if (statusValue.equalsIgnoreCase("STARTED")) {
            sourceMarker = getResources().getDrawable(R.drawable.source);
            destinationMarker = getResources().getDrawable(R.drawable.driver);
        } else if (statusValue.equalsIgnoreCase("ARRIVED")) {
            sourceMarker = getResources().getDrawable(R.drawable.source);
            destinationMarker = getResources().getDrawable(R.drawable.driver);
        } else if (statusValue.equalsIgnoreCase("PICKEDUP")) {
            sourceMarker = getResources().getDrawable(R.drawable.driver);
            destinationMarker = getResources().getDrawable(R.drawable.destination);
        } else if (statusValue.equalsIgnoreCase("DROPPED")) {
            sourceMarker = getResources().getDrawable(R.drawable.driver);
            destinationMarker = getResources().getDrawable(R.drawable.destination);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The route's start always comes from the stored pickup coordinates, while
                    // onRoutingSuccess reads its end from dest_lat and dest_lng, which the socket
                    // listener sets before calling this method.
                    double ss_lat = Double.parseDouble(sharedHelper.getS_lat());
                    double ss_lng = Double.parseDouble(sharedHelper.getS_lng());
                    double dd_lat = Double.parseDouble(destLat);
                    double dd_lng = Double.parseDouble(destLng);
                    LatLng startBase = new LatLng(ss_lat, ss_lng);
                    LatLng endBase = new LatLng(dd_lat, dd_lng);
                    Routing routing = new Routing.Builder()
                            .key(getString(R.string.google_map_key))
                            .travelMode(AbstractRouting.TravelMode.DRIVING)
                            .alternativeRoutes(false)
                            .withListener(MainActivity.this).waypoints(startBase, endBase)
                            .build();
                    routing.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Waits 500 ms, then on Android 6 and later asks for fine location with request code 1 if it
     * is missing; otherwise the map is set up at once.
     */
    private void initMaps() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                } else {
                    initMap();
                }
            }
        }, 500);
    }

    /**
     * The first call requests the map asynchronously and onMapReady continues the setup; once mMap
     * exists, later calls go straight to setupMap.
     */
    private void initMap() {
        if (mMap == null) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
        if (mMap != null) {
            setupMap();
        }
    }

    /**
     * Code 1 sets up the map when location is granted, and asks again only while the system says a
     * rationale should be shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initMap();
                    MapsInitializer.initialize(this);
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
                // Returning here means the superclass is not called for request code 1.
                return;
            case REQUEST_CHECK_SETTINGS:
                switch (grantResults[0]) {
                    case PackageManager.PERMISSION_GRANTED:
                        enableLoc();
                        break;
                    case PackageManager.PERMISSION_DENIED:
                        break;
                    default:
                        break;
                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Only when the GPS provider is off is the location-settings prompt started.
     */
    public void enableGps() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            enableLoc();
        }
    }

    /**
     * Replaces mGoogleApiClient with a fresh client and checks settings for high-accuracy updates
     * (30 s interval, 5 s fastest); setAlwaysShow requests the system dialog, and
     * RESOLUTION_REQUIRED opens it with REQUEST_CHECK_SETTINGS.
     */
    private void enableLoc() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle bundle) {

                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        mGoogleApiClient.connect();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Log.d("Location error", "Location error " + connectionResult.getErrorCode());
                    }
                }).build();
        mGoogleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi
                        .checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied and cannot be fixed from here.
                        break;
                }
            }
        });
    }

    /**
     * Rasterises a vector drawable at its intrinsic size into an ARGB bitmap, since map markers
     * need a bitmap descriptor.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Needs fine or coarse location granted, otherwise returns without changes; the built-in
     * location button is turned off because the myLocation view provides its own.
     */
    private void setupMap() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mMap.setMyLocationEnabled(true);
        mMap.setBuildingsEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.setOnCameraChangeListener(this);
        mMap.setInfoWindowAdapter(this);

        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Only the first fix places the blue-dot marker, centres at zoom 15, stores the
                // pickup coordinates and reverse-geocodes them into sourceText; value++ limits
                // that to once, while every fix updates current_lat and current_lng.
                if (value == 0) {
                    Log.e(TAG, "enetredCalled:called");
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    lat = latLng.latitude;
                    longg = latLng.longitude;
                    mMap.addMarker(new MarkerOptions().position(latLng).icon(bitmapDescriptorFromVector(MainActivity.this, R.drawable.ic_marker_blue_dot)).snippet(latLng.toString())).showInfoWindow();
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(latLng)      // Sets the center of the map to location user
                            .zoom(15)                   // Sets the zoom
                            .build();                   // Creates a CameraPosition from the builder
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    mMap.setPadding(0, 0, 0, 0);
                    mMap.getUiSettings().setZoomControlsEnabled(false);
                    mMap.getUiSettings().setMapToolbarEnabled(false);
                    mMap.getUiSettings().setCompassEnabled(false);
                    sharedHelper.setS_lat(String.valueOf(lat));
                    sharedHelper.setS_lng(String.valueOf(longg));
                    ApiCall.getCompleteAddressString(MainActivity.this, lat, longg, new Callback() {
                        @Override
                        public void onSuccess(JSONObject jsonAddress) {
                            try {
                                // Uses the first result's formatted_address from the geocoding
                                // response; this local jsonArray shadows the field of the same
                                // name.
                                JSONArray jsonArray = (JSONArray) jsonAddress.get("results");
                                String add = jsonArray.getJSONObject(0).getString("formatted_address");
                                sourceText.setText(add);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    value++;
                }
                current_lat = "" + location.getLatitude();
                current_lng = "" + location.getLongitude();
            }
        });
    }

    /**
     * Runs after getMapAsync in initMap; from here on mMap is non-null and setupMap can proceed.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setupMap();
    }

    /**
     * The connection and camera callbacks below exist to satisfy the implemented interfaces and do
     * nothing.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Set by generateRoute or tracking just before a route request; onRoutingSuccess casts them to
     * BitmapDrawable, so they must be bitmap resources.
     */
    public Drawable sourceMarker;
    public Drawable destinationMarker;

    @Override
    public void onRoutingFailure(RouteException e) {
        Log.d(TAG, "onRoutingFailure: " + e.getMessage());
    }

    @Override
    public void onRoutingStart() {

    }

    /**
     * Redraws the route: clears the map, parses the start from the stored pickup and the end from
     * dest_lat and dest_lng, adds each returned route as a polyline and places 90 by 90 pixel
     * markers at both ends. Any parse or cast exception is printed and drawing stops.
     */
    @Override
    public void onRoutingSuccess(ArrayList<Route> route, int shortestRouteIndex) {
        Log.d(TAG, "onRoutingSuccess: ");


        try {
            mMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            double ss_lat = Double.parseDouble(sharedHelper.getS_lat());
            double ss_lng = Double.parseDouble(sharedHelper.getS_lng());
            double dd_lat = Double.parseDouble(dest_lat);
            double dd_lng = Double.parseDouble(dest_lng);

            LatLng startBase = new LatLng(ss_lat, ss_lng);
            LatLng endBase = new LatLng(dd_lat, dd_lng);

            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            double percentage = 0.5;
            int padding = (int) (width * percentage);

            boundsBuilder.include(startBase);
            boundsBuilder.include(endBase);
            CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), width, height, padding);

            CameraUpdate zoomOut = CameraUpdateFactory.zoomTo(12);

            // The zoom-out to level 12 only happens when no request is active, so live tracking
            // does not reset the camera on every update.
            if (sharedHelper.getCurrentRequestId().length() == 0) {
                mMap.animateCamera(zoomOut);
            }


            if (polylines.size() > 0) {
                for (Polyline poly : polylines) {
                    poly.remove();
                }
            }


            // Each route gets a black line whose width grows with its index: route 0 is 10 px wide
            // and route 1 is 13 px.
            polylines = new ArrayList<>();
            //add route(s) to the map.
            for (int i = 0; i < route.size(); i++) {

                PolylineOptions polyOptions = new PolylineOptions();
                polyOptions.color(getResources().getColor(R.color.black));
                polyOptions.width(10 + i * 3);
                polyOptions.addAll(route.get(i).getPoints());
                Polyline polyline = mMap.addPolyline(polyOptions);
                polylines.add(polyline);
            }

            Bitmap sourceBit = ((BitmapDrawable) sourceMarker).getBitmap();
            Bitmap destBit = ((BitmapDrawable) destinationMarker).getBitmap();
            Bitmap sourceSmallMarker = Bitmap.createScaledBitmap(sourceBit, 90, 90, false);
            Bitmap destSmallMarker = Bitmap.createScaledBitmap(destBit, 90, 90, false);

            MarkerOptions sourceMarkerOptions = new MarkerOptions();
            sourceMarkerOptions.position(startBase);
            sourceMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(sourceSmallMarker));
            mMap.addMarker(sourceMarkerOptions);

            MarkerOptions destMarkerOptions = new MarkerOptions();
            destMarkerOptions.position(endBase);
            destMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(destSmallMarker));
            mMap.addMarker(destMarkerOptions);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRoutingCancelled() {
        Log.d(TAG, "onRoutingCancelled: ");
    }


    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    /**
     * Wraps the base context with Calligraphy so the activity's text views use the library's
     * configured fonts.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Back closes the drawer first, then the schedule panel, then the estimate panel, and only
     * then falls back to goBack.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            try {
                if (scheduleLayout.getVisibility() == VISIBLE) {
                    slideDown(scheduleLayout);
                } else if (price_estimation.getVisibility() == VISIBLE) {
                    slideDown(price_estimation);
                } else {
                    goBack();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Only closes the drawer; the drawer entries are plain layouts handled in onClick, so the item
     * id is not used.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        DrawerLayout drawerMain = findViewById(R.id.drawer_layout);
        drawerMain.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Removes queued work from the activity's handler that carries the runnable as its token.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(runnable);
    }

    /**
     * Fetches the last trips again on every tap and toggles the button between hide and show;
     * hiding hides both list and welcome image, and showing reveals the list when trips exist,
     * otherwise the welcome image.
     */
    public void onHideTripsClicked(View view) {
        ApiCall.getMethodHeaders(this, UrlHelper.GET_LAST_TRIP, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                jsonArray = json.optJSONArray("data");
                TextView hideButton = findViewById(R.id.hideButton);
                if (hideButton.getText().toString().equalsIgnoreCase(getString(R.string.hide_last_trip))) {
                    hideButton.setText(getResources().getString(R.string.show_last_trips));
                    if (jsonArray.length() > 0) {
                        recyclerViewParent.setVisibility(GONE);
                        welcome.setVisibility(GONE);
                    } else {
                        recyclerViewParent.setVisibility(GONE);
                        welcome.setVisibility(GONE);
                    }
                } else {
                    hideButton.setText(getResources().getString(R.string.hide_last_trip));

                    if (jsonArray.length() > 0) {
                        recyclerViewParent.setVisibility(VISIBLE);
                        welcome.setVisibility(GONE);
                    } else {
                        recyclerViewParent.setVisibility(GONE);
                        welcome.setVisibility(VISIBLE);
                    }
                }
            }
        });


    }

}
