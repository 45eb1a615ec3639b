/*
 * Runs the login screen: it either skips straight to the notepads library when a token is already
 * stored, or asks the server for the registration type and city list, then sends the entered
 * credentials to get a user token. A saved "api_token" in the "prefs" preferences is the shared
 * state that decides the skip, and a successful token response is what writes it. The usual order
 * is checkRegistrationType, then handleGetRegistrationTypeSuccess to set the form up, then a login
 * click through logIn and getUserToken, and finally handleGetUserTokenSuccess. Volley listeners
 * deliver both responses, and failures restore the button so the user can retry.
 */
package com.garlenor.threeclicks.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.dialog.BaseOkDialog;
import com.garlenor.threeclicks.dialog.CheckingRegistrationTypeProgressDialog;
import com.garlenor.threeclicks.dialog.LoginInProgressDialog;
import com.garlenor.threeclicks.jackson.request.GetRegistrationTypeRequestData;
import com.garlenor.threeclicks.jackson.request.GetUserTokenJson;
import com.garlenor.threeclicks.jackson.response.City;
import com.garlenor.threeclicks.jackson.response.GetRegistrationTypeResponse;
import com.garlenor.threeclicks.jackson.response.GetUserTokenJsonResponse;
import com.garlenor.threeclicks.network.NetworkErrorsHandler;
import com.garlenor.threeclicks.network.RequestManager;
import com.garlenor.threeclicks.request.GetRegistrationTypeRequest;
import com.garlenor.threeclicks.request.GetUserTokenRequest;
import com.garlenor.threeclicks.request.Requests;
import com.garlenor.threeclicks.utils.DatePickerHelper;
import com.garlenor.threeclicks.utils.EventLogger;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LoginActivity extends ThreeClicksBaseActivity {

    /**
     * Intent extra key under which this screen's class name is passed to the next activity.
     */
    public static final String LAST_ACTIVITY = "last_activity";

    /**
     * Compared with the registration type the server returns; when they are equal the extra form
     * is shown and email validation is skipped.
     */
    public static final String LOGIN_WITHOUT_EMAIL = "7";

    /**
     * Separator that getInitialDate splits the birth date text on, expecting day, month and year
     * in that order.
     */
    public static final String DASH = "-";

    private static final String TAG = LoginActivity.class.getName();

    /**
     * Fully qualified class name, sent as the LAST_ACTIVITY value so the next screen can tell it
     * was opened from here.
     */
    public static final String CLASS_NAME = TAG;

    private EditText mLoginEditTxt;

    private CheckBox mLoginTermsAndConditionsCheckbox;

    private LinearLayout mLoginTermsAndConditionsLayout;

    private TextView mLoginTermsAndConditionsTxt;

    private TextView mLoginHeader;

    private Button mLoginBtn;

    private EditText mPwzNumberInput;
    private TextView mBirthDateInput;
    private AutoCompleteTextView mCityInput;

    /**
     * Read from a boolean resource in onCreate; when true, a login is blocked until the terms
     * checkbox is ticked.
     */
    private boolean isAppRequiresAgreement;

    private LoginInProgressDialog mLoginInProgressDialog;

    /**
     * Starts empty and is replaced by the server's sorted list, so getSelectedCityId returns ""
     * until the registration type response arrives.
     */
    private List<City> cities = new ArrayList<>();
    private ArrayAdapter<City> citiesAdapter;

    /**
     * Stays null until the registration type response is handled, so before then the form check
     * always demands a valid email.
     */
    private String registrationType;

    private CheckingRegistrationTypeProgressDialog mCheckingRegistrationTypeProgressDialog;

    /**
     * Shared handler for the login button; the retry listener set after a failed registration type
     * request replaces it, and the show*Content methods put it back.
     */
    private OnClickListener loginButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();

            final String email = mLoginEditTxt.getText().toString();
            final String pwzNumber = mPwzNumberInput.getText().toString();
            final String birthDate = mBirthDateInput.getText().toString();
            final String cityId = getSelectedCityId();

            // The && chain short-circuits: offline users get only the no-internet dialog, and the
            // terms toast appears only after the form check passes.
            if (checkInternet() && checkProperForm(email, pwzNumber, birthDate, cityId) &&
                    checkTermsAcceptedIfRequired()) {
                logIn(email, pwzNumber, birthDate, cityId);
            }
        }

        private boolean checkTermsAcceptedIfRequired() {
            if (isAppRequiresAgreement && !mLoginTermsAndConditionsCheckbox.isChecked()) {
                Toast.makeText(LoginActivity.this, R.string.login_terms_and_conditions_error, Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        // Only the email is validated here, against the platform email pattern, and in the
        // matching registration type every check is skipped.
        private boolean checkProperForm(String email, String pwzNumber, String birthDate, String cityId) {
            if (LOGIN_WITHOUT_EMAIL.equals(registrationType)) {
                return true;
            }
            boolean isOk = true;

            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                isOk = false;
                Toast.makeText(LoginActivity.this, R.string.login_invalid_email, Toast.LENGTH_SHORT).show();
            }

            return isOk;
        }

        private boolean checkInternet() {
            if (!ThreeClicksHelper.isNetworkConnectivity(LoginActivity.this)) {
                showNoInternetDialog();
                return false;
            } else {
                return true;
            }
        }
    };

    private void showNoInternetDialog() {
        BaseOkDialog.getFormNoInternetDialog(this).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // Pan mode shifts the window instead of resizing it, so the focused field stays visible
        // above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // An email passed in by the caller is pre-filled and, if present, triggers an immediate
        // login attempt below.
        String userMail = getIntent().getStringExtra("user_mail");
        mLoginEditTxt = (EditText) findViewById(R.id.emailInput);
        mLoginEditTxt.setText(userMail);
        mPwzNumberInput = (EditText) findViewById(R.id.pwzNumberInput);
        mBirthDateInput = (TextView) findViewById(R.id.birthDateInput);
        mBirthDateInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                Calendar initialDate = getInitialDate();
                showDatePickerDialog(initialDate);
            }
        });
        // The adapter starts empty and is filled later from the registration type response.
        citiesAdapter = new ArrayAdapter<>(this, R.layout.item_city);
        mCityInput = (AutoCompleteTextView) findViewById(R.id.cityAutoCompleteInput);
        mCityInput.setAdapter(citiesAdapter);
        mLoginTermsAndConditionsCheckbox = (CheckBox) findViewById(R.id.terms_and_conditions_checkbox);
        isAppRequiresAgreement = getResources().getBoolean(R.bool.requires_agreement);

        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(loginButtonClickListener);
        mLoginHeader = (TextView) findViewById(R.id.login_header);
        mLoginHeader.setText(getString(R.string.login_title, getString(R.string.app_name)));
        mLoginTermsAndConditionsLayout = (LinearLayout) findViewById(R.id.terms_and_conditions_layout);
        mLoginTermsAndConditionsTxt = (TextView) findViewById(R.id.terms_and_conditions_txt);

        // A stored token means the user already logged in, so the form is bypassed entirely.
        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        boolean isUserTokenPassed = prefs.contains("api_token");

        if (isUserTokenPassed) {
            startNotepadsLibraryActivity();
        } else {
            // With a supplied email, the login runs without the registration type request, so the
            // city list is still empty and the city ID sent is "".
            if (userMail != null) {
                String pwzNumber = mPwzNumberInput.getText().toString();
                String birthDate = mBirthDateInput.getText().toString();
                String cityId = getSelectedCityId();
                logIn(userMail, pwzNumber, birthDate, cityId);
            } else {
                checkRegistrationType();
            }
        }
    }

    /**
     * The DatePicker writes every change straight into the birth date field; the OK button has no
     * listener of its own and only closes the dialog.
     */
    private void showDatePickerDialog(Calendar date) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(R.layout.dialog_date_picker_spinners)
                .setPositiveButton(R.string.alert_OK, null)
                .create();
        // The positive button exists only once the dialog is shown, so its colour is set in the
        // show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.three_clicks_theme_color));
            }
        });
        alertDialog.show();

        // The picker is looked up after show(), because the dialog's custom layout is set up when
        // it is shown.
        DatePicker picker = (DatePicker) alertDialog.findViewById(R.id.datePicker);
        DatePickerHelper.changeDatePickerDividersColor(picker, ContextCompat.getColor(this, R.color.three_clicks_theme_color));
        picker.init(
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months start at 0, so picking 5 March 1990 gives monthOfYear
                        // 2 and the text is formatted with day 5, month 3, year 1990.
                        mBirthDateInput.setText(getString(R.string.birth_date_pattern, dayOfMonth, monthOfYear + 1, year));
                    }
                }
        );
    }

    /**
     * Falls back to a new unattached View when nothing has focus, so there is always a view to
     * take a window token from.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Defaults to today; text such as "05-03-1990" splits into three parts and sets day 5, month
     * index 2 (March) and year 1990.
     */
    private Calendar getInitialDate() {
        Calendar initialDate = Calendar.getInstance();
        String userInputDate = mBirthDateInput.getText().toString();
        if (!userInputDate.isEmpty() && userInputDate.contains(DASH)) {
            String[] split = userInputDate.split(DASH);
            if (split.length == 3) {
                initialDate.set(Calendar.DAY_OF_MONTH, Integer.valueOf(split[0]));
                initialDate.set(Calendar.MONTH, Integer.valueOf(split[1]) - 1);
                initialDate.set(Calendar.YEAR, Integer.valueOf(split[2]));
            }
        }
        return initialDate;
    }

    /**
     * The terms text is parsed as HTML and given a link movement method so links inside it respond
     * to taps.
     */
    private void showTermsCheckBoxIfRequired(boolean isTermsAndConditionsRequired) {
        if (isTermsAndConditionsRequired) {
            mLoginTermsAndConditionsTxt.setMovementMethod(LinkMovementMethod.getInstance());
            mLoginTermsAndConditionsTxt.setText(Html.fromHtml(getResources().getString(R.string.login_terms_and_conditions)));
            mLoginTermsAndConditionsLayout.setVisibility(View.VISIBLE);
        } else {
            mLoginTermsAndConditionsLayout.setVisibility(View.GONE);
        }
    }

    @NonNull
    private String getSelectedCityId() {
        Editable text = mCityInput.getText();
        if (text != null) {
            Optional<City> selectedCity = Stream.of(cities)
                    .filter(city -> text.toString().equals(city.getName()))
                    .findFirst();
            if (selectedCity.isPresent()) {
                return selectedCity.get().getId();
            }
        }
        return "";
    }

    /**
     * Builds the URL from the server and API resources plus the request path, sends the API key in
     * a JSON body, and keeps the progress dialog in a field so either callback can close it.
     */
    private void checkRegistrationType() {
        mCheckingRegistrationTypeProgressDialog = new CheckingRegistrationTypeProgressDialog(LoginActivity.this);
        mCheckingRegistrationTypeProgressDialog.show();

        String url = getString(R.string.server) + getString(R.string.server_api) + Requests.GET_REGISTRATION_TYPE.getUrl();

        GetRegistrationTypeRequestData requestBody = new GetRegistrationTypeRequestData();
        requestBody.setApiKey(getString(R.string.api_key));

        GetRegistrationTypeRequest registrationTypeRequest =
                new GetRegistrationTypeRequest(Requests.GET_REGISTRATION_TYPE.getMethod(),
                        url,
                        new Response.Listener<GetRegistrationTypeResponse>() {
                            @Override
                            public void onResponse(GetRegistrationTypeResponse response) {
                                handleGetRegistrationTypeSuccess(response);

                            }
                        },
                        new NetworkErrorsHandler(this) {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);

                                // A failure message replaces the description and the login button
                                // becomes a retry button that repeats this request.
                                showLoginDescription(getString(R.string.checking_registration_type_failed));

                                mLoginBtn.setEnabled(true);
                                mLoginBtn.setText(R.string.try_again);
                                mLoginBtn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        checkRegistrationType();
                                    }
                                });
                                if (mCheckingRegistrationTypeProgressDialog != null) {
                                    mCheckingRegistrationTypeProgressDialog.dismiss();
                                }
                            }
                        }, this);
        registrationTypeRequest.setJsonBody(requestBody);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(registrationTypeRequest);
    }

    /**
     * Cities are sorted by name before filling the adapter; when the response has no cities, the
     * earlier list and adapter contents stay as they were.
     */
    private void handleGetRegistrationTypeSuccess(GetRegistrationTypeResponse response) {
        if (response.getCities() != null) {
            cities = Stream.of(response.getCities())
                    .sortBy(new Function<City, Comparable>() {
                        @Override
                        public Comparable apply(City city) {
                            return city.getName();
                        }
                    })
                    .toList();
            citiesAdapter.clear();
            citiesAdapter.addAll(cities);
        }

        // Whichever form is chosen, the login button gets its normal text and click handler back,
        // undoing the retry state set after a failed attempt.
        registrationType = response.getRegistrationType();
        if (LOGIN_WITHOUT_EMAIL.equals(registrationType)) {
            showLoginWithoutEmailContent();
        } else {
            showEmailLoginContent();
        }
        if (mCheckingRegistrationTypeProgressDialog != null) {
            mCheckingRegistrationTypeProgressDialog.dismiss();
        }
    }

    /**
     * Shows only the email form and hides the extra form.
     */
    private void showEmailLoginContent() {
        mLoginBtn.setText(R.string.login_button_title);
        mLoginBtn.setOnClickListener(loginButtonClickListener);
        showLoginDescription("");
        findViewById(R.id.emailLoginContentForm).setVisibility(View.VISIBLE);
        findViewById(R.id.loginWithoutEmailContentForm).setVisibility(View.GONE);
        showTermsCheckBoxIfRequired(isAppRequiresAgreement);
    }

    /**
     * Shows both the email form and the extra form together.
     */
    private void showLoginWithoutEmailContent() {
        mLoginBtn.setText(R.string.login_button_title);
        mLoginBtn.setOnClickListener(loginButtonClickListener);
        showLoginDescription("");
        findViewById(R.id.emailLoginContentForm).setVisibility(View.VISIBLE);
        findViewById(R.id.loginWithoutEmailContentForm).setVisibility(View.VISIBLE);
        showTermsCheckBoxIfRequired(isAppRequiresAgreement);
    }

    /**
     * Null or empty text hides the description view instead of showing an empty line.
     */
    private void showLoginDescription(String loginDescriptionText) {
        TextView loginDescription = (TextView) findViewById(R.id.loginDescription);

        if (loginDescriptionText == null || loginDescriptionText.isEmpty()) {
            loginDescription.setVisibility(View.GONE);
        } else {
            loginDescription.setText(loginDescriptionText);
            loginDescription.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards the object ID and push notification type extras this activity received, then
     * finishes so Back does not return to the login screen.
     */
    private void startNotepadsLibraryActivity() {
        Intent intent = new Intent(this, NotepadsLibraryActivity.class);
        intent.putExtra(LAST_ACTIVITY, CLASS_NAME);
        intent.putExtra("object_to_open_id", getIntent().getStringExtra("object_to_open_id"));
        intent.putExtra("push_notification_type", getIntent().getStringExtra("push_notification_type"));
        startActivity(intent);
        finish();
    }

    /**
     * The button stays disabled until the token request fails; a success leaves this activity
     * rather than re-enabling it.
     */
    private void logIn(final String email, final String pwzNumber, final String birthDate, final String cityId) {
        mLoginBtn.setEnabled(false);

        mLoginInProgressDialog = new LoginInProgressDialog(LoginActivity.this);
        mLoginInProgressDialog.show();

        getUserToken(email, pwzNumber, birthDate, cityId);
    }

    /**
     * The Android ID is used both as a body field and to fill the format placeholder in the
     * request path, and the language sent is the default locale's code such as "en".
     */
    private void getUserToken(final String email, final String pwzNumber, final String birthDate, final String cityId) {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        String url = getString(R.string.server) + getString(R.string.server_api) + String.format(Requests.GET_USER_TOKEN.getUrl(), deviceId);
        GetUserTokenJson getUserTokenJson = new GetUserTokenJson();
        getUserTokenJson.setEmail(email);
        getUserTokenJson.setPwz(pwzNumber);
        getUserTokenJson.setBirthDate(birthDate);
        getUserTokenJson.setCityId(cityId);
        getUserTokenJson.setDeviceId(deviceId);
        getUserTokenJson.setApiKey(getString(R.string.api_key));
        getUserTokenJson.setLang(Locale.getDefault().getLanguage());

        // A manufacturer of two or more characters is capitalised and joined with the model, so
        // "samsung" and "SM-G991B" become "Samsung SM-G991B".
        String deviceName = Build.MANUFACTURER;
        if (deviceName == null || deviceName.length() < 2) {
            getUserTokenJson.setDeviceName(deviceName);
        } else {
            getUserTokenJson.setDeviceModel(deviceName.substring(0, 1).toUpperCase() + deviceName.substring(1) + " " + Build.MODEL);
        }

        GetUserTokenRequest loginRequest =
                new GetUserTokenRequest(Requests.GET_USER_TOKEN.getMethod(),
                        url,
                        new Response.Listener<GetUserTokenJsonResponse>() {
                            @Override
                            public void onResponse(GetUserTokenJsonResponse response) {
                                handleGetUserTokenSuccess(email, pwzNumber, response);

                            }
                        },
                        new NetworkErrorsHandler(this) {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                // The typed email is saved even on failure; commit() writes it
                                // synchronously before the error is passed on.
                                SharedPreferences settings = getSharedPreferences("prefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("user_mail", email);
                                editor.commit();

                                super.onErrorResponse(error);

                                // Null check covers the case where no progress dialog was created.
                                if (mLoginInProgressDialog != null) {
                                    mLoginInProgressDialog.dismiss();
                                }
                                mLoginBtn.setEnabled(true);
                            }
                        }, this);
        loginRequest.setJsonBody(getUserTokenJson);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(loginRequest);
    }

    /**
     * Saves the token, display name, email and PWZ number together in one synchronous commit
     * before anything else reads them.
     */
    private void handleGetUserTokenSuccess(String email, String pwzNumber, GetUserTokenJsonResponse response) {
        Log.d(TAG, "User token received");

        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String newUserToken = response.getApitoken();
        editor.putString("api_token", newUserToken);
        // Missing names become empty strings, so a first name "Anna" with no last name is stored
        // as "Anna " with a trailing space.
        String firstName = response.getFirst_name() != null ? response.getFirst_name() : "";
        String lastName = response.getLast_name() != null ? response.getLast_name() : "";
        editor.putString("user_name", firstName + " " + lastName);
        editor.putString("user_mail", email);
        editor.putString("user_pwz", pwzNumber);
        editor.commit();
        // The FCM token is sent only if one was stored earlier, and it is paired with the token
        // just received.
        String fcmToken = prefs.getString("fcm_token", "");
        if (!"".equals(fcmToken)) {
            ThreeClicksHelper.sendFCMTokenToServer(LoginActivity.this, fcmToken, newUserToken);
        }
        EventLogger.userLoginEvent();

        startNotepadsLibraryActivity();
    }
}
