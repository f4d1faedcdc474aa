package au.com.bravarel.perthairport.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import au.com.bravarel.perthairport.App;
import au.com.bravarel.perthairport.MainActivity;
import au.com.bravarel.perthairport.client.ChauntryClient;
import au.com.bravarel.perthairport.universal.AirportFormatters;
import au.com.bravarel.perthairport.universal.TransactionResponse;
import au.com.bravarel.perthairport.universal.VoidTransactionResponse;
import au.com.bravarel.perthairport.universal.cards.ParkingPromptCardInfo;
import au.com.bravarel.perthairport.universal.chauntry.AddOnModel;
import au.com.bravarel.perthairport.universal.chauntry.AgentField;
import au.com.bravarel.perthairport.universal.chauntry.BookingField;
import au.com.bravarel.perthairport.universal.chauntry.CarParkModel;
import au.com.bravarel.perthairport.universal.chauntry.CustomerField;
import au.com.bravarel.perthairport.universal.chauntry.MakeParkingBooking;
import au.com.bravarel.perthairport.universal.chauntry.PaymentField;
import au.com.bravarel.perthairport.universal.chauntry.RequestAddOns;
import au.com.bravarel.perthairport.universal.chauntry.RequestParkingAvailability;
import au.com.bravarel.perthairport.universal.chauntry.RequestUpgrades;
import au.com.bravarel.perthairport.universal.chauntry.UpgradeModel;
import au.com.bravarel.perthairport.universal.chauntry.VehicleField;
import au.com.bravarel.perthairport.universal.chauntry.XmlResponse;
import au.com.bravarel.perthairport.universal.chauntry.braintree.BTPaymentField;
import au.com.bravarel.perthairport.universal.chauntry.braintree.BTVehicleField;
import au.com.bravarel.perthairport.universal.chauntry.braintree.BookingCommon;
import au.com.bravarel.perthairport.universal.chauntry.braintree.BookingCommonField;
import au.com.bravarel.perthairport.universal.chauntry.braintree.DTOAddOnRequest;
import au.com.bravarel.perthairport.universal.chauntry.braintree.DTOAddOnRequestField;
import au.com.bravarel.perthairport.universal.chauntry.braintree.DTOParkingRequest;
import au.com.bravarel.perthairport.universal.chauntry.braintree.DTOParkingRequestField;
import au.com.bravarel.perthairport.universal.chauntry.braintree.MakeBooking;
import au.com.bravarel.perthairport.universal.chauntry.braintree.ParkingRequest;
import au.com.bravarel.perthairport.universal.chauntry.braintree.Payment;
import au.com.bravarel.perthairport.universal.chauntry.braintree.PersonDetailsField;
import au.com.bravarel.perthairport.universal.chauntry.braintree.PersonalDetails;
import au.com.bravarel.perthairport.universal.chauntry.braintree.Vehicle;
import au.com.bravarel.perthairport.view.StepTimePickerDialog;
import au.com.bravarel.perthairport.view.TerminalSpinner;
import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import com.braintreepayments.api.CardNonce;
import com.braintreepayments.api.GooglePayCardNonce;
import com.braintreepayments.api.PayPalAccountNonce;
import com.braintreepayments.api.PaymentMethodNonce;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import app.airport.CarparkIcons;
import app.airport.DatabaseRx;
import app.airport.FirebaseHelper;
import app.airport.PhoneNumberFormattingWatcher;
import app.airport.ThemeStyle;

import preferences.AuthPrefs;

import app.util.CalendarUtil;
import app.util.DateFormatUtil;
import app.util.GeneralUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("NonConstantResourceId")
public class ParkingFragment extends BaseFragment {
    /**
     * Matches a whole redirect URL that carries a payment_token query parameter; group 1 is the
     * token, limited to digits, upper-case letters and hyphens, so any other token fails to match
     * and the redirect handler takes its error branch.
     */
    private static final Pattern paymentTokenPattern = Pattern.compile(".*[?&]payment_token=([0-9A-Z-]+).*");
    /**
     * Date and time formats for the booking service's request fields, both in CalendarUtil's time
     * zone; every request sends the date and the HHMM time of entry and exit as separate fields.
     */
    private static final SimpleDateFormat chauntryDateFormat = AirportFormatters.createChauntryDateFormat(CalendarUtil.getTimeZone());
    private static final SimpleDateFormat chauntryTimeFormat = AirportFormatters.createChauntryTimeFormat(CalendarUtil.getTimeZone());
    /**
     * The text helpers are wrapped as Rx Function values, whose apply declares Exception; that is
     * why the row builders call them inside try blocks.
     */
    private static final Function<String, String> htmlToText = ParkingFragment::stripHtml;
    private static final Function<String, Boolean> isBlankTest = ParkingFragment::isBlank;
    private static final Function<String, String> sentenceEnder = ParkingFragment::ensureSentenceEnd;

    @BindView(R.id.entry) TextView mEntry;
    @BindView(R.id.entry_wrap) View mEntryWrap;
    @BindView(R.id.exit) TextView mExit;
    @BindView(R.id.exit_wrap) View mExitWrap;
    @BindView(R.id.terminal) Spinner mTerminal;
    @BindView(R.id.selected_terminal) TextView mSelectedTerminal;
    @BindView(R.id.terminal_prompt) ImageView mTerminalPrompt;
    @BindView(R.id.card_prompt) ImageView mCardPrompt;
    @BindView(R.id.terminal_wrap) View mTerminalWrap;
    @BindView(R.id.parking_options) ViewGroup mParkingOptions;
    @BindView(R.id.upgrade_options) ViewGroup mUpgradeOptions;
    @BindView(R.id.add_on_options) ViewGroup mAddOnOptions;
    @BindView(R.id.upgrade_options_wrap) View mUpgradeOptionsWrap;
    @BindView(R.id.add_on_options_wrap) View mAddOnOptionsWrap;
    @BindView(R.id.parking_options_wrap) View mParkingOptionsWrap;
    @BindView(R.id.scroll_view) ScrollView mScrollView;
    @BindView(R.id.first_name) EditText mFirstName;
    @BindView(R.id.last_name) EditText mLastName;
    @BindView(R.id.vehicle_rego) EditText mVehicleRego;
    @BindView(R.id.email) EditText mEmail;
    @BindView(R.id.mobile) EditText mMobile;
    @BindView(R.id.postcode) EditText mPostcode;
    @BindView(R.id.newsletter) CheckBox mNewsletter;
    @BindView(R.id.special_offers) CheckBox mSpecialOffers;
    @BindView(R.id.terms_conditions) CheckBox mTermsConditions;
    @BindView(R.id.first_name_wrap) View mFirstNameWrap;
    @BindView(R.id.last_name_wrap) View mLastNameWrap;
    @BindView(R.id.vehicle_rego_wrap) View mVehicleRegoWrap;
    @BindView(R.id.email_wrap) View mEmailWrap;
    @BindView(R.id.mobile_wrap) View mMobileWrap;
    @BindView(R.id.postcode_wrap) View mPostcodeWrap;
    @BindView(R.id.make_booking) View mMakeBooking;
    @BindView(R.id.customer_details) View mCustomerDetails;
    @BindView(R.id.payment_details) View mPaymentDetails;
    @BindView(R.id.form_wrap) View mFormWrap;
    @BindView(R.id.card_details) TextView mCardDetails;
    @BindView(R.id.chauntry_payment_method) View mChauntryPaymentMethodUI;
    @BindView(R.id.card_details_wrap_chauntry) View mCardDetailsWrapChauntry;
    @BindView(R.id.braintree_payment_method) View mBraintreePaymentMethodUI;
    @BindView(R.id.card_details_wrap_braintree) View mCardDetailsWrapBraintree;
    @BindView(R.id.payment_method_selected) ImageView mPaymentMethodSelected;
    @BindView(R.id.payment_method_select) ImageView mPaymentMethodSelect;
    @BindView(R.id.payment_page) WebView mPaymentPage;

    private final ChauntryClient chauntryClient = new ChauntryClient();
    /**
     * Tracks at most one alpha animator per view; replaceAnimator cancels the previous one before
     * storing a new one, so two fades never fight over the same view.
     */
    private final Map<View, Animator> runningAnimators = new HashMap<>();
    /**
     * Results of the last availability, upgrade and add-on replies. They belong to the fragment
     * rather than the view, so onFirebaseLoaded can rebuild the rows from them when the view is
     * recreated instead of asking the service again.
     */
    private final ArrayList<CarParkModel> carParkModels = new ArrayList<>();
    private final ArrayList<UpgradeModel> upgradeModels = new ArrayList<>();
    private final ArrayList<AddOnModel> addOnModels = new ArrayList<>();
    private Listener listener;
    private Calendar entryDate, exitDate;
    private String terminalCode;
    /**
     * Current selections; a row is the selected one when its tag is identical to the field.
     * Choosing a new car park clears the upgrade and add-on, and resetSelections clears all three.
     */
    private CarParkModel carPark;
    private UpgradeModel upgrade;
    private AddOnModel addOn;
    /**
     * Key from the availability reply, echoed in every upgrade, add-on and booking request made
     * after it.
     */
    private String keyNumber;
    /**
     * The nonce picked in the host activity. paymentToken is its string or the token from the
     * card-store redirect; a non-null paymentToken is what lets updatePaymentState reveal the
     * booking button.
     */
    private PaymentMethodNonce paymentMethod;
    private String paymentToken, cardSnippet;
    private Integer paymentIconRes;
    /**
     * Holds the latest service call; it is disposed in onDestroy and before the availability and
     * booking requests are sent.
     */
    private Disposable bookingSubscription;
    /**
     * Scroll offset saved in onPause and re-applied after a payment selection returns or after
     * sections are restored.
     */
    private int savedScrollY;

    /**
     * Long-lived listener on the config flag; created at most once per fragment instance because
     * initBraintreeFlag checks for null, and disposed in onDestroy.
     */
    private Disposable braintreeSubscription = null;
    // The fade of resetSelections, whose end empties the option lists; ended before new rows are added.
    private AnimatorSet resetFade;

    public static ParkingFragment newInstance() {
        return new ParkingFragment();
    }

    /**
     * Prefills entry, exit and terminal from a prompt card. onCreate reads these arguments back,
     * and setupTerminalSpinner and updateDateLabels mark the values as chosen, so availability can
     * be requested as soon as the form is built.
     */
    public static ParkingFragment newInstanceFromPrompt(ParkingPromptCardInfo prompt) {
        ParkingFragment fragment = new ParkingFragment();
        Bundle args = new Bundle();
        args.putSerializable("entry_date", prompt.entryDate);
        args.putSerializable("exit_date", prompt.exitDate);
        args.putString("terminal", prompt.terminal);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as from newInstance, the fields stay null and the user must pick all
        // three values before anything is requested.
        Bundle args = getArguments();
        if (args != null) {
            entryDate = (Calendar) args.getSerializable("entry_date");
            exitDate = (Calendar) args.getSerializable("exit_date");
            terminalCode = args.getString("terminal");
        }
    }

    /**
     * onBraintreeCardClicked makes the card row unclickable when payment starts; this lets the
     * host turn it back on.
     */
    public void enableCardDetails() {
        mCardDetailsWrapBraintree.setClickable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parking, container, false);
        ButterKnife.bind(this, view);
        // Both Firebase reads are single-value and zipped, so onFirebaseLoaded runs once and only
        // after both the stored token and the personal details arrive; the form is wired up there,
        // not here.
        String uid = AuthPrefs.getUserId();
        DatabaseReference paymentTokenReference = FirebaseHelper.getReference("users/%s/payment_token", uid);
        DatabaseReference personalDetailsReference = FirebaseHelper.getReference("users/%s/personal_details", uid);
        Observable<DataSnapshot> paymentTokenObservable = DatabaseRx.singleValue(paymentTokenReference);
        Observable<DataSnapshot> personalDetailsObservable = DatabaseRx.singleValue(personalDetailsReference);
        Observable<Pair<DataSnapshot, DataSnapshot>> combined =
                Observable.zip(paymentTokenObservable, personalDetailsObservable, Pair::create);
        // Starts the continuous listener that swaps between the web card row and the Braintree row
        // whenever the config value changes.
        initBraintreeFlag();
        combined.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFirebaseLoaded, e1 -> ParkingFragment.onFirebaseError(e1));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving the scroll offset and the typed details here lets a recreated view restore both
        // through onFirebaseLoaded.
        savedScrollY = mScrollView.getScrollY();
        savePersonalDetails();
        hideKeyboard();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host callbacks are dropped together with the context that supplied them.
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending service call so its handler does not touch views after destruction.
        disposeBookingRequest();
        if (braintreeSubscription != null && !braintreeSubscription.isDisposed()) {
            braintreeSubscription.dispose();
        }
    }

    @Override
    public ThemeStyle getScreenInfo() {
        return new ThemeStyle(getContext(), getString(R.string.book_parking), R.color.white, R.color.black, R.color.appAccent2Color);
    }

    @Override
    public boolean handleBackPressed() {
        hideKeyboard();
        // While the card-store page is showing, back hides it and returns to the form, consuming
        // the press instead of leaving the screen.
        if (mPaymentPage.getVisibility() == View.VISIBLE) {
            runWithDefaultNavigation(this::hidePaymentPage);
            return true;
        }
        return super.handleBackPressed();
    }

    private void hidePaymentPage() {
        mPaymentPage.setVisibility(View.GONE);
        // Re-shows the form that the page load hid, then pops the navigation state.
        mScrollView.setVisibility(View.VISIBLE);
        popScreen();
    }

    /**
     * Called by the host when a payment method is picked or cleared; a null nonce clears the
     * token, so updatePaymentState then leaves the booking button hidden.
     */
    public void setPaymentSelection(PaymentMethodNonce paymentMethod, String cardSnippet, Integer paymentIconRes) {
        this.paymentMethod = paymentMethod;
        this.paymentToken = paymentMethod == null ? null : paymentMethod.getString();
        this.cardSnippet = cardSnippet;
        this.paymentIconRes = paymentIconRes;
        updatePaymentState(true, null);
        // Posted so the saved offset is applied after the pending layout pass rather than before
        // it.
        mScrollView.post(this::restoreScrollPosition);

        // Undoes the lock set by onBraintreeCardClicked, so the user can change the method.
        mCardDetailsWrapBraintree.setClickable(true);
    }

    /**
     * Writes each field under the user's personal_details node; it runs on pause, after loading
     * and before booking, and setupForm pre-fills the next visit from these values.
     */
    private void savePersonalDetails() {
        DatabaseReference reference = FirebaseHelper.getReference("users/%s/personal_details", AuthPrefs.getUserId());
        FirebaseHelper.setValue(reference, "first_name", mFirstName.getText().toString());
        FirebaseHelper.setValue(reference, "last_name", mLastName.getText().toString());
        FirebaseHelper.setValue(reference, "vehicle_registration", mVehicleRego.getText().toString());
        FirebaseHelper.setValue(reference, "email_address", mEmail.getText().toString());
        FirebaseHelper.setValue(reference, "mobile_number", mMobile.getText().toString());
        FirebaseHelper.setValue(reference, "postcode", mPostcode.getText().toString());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host supplies the listener through ScreenProvider; a host that is not one fails
            // here with a ClassCastException carrying the context in its message.
            listener = ((ScreenProvider) context).parkingScreen();
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement ParkingFragment.Listener");
        }
    }

    /**
     * The null check keeps a single subscription even though onCreateView runs again each time the
     * view is recreated.
     */
    private void initBraintreeFlag() {
        if (braintreeSubscription == null) {
            DatabaseReference reference = FirebaseHelper.getReference("config/use_braintree_android");
            Observable<DataSnapshot> observable = DatabaseRx.valueStream(reference);
            braintreeSubscription = observable.subscribe(this::onBraintreeFlagLoaded);
        }
    }

    private void onBraintreeFlagLoaded(DataSnapshot dataSnapshot) throws Exception {
        // A missing node leaves the payment rows as they already are.
        if (dataSnapshot.exists()) {
            boolean showNewBraintreeUI = dataSnapshot.getValue(Boolean.class);
            setPaymentMethodVisible(showNewBraintreeUI);
        }
    }

    /**
     * Shows exactly one of the two payment rows. In the Braintree row the chosen method's icon
     * replaces the select prompt only when both an icon and a token are present; otherwise the
     * prompt shows.
     */
    private void setPaymentMethodVisible(boolean visible) {
        mBraintreePaymentMethodUI.setVisibility(visible ? View.VISIBLE : View.GONE);
        mChauntryPaymentMethodUI.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (visible) {
            if (paymentIconRes != null && paymentToken != null) {
                mPaymentMethodSelect.setVisibility(View.GONE);
                mPaymentMethodSelected.setVisibility(View.VISIBLE);
                mPaymentMethodSelected.setImageResource(paymentIconRes);
            } else {
                mPaymentMethodSelect.setVisibility(View.VISIBLE);
                mPaymentMethodSelected.setVisibility(View.GONE);
            }
        }
    }

    private void restoreScrollPosition() {
        mScrollView.setScrollY(savedScrollY);
    }

    /**
     * Tapping a field's wrap row focuses the field, so the whole row acts as its touch target.
     */
    private void focusFirstName(View view) {
        mFirstName.requestFocus();
    }

    private void focusLastName(View view) {
        mLastName.requestFocus();
    }

    private void focusVehicleRego(View view) {
        mVehicleRego.requestFocus();
    }

    private void focusEmail(View view) {
        mEmail.requestFocus();
    }

    private void focusMobile(View view) {
        mMobile.requestFocus();
    }

    private void focusPostcode(View view) {
        mPostcode.requestFocus();
    }

    /**
     * Hides the soft keyboard through each field's window token, so it closes whichever field had
     * focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View[] editTextViews = {mFirstName, mLastName, mVehicleRego, mEmail, mMobile, mPostcode};
        for (View view : editTextViews) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void setupTerminalSpinner() {
        mTerminalWrap.setOnClickListener(this::openTerminalSpinner);

        // Each entry of the terminals array must hold a comma: the part before it is the code sent
        // in requests, the part after is the name shown. Codes and names share indexes, so a
        // spinner position maps to both.
        String[] terminals = getResources().getStringArray(R.array.terminals);
        List<String> names = new ArrayList<>();
        final List<String> codes = new ArrayList<>();
        for (String terminal : terminals) {
            String[] details = terminal.split(",");
            codes.add(details[0]);
            names.add(details[1]);
        }

        ArrayAdapter<String> terminalAdapter = new TerminalSpinner.FontSpinnerAdapter(getContext(), R.layout.item_terminal, names);
        terminalAdapter.setDropDownViewResource(R.layout.item_terminal_dropdown);
        mTerminal.setAdapter(terminalAdapter);
        // A prefilled code found in the list is selected without animation and the tag marks the
        // terminal as chosen; a code not in the list leaves the spinner unmarked, so
        // refreshAvailability waits for a real pick.
        if (terminalCode == null) {
            mTerminal.setSelection(Integer.MIN_VALUE, false);
        } else {
            int selectedIndex = codes.indexOf(terminalCode);
            if (selectedIndex != -1) {
                mTerminal.setTag(true);
                mTerminal.setSelection(selectedIndex, false);
                mSelectedTerminal.setText(names.get(selectedIndex));
                mTerminalPrompt.setVisibility(View.GONE);
            }
        }
        // Picking a terminal invalidates every later choice: selections and option rows fade out
        // and availability is requested again for the new terminal.
        mTerminal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mTerminal.setTag(true);
                terminalCode = codes.get(position);
                mSelectedTerminal.setText(names.get(position));
                mTerminalPrompt.setVisibility(View.GONE);
                resetSelections();
                refreshAvailability(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Tapping the wrap row opens the spinner's dropdown.
     */
    private void openTerminalSpinner(View view) {
        mTerminal.performClick();
    }

    @SuppressLint("ShowToast")
    private void updateDateLabels() {
        // One formatter instance is shared by both labels and both picker chains, so every label
        // uses the same pattern and time zone.
        SimpleDateFormat labelDateFormat = DateFormatUtil.createSimpleDateFormatter("EEE, dd MMM yyyy HH:mm", CalendarUtil.getTimeZone());
        if (entryDate != null) {
            // The tag marks the date as chosen; refreshAvailability checks these tags, not the
            // calendars.
            mEntry.setTag(true);
            mEntry.setText(String.format("Entry: %s", labelDateFormat.format(entryDate.getTime())));
        }
        if (exitDate != null) {
            mExit.setTag(true);
            mExit.setText(String.format("Exit: %s", labelDateFormat.format(exitDate.getTime())));
        }
        // The listeners are attached even when no date is set yet, so the pickers can create a
        // default.
        mEntryWrap.setOnClickListener(view -> showEntryDatePicker(labelDateFormat, view));
        mExitWrap.setOnClickListener(view -> showExitDatePicker(labelDateFormat, view));
    }

    /**
     * With no entry yet, the picker starts at tomorrow or, when an exit is set, at the value
     * GeneralUtil.max gives for tomorrow and seven days before exit.
     */
    private void showEntryDatePicker(final SimpleDateFormat labelDateFormat, View view) {
        if (entryDate == null) {
            Calendar now = CalendarUtil.now();
            now.add(Calendar.DATE, 1);
            if (exitDate != null) {
                // Exit is cloned so subtracting the seven days does not move the exit itself.
                Calendar minBooking = (Calendar) exitDate.clone();
                minBooking.add(Calendar.DAY_OF_MONTH, -7);
                now = GeneralUtil.max(now, minBooking);
            }
            entryDate = now;
        }

        // Picking a date chains into a time picker; the label and the checks wait until the time
        // is set.
        DatePickerDialog dialog = new DatePickerDialog(getContext(), (datePicker, year, month, day) ->
                ParkingFragment.this.onEntryDateSet(labelDateFormat, datePicker, year, month, day),
                entryDate.get(Calendar.YEAR),
                entryDate.get(Calendar.MONTH),
                entryDate.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void onEntryDateSet(SimpleDateFormat labelDateFormat, DatePicker view, int year, int month, int day) {
        // The chosen date is written into entryDate before the time picker opens, which starts at
        // the entry's current hour and minute.
        entryDate.set(Calendar.YEAR, year);
        entryDate.set(Calendar.MONTH, month);
        entryDate.set(Calendar.DAY_OF_MONTH, day);

        // StepTimePickerDialog is given the device's 12 or 24 hour setting for its display.
        StepTimePickerDialog dialog = new StepTimePickerDialog(getContext(), (timePicker, hour, min) ->
                ParkingFragment.this.onEntryTimeSet(labelDateFormat, timePicker, hour, min),
                entryDate.get(Calendar.HOUR_OF_DAY),
                entryDate.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(requireContext()));
        dialog.show();
    }


    /**
     * Sets the time with seconds and milliseconds zeroed, updates the label, then checks the entry
     * in order: not in the past, not after exit, and at least two hours away. The first failing
     * check decides the message.
     */
    private void onEntryTimeSet(SimpleDateFormat labelDateFormat, TimePicker timePicker, int hour, int min) {
        entryDate.set(Calendar.HOUR_OF_DAY, hour);
        entryDate.set(Calendar.MINUTE, min);
        entryDate.set(Calendar.SECOND, 0);
        entryDate.set(Calendar.MILLISECOND, 0);
        mEntry.setTag(true);
        mEntry.setText(String.format("Entry: %s", labelDateFormat.format(entryDate.getTime())));

        Calendar now = CalendarUtil.now();
        int errorMessageId = 0;
        try {
            if (CalendarUtil.isBefore(entryDate, now)) {
                errorMessageId = R.string.book_parking_date_in_the_past;
            } else if (exitDate != null && entryDate.after(exitDate)) {
                errorMessageId = R.string.book_parking_exit_precedes_entry;
            } else {
                long nowMillis = now.getTimeInMillis();
                long entryMillis = entryDate.getTimeInMillis();
                // Two hours is 7,200,000 ms. With now at 08:30 and entry at 10:00 the gap is
                // 5,400,000 ms, so the under-two-hours message shows; entry at 10:30 gives exactly
                // 7,200,000 and passes.
                if (entryMillis - nowMillis < (60 * 60 * 1000 * 2)) {
                    errorMessageId = R.string.book_parking_entry_in_under_two_hours;
                }
            }
        } catch (Exception ex) {
            Log.e("ParkingFragment", "Unexpected error checking entry/exit dates.", ex);
        }
        // Selections reset on every time change, valid or not, because earlier options were priced
        // for the old dates; only a valid time requests availability again.
        resetSelections();
        if (errorMessageId > 0) {
            Toast toast = Toast.makeText(getContext(), errorMessageId, Toast.LENGTH_LONG);
            toast.show();
        } else {
            refreshAvailability(false);
        }
    }

    /**
     * With no exit yet, the picker starts seven days after entry, or after now when entry is
     * unset.
     */
    private void showExitDatePicker(final SimpleDateFormat labelDateFormat, View view) {
        if (exitDate == null) {
            // Entry is cloned so adding the seven days to exitDate does not move the entry as
            // well.
            Calendar minDate = entryDate == null ? CalendarUtil.now() : (Calendar) entryDate.clone();
            exitDate = minDate;
            exitDate.add(Calendar.DATE, 7);
        }

        DatePickerDialog dialog = new DatePickerDialog(getContext(), (datePicker, year, month, day) ->
                ParkingFragment.this.onExitDateSet(labelDateFormat, datePicker, year, month, day),
                exitDate.get(Calendar.YEAR),
                exitDate.get(Calendar.MONTH),
                exitDate.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void onExitDateSet(SimpleDateFormat labelDateFormat, DatePicker view, int year, int month, int day) {
        exitDate.set(Calendar.YEAR, year);
        exitDate.set(Calendar.MONTH, month);
        exitDate.set(Calendar.DAY_OF_MONTH, day);

        StepTimePickerDialog dialog = new StepTimePickerDialog(getContext(), (timePicker, hour, min) ->
                ParkingFragment.this.onExitTimeSet(labelDateFormat, timePicker, hour, min),
                exitDate.get(Calendar.HOUR_OF_DAY),
                exitDate.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(requireContext()));
        dialog.show();
    }

    /**
     * Works like onEntryTimeSet, but exit is only checked against now and against entry; there is
     * no minimum gap between entry and exit.
     */
    private void onExitTimeSet(SimpleDateFormat labelDateFormat, TimePicker timePicker, int hour, int min) {
        exitDate.set(Calendar.HOUR_OF_DAY, hour);
        exitDate.set(Calendar.MINUTE, min);
        exitDate.set(Calendar.SECOND, 0);
        exitDate.set(Calendar.MILLISECOND, 0);
        mExit.setTag(true);
        mExit.setText(String.format("Exit: %s", labelDateFormat.format(exitDate.getTime())));

        Calendar now = CalendarUtil.now();
        int errorMessageId = 0;
        try {
            if (CalendarUtil.isBefore(exitDate, now)) {
                errorMessageId = R.string.book_parking_date_in_the_past;
            } else if (entryDate != null && exitDate.before(entryDate)) {
                errorMessageId = R.string.book_parking_exit_precedes_entry;
            }
        } catch (Exception ex) {
            Log.e("ParkingFragment", "Unexpected error checking entry/exit dates.", ex);
        }
        resetSelections();
        if (errorMessageId > 0) {
            Toast toast = Toast.makeText(getContext(), errorMessageId, Toast.LENGTH_LONG);
            toast.show();
        } else {
            refreshAvailability(false);
        }
    }

    /**
     * Disposes only a live subscription; a null or already disposed one is left alone, so it may
     * be called at any time.
     */
    private void disposeBookingRequest() {
        if (bookingSubscription != null && !bookingSubscription.isDisposed()) {
            bookingSubscription.dispose();
        }
    }

    /**
     * Does nothing until the terminal and both dates are marked as chosen through their view tags.
     * The initial flag goes to runWithNavigation, and the response and error handlers call
     * popScreen.
     */
    private void refreshAvailability(boolean initial) {
        if (mTerminal.getTag() == null || mEntry.getTag() == null || mExit.getTag() == null) {
            return;
        }

        runWithNavigation(initial, null);

        // Request type 1 and agent code APP are also set on the upgrade, add-on and booking
        // requests built in this class.
        RequestParkingAvailability request = new RequestParkingAvailability();
        request.setRequestType(1);
        request.terminal = terminalCode;
        request.booking.set(BookingField.StartDate, chauntryDateFormat.format(entryDate.getTime()));
        request.booking.set(BookingField.EndDate, chauntryDateFormat.format(exitDate.getTime()));
        request.booking.set(BookingField.ArrivalTimeHHMM, chauntryTimeFormat.format(entryDate.getTime()));
        request.booking.set(BookingField.DepartureTimeHHMM, chauntryTimeFormat.format(exitDate.getTime()));
        request.agent.set(AgentField.Code, "APP");
        // A request still in flight is disposed first, so its handler cannot add rows for
        // superseded dates or terminal.
        disposeBookingRequest();
        bookingSubscription = chauntryClient.submitAvailabilityRequest(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAvailabilityResponse, this::onAvailabilityError);
    }

    /**
     * Reads the key number, then on a non-zero error code shows the service's error text, on zero
     * results shows a message, and otherwise builds one row per car park and fades the list in.
     */
    private void onAvailabilityResponse(XmlResponse response) throws Exception {
        popScreen();
        // Ending the reset fade runs its end listener now, emptying the old rows before new ones
        // are added; a fade still running would otherwise remove the new rows when it finished.
        if (resetFade != null) {
            resetFade.end();
        }
        keyNumber = response.getResponseString("keyno");
        // The list is cleared even on error replies, so a recreated view does not rebuild stale
        // car parks.
        carParkModels.clear();
        // A missing or non-numeric errorcode makes parseInt throw; RxJava then passes the
        // exception to onAvailabilityError.
        int errorCode = Integer.parseInt(response.getResponseString("errorcode"));
        Log.d("ParkingFragment", "mChauntryClient.requestParkingAvailability handler errorCode: " + errorCode);
        if (errorCode != 0) {
            Dialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle("Error")
                    .setMessage(response.getResponseString("errortext") + ".")
                    .setPositiveButton("OK", null)
                    .create();
            dialog.show();
            return;
        }

        // The numberofitems field drives the loop, so it must not exceed the availcarpark nodes in
        // the reply.
        int numberOfItems = Integer.parseInt(response.getResponseString("numberofitems"));
        if (numberOfItems == 0) {
            Dialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle("Error")
                    .setMessage(R.string.book_parking_request_availability_no_results)
                    .setPositiveButton("OK", (alert, button) -> onNoResultsDismissed(alert, button))
                    .create();
            popScreen();
            dialog.show();
            return;
        }
        NodeList availableItems = response.getNodeList("items/availcarpark");
        for (int i = 0; i < numberOfItems; i++) {
            Node itemNode = availableItems.item(i);
            CarParkModel item = new CarParkModel();
            item.carParkCode = response.getNodeString(itemNode, "carparkcode");
            item.productCode = response.getNodeString(itemNode, "productcode");
            item.name = response.getNodeString(itemNode, "name");
            item.bulletPointOne = response.getNodeString(itemNode, "bulletpointone");
            item.bulletPointTwo = response.getNodeString(itemNode, "bulletpointtwo");
            item.price = response.getNodeString(itemNode, "price");
            item.savings = response.getNodeString(itemNode, "savingstring");
            carParkModels.add(item);
            addCarParkView(item);
        }
        // A null anchor scrolls to the section itself rather than to an earlier one.
        showSection(mParkingOptionsWrap, null);
    }


    /**
     * Logs, shows a generic message and pops navigation; dismissing the message pops it again.
     */
    private void onAvailabilityError(Throwable e) throws Exception {
        Log.e("ParkingFragment", "Error calling Chauntry method RequestParkingAvailability.", e);
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setTitle("Error")
                .setMessage(R.string.book_parking_request_availability_error)
                .setPositiveButton("OK", (alert, button) -> onAvailabilityErrorDismissed(alert, button))
                .create();
        popScreen();
        dialog.show();
    }

    private void onNoResultsDismissed(DialogInterface alert, int button) {
        popScreen();
    }

    private void onAvailabilityErrorDismissed(DialogInterface alert, int button) {
        popScreen();
    }

    /**
     * Inflates one car-park row and tags it with its model, which is how selection finds the model
     * later; fills name and bullet points from HTML and shows the price, struck-through original
     * price and savings.
     */
    private View addCarParkView(CarParkModel carPark) {
        View item = View.inflate(getContext(), R.layout.item_car_park, null);
        item.setTag(carPark);
        mParkingOptions.addView(item);

        CarParkHolder viewHolder = new CarParkHolder();
        ButterKnife.bind(viewHolder, item);
        // CarparkIcons maps the car park code to the row icon.
        viewHolder.mIcon.setImageResource(CarparkIcons.getCarparkIcon(carPark.carParkCode));

        // An exception from any text helper is logged and the rest of this text block is skipped;
        // the prices below are still filled.
        try {
            viewHolder.mName.setText(htmlToText.apply(carPark.name));

            if (isBlankTest.apply(carPark.bulletPointOne)) {
                viewHolder.mBulletPoint1.setVisibility(View.GONE);
            } else {
                String bulletPointOneText = htmlToText.apply(carPark.bulletPointOne);
                bulletPointOneText = sentenceEnder.apply(bulletPointOneText);
                viewHolder.mBulletPoint1.setVisibility(View.VISIBLE);
                viewHolder.mBulletPoint1.setText(bulletPointOneText);
            }
            if (isBlankTest.apply(carPark.bulletPointTwo)) {
                viewHolder.mBulletPoint2.setVisibility(View.GONE);
            } else {
                String bulletPointTwoText = htmlToText.apply(carPark.bulletPointTwo);
                bulletPointTwoText = sentenceEnder.apply(bulletPointTwoText);
                viewHolder.mBulletPoint2.setVisibility(View.VISIBLE);
                viewHolder.mBulletPoint2.setText(bulletPointTwoText);
            }
        } catch (Exception ex) {
            Log.e("ParkingFragment", "Unexpected error processing bullet points.");
        }

        // Prices arrive as text and are handled as integer cents. For price "80.00" and savings
        // "15.00" the row shows $80.00, a struck-through $95.00 and "Save $15.00".
        int priceAsInt = parsePriceToCents(carPark.price);
        int savingsAsInt = parsePriceToCents(carPark.savings);
        viewHolder.mPrice.setText(formatPrice(priceAsInt));
        viewHolder.mOriginalPrice.setPaintFlags(viewHolder.mOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // A zero or unparseable savings value hides both the original price and the savings line.
        if (savingsAsInt == 0) {
            viewHolder.mOriginalPrice.setVisibility((View.GONE));
            viewHolder.mSavings.setVisibility(View.GONE);
        } else {
            viewHolder.mOriginalPrice.setVisibility((View.VISIBLE));
            viewHolder.mSavings.setVisibility(View.VISIBLE);
            viewHolder.mOriginalPrice.setText(formatPrice(priceAsInt + savingsAsInt));
            viewHolder.mSavings.setText(String.format("Save %s", formatPrice(savingsAsInt)));
        }
        // The learn-more link appears only for car parks that have a map icon.
        if (CarparkIcons.getCarparkMapIcon(carPark.carParkCode) != 0) {
            viewHolder.mLearnMore.setVisibility(View.VISIBLE);
            viewHolder.mLearnMore.setOnClickListener(view -> ParkingFragment.this.onLearnMoreClicked(carPark, view));
        } else {
            viewHolder.mLearnMore.setVisibility(View.GONE);
        }
        // Each row's select button passes its own row, whose tag is the model to select.
        viewHolder.mSelect.setOnClickListener(view -> ParkingFragment.this.onCarParkSelected(item, view));
        return item;
    }

    private void onLearnMoreClicked(CarParkModel carPark, View view) {
        listener.onLearnMoreRequested(carPark);
    }

    /**
     * Selecting a new car park clears the upgrade and add-on, dims the other rows, hides this
     * row's select button and requests upgrades and add-ons together; tapping the selected row
     * again returns at once.
     */
    private void onCarParkSelected(View item, View view) {
        if (carPark == item.getTag()) {
            return;
        }

        carPark = (CarParkModel) item.getTag();
        upgrade = null;
        addOn = null;

        for (int i = 0; i < mParkingOptions.getChildCount(); i++) {
            View view2 = mParkingOptions.getChildAt(i);
            // The chosen row stays fully opaque and every other row fades to half opacity.
            ObjectAnimator animator = ObjectAnimator.ofFloat(view2, View.ALPHA, (view2 == item) ? 1f : 0.5f);
            replaceAnimator(view2, animator);
            animator.start();
            view2.findViewById(R.id.select).setVisibility(view2.getTag() == carPark ? View.GONE : View.VISIBLE);
        }

        // Old upgrade and add-on rows go first, since the parse steps add fresh rows as the
        // replies arrive.
        clearOptionViews();
        runWithDefaultNavigation(null);
        // The two requests are zipped, so onOptionCountsLoaded sees both counts at once. The
        // add-on request uses the car park's codes because upgrade was just cleared; an error from
        // either goes to onUpgradesRequestError.
        bookingSubscription = Observable.zip(requestUpgradeCount(), requestAddOnCount(), Pair::create)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onOptionCountsLoaded, this::onUpgradesRequestError);
    }

    /**
     * Shows upgrades, add-ons and customer details in that order, depending on which counts are
     * above zero, passing the first option section shown as the scroll anchor so the view does not
     * scroll past it.
     */
    private void onOptionCountsLoaded(Pair<Integer, Integer> counts) throws Exception {
        popScreen();
        boolean hasUpgrades = counts.first > 0;
        boolean hasAddOns = counts.second > 0;

        if (hasUpgrades) {
            showSection(mUpgradeOptionsWrap, null);
            showSection(mCustomerDetails, mUpgradeOptionsWrap);
            // Each branch ends with validateForm, which reveals payment at once when saved details
            // already complete the form.
            validateForm(mUpgradeOptionsWrap);
        }
        if (hasAddOns) {
            if (hasUpgrades) {
                showSection(mAddOnOptionsWrap, mUpgradeOptionsWrap);
                showSection(mCustomerDetails, mUpgradeOptionsWrap);
                validateForm(mUpgradeOptionsWrap);
            } else {
                showSection(mAddOnOptionsWrap, null);
                showSection(mCustomerDetails, mAddOnOptionsWrap);
                validateForm(mAddOnOptionsWrap);
            }
        }
        // With no options at all the form follows the car park list directly.
        if (!hasUpgrades && !hasAddOns) {
            showSection(mCustomerDetails, null);
            validateForm(null);
        }
    }

    private void onUpgradesRequestError(Throwable e) throws Exception {
        Log.e("ParkingFragment", "Error calling Chauntry method RequestUpgrades/RequestAddOns.", e);
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setTitle("Error")
                .setMessage(R.string.book_parking_request_upgrades_addons_error)
                .setPositiveButton("OK", (alert, button) -> onUpgradeErrorDismissed(alert, button))
                .create();
        popScreen();
        dialog.show();
    }

    /**
     * Used when only add-ons are requested again, after the upgrade choice changes.
     */
    private void onAddOnsRequestError(Throwable e) throws Exception {
        Log.e("ParkingFragment", "Error calling Chauntry method RequestAddOns.", e);
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setTitle("Error")
                .setMessage(R.string.book_parking_request_addons_error)
                .setPositiveButton("OK", (alert, button) -> onAddOnErrorDismissed(alert, button))
                .create();
        popScreen();
        dialog.show();
    }

    private void onUpgradeErrorDismissed(DialogInterface alert, int button) {
        popScreen();
    }

    private void onAddOnErrorDismissed(DialogInterface alert, int button) {
        popScreen();
    }

    /**
     * Upgrade rows show the extra cost over the selected car park and the total with any chosen
     * add-on. With the car park at 8000 cents, the upgrade at 9550 and an add-on at 2000, the row
     * shows $15.50 and $115.50.
     */
    private View addUpgradeView(UpgradeModel upgrade) {
        View item = View.inflate(getContext(), R.layout.item_upgrade, null);
        item.setTag(upgrade);
        mUpgradeOptions.addView(item);

        UpgradeHolder viewHolder = new UpgradeHolder();
        ButterKnife.bind(viewHolder, item);
        viewHolder.mIcon.setImageResource(CarparkIcons.getCarparkIcon(upgrade.carParkCode));

        try {
            viewHolder.mName.setText(htmlToText.apply(upgrade.name));

            if (isBlankTest.apply(upgrade.bulletPointOne)) {
                viewHolder.mBulletPoint1.setVisibility(View.GONE);
            } else {
                String bulletPointOneText = htmlToText.apply(upgrade.bulletPointOne);
                bulletPointOneText = sentenceEnder.apply(bulletPointOneText);
                viewHolder.mBulletPoint1.setVisibility(View.VISIBLE);
                viewHolder.mBulletPoint1.setText(bulletPointOneText);
            }
            if (isBlankTest.apply(upgrade.bulletPointTwo)) {
                viewHolder.mBulletPoint2.setVisibility(View.GONE);
            } else {
                String bulletPointTwoText = htmlToText.apply(upgrade.bulletPointTwo);
                bulletPointTwoText = sentenceEnder.apply(bulletPointTwoText);
                viewHolder.mBulletPoint2.setVisibility(View.VISIBLE);
                viewHolder.mBulletPoint2.setText(bulletPointTwoText);
            }
        } catch (Exception ex) {
            Log.e("ParkingFragment", "Unexpected error processing bullet points.");
        }

        int priceAsInt = parsePriceToCents(upgrade.price);
        // Reads carPark.price, so a car park must be selected when upgrade rows are built.
        int carParkAsInt = parsePriceToCents(carPark.price);
        int addOnAsInt = addOn == null ? 0 : parsePriceToCents(addOn.price);
        viewHolder.mPrice.setText(formatPrice(priceAsInt - carParkAsInt));
        viewHolder.mTotal.setText(formatPrice(priceAsInt + addOnAsInt));
        viewHolder.mSelect.setOnClickListener(view -> ParkingFragment.this.onUpgradeSelected(item, view));
        return item;
    }

    /**
     * Add-on rows show their own price and the total with the upgrade if one is chosen, else the
     * car park. An add-on at 2000 cents with a car park at 8000 shows $20.00 and $100.00.
     */
    private View addAddOnView(AddOnModel addOn) {
        View item = View.inflate(getContext(), R.layout.item_add_on, null);
        item.setTag(addOn);
        mAddOnOptions.addView(item);

        AddOnHolder viewHolder = new AddOnHolder();
        ButterKnife.bind(viewHolder, item);
        viewHolder.mIcon.setImageResource(CarparkIcons.getAddonIcon(addOn.productCode));

        try {
            viewHolder.mName.setText(htmlToText.apply(addOn.name));

            if (isBlankTest.apply(addOn.bulletPointOne)) {
                viewHolder.mBulletPoint1.setVisibility(View.GONE);
            } else {
                String bulletPointOneText = htmlToText.apply(addOn.bulletPointOne);
                bulletPointOneText = sentenceEnder.apply(bulletPointOneText);
                viewHolder.mBulletPoint1.setVisibility(View.VISIBLE);
                viewHolder.mBulletPoint1.setText(bulletPointOneText);
            }
            if (isBlankTest.apply(addOn.bulletPointTwo)) {
                viewHolder.mBulletPoint2.setVisibility(View.GONE);
            } else {
                String bulletPointTwoText = htmlToText.apply(addOn.bulletPointTwo);
                bulletPointTwoText = sentenceEnder.apply(bulletPointTwoText);
                viewHolder.mBulletPoint2.setVisibility(View.VISIBLE);
                viewHolder.mBulletPoint2.setText(bulletPointTwoText);
            }
        } catch (Exception ex) {
            Log.e("ParkingFragment", "Unexpected error processing bullet points.");
        }

        int priceAsInt = parsePriceToCents(addOn.price);
        int upgradeOrCarParkAsInt = parsePriceToCents(upgrade == null ? carPark.price : upgrade.price);
        viewHolder.mPrice.setText(formatPrice(priceAsInt));
        viewHolder.mTotal.setText(formatPrice(priceAsInt + upgradeOrCarParkAsInt));
        viewHolder.mSelect.setOnClickListener(view -> ParkingFragment.this.onAddOnSelected(item, view));
        return item;
    }

    /**
     * Renders the service's HTML fragments as displayed text, so tags are dropped and entities
     * become their characters.
     */
    private static String stripHtml(String html) throws Exception {
        //noinspection deprecation
        return Html.fromHtml(html).toString();
    }

    /**
     * Appends a period unless the text already ends in '.', '!' or '?': "Free shuttle" becomes
     * "Free shuttle.". Callers pass only text whose source was not blank; an empty string would
     * throw from charAt.
     */
    private static String ensureSentenceEnd(String text) throws Exception {
        char lastChar = text.charAt(text.length() - 1);
        if (lastChar != '.' && lastChar != '!' && lastChar != '?') {
            return text + '.';
        }
        return text;
    }

    /**
     * Tapping the selected upgrade deselects it. Either way the chosen add-on and the add-on rows
     * are cleared, and the add-ons of what is now chosen (the upgrade, else the car park) fetched.
     * When an add-on was chosen, the upgrade views are rebuilt so that their totals drop it.
     */
    private void onUpgradeSelected(View item, View view) {
        upgrade = (upgrade == item.getTag() ? null : (UpgradeModel) item.getTag());

        for (int i = 0; i < mUpgradeOptions.getChildCount(); i++) {
            View childView = mUpgradeOptions.getChildAt(i);
            // With nothing selected every row returns to full opacity; otherwise only the tapped
            // row stays opaque.
            float alpha = (upgrade == null || childView == item) ? 1f : 0.5f;
            ObjectAnimator animator = ObjectAnimator.ofFloat(childView, View.ALPHA, alpha);
            replaceAnimator(childView, animator);
            animator.start();

            TextView selectLabel = childView.findViewById(R.id.select_label);
            // The selected row's button reads Deselect, every other row's reads Upgrade.
            selectLabel.setText(childView.getTag() == upgrade ? R.string.deselect : R.string.book_parking_upgrade);
        }

        // Rebuilding the rows recomputes their totals without the cleared add-on; populateUpgrades
        // reads the upgrade field, so the selection and its Deselect label survive the rebuild.
        if (addOn != null) {
            addOn = null;
            mUpgradeOptions.removeAllViews();
            populateUpgrades();
        }
        mAddOnOptions.removeAllViews();
        // Add-ons depend on the upgrade, so they are requested again with the upgrade's codes, or
        // the car park's when the upgrade was deselected.
        bookingSubscription = requestAddOnCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUpgradeCountLoaded, this::onAddOnsRequestError);
    }

    /**
     * Shows add-ons and then customer details, or only customer details when there are none;
     * validateForm may then reveal payment.
     */
    private void onUpgradeCountLoaded(Integer count) throws Exception {
        popScreen();
        boolean hasAddOns = count > 0;
        if (hasAddOns) {
            showSection(mAddOnOptionsWrap, null);
            showSection(mCustomerDetails, mAddOnOptionsWrap);
            validateForm(mAddOnOptionsWrap);
        } else {
            showSection(mCustomerDetails, null);
            validateForm(null);
        }
    }

    /**
     * Builds the upgrade request for the selected car park and key number; the reply is mapped to
     * the upgrade count after parseUpgradeResponse fills the list and rows.
     */
    private Observable<Integer> requestUpgradeCount() {
        RequestUpgrades request = new RequestUpgrades();
        request.setRequestType(1);
        request.terminal = terminalCode;
        request.booking.set(BookingField.StartDate, chauntryDateFormat.format(entryDate.getTime()));
        request.booking.set(BookingField.EndDate, chauntryDateFormat.format(exitDate.getTime()));
        request.booking.set(BookingField.ArrivalTimeHHMM, chauntryTimeFormat.format(entryDate.getTime()));
        request.booking.set(BookingField.DepartureTimeHHMM, chauntryTimeFormat.format(exitDate.getTime()));
        request.booking.set(BookingField.CarParkCode, carPark.carParkCode);
        request.booking.set(BookingField.ProductCode, carPark.productCode);
        request.booking.set(BookingField.KeyNumber, keyNumber);
        request.agent.set(AgentField.Code, "APP");
        return chauntryClient.submitUpgradesRequest(request)
                // The parse step adds the rows, so it runs on the main thread.
                .observeOn(AndroidSchedulers.mainThread())
                .map(ParkingFragment.this::parseUpgradeResponse);
    }

    /**
     * The add-on request carries no terminal, unlike the upgrade request; its codes come from the
     * upgrade when one is chosen, else from the car park.
     */
    private Observable<Integer> requestAddOnCount() {
        RequestAddOns request = new RequestAddOns();
        request.setRequestType(1);
        request.booking.set(BookingField.StartDate, chauntryDateFormat.format(entryDate.getTime()));
        request.booking.set(BookingField.EndDate, chauntryDateFormat.format(exitDate.getTime()));
        request.booking.set(BookingField.ArrivalTimeHHMM, chauntryTimeFormat.format(entryDate.getTime()));
        request.booking.set(BookingField.DepartureTimeHHMM, chauntryTimeFormat.format(exitDate.getTime()));
        request.booking.set(BookingField.CarParkCode, upgrade == null ? carPark.carParkCode : upgrade.carParkCode);
        request.booking.set(BookingField.ProductCode, upgrade == null ? carPark.productCode : upgrade.productCode);
        request.booking.set(BookingField.KeyNumber, keyNumber);
        request.agent.set(AgentField.Code, "APP");
        return chauntryClient.submitAddOns(request)
                // The parse step adds the rows, so it runs on the main thread.
                .observeOn(AndroidSchedulers.mainThread())
                .map(ParkingFragment.this::parseAddOnResponse);
    }

    /**
     * Toggles the add-on the same way onUpgradeSelected toggles the upgrade. Choosing one reveals
     * customer details; deselecting leaves the sections as they are. Upgrade rows are rebuilt
     * either way so their totals include the current add-on.
     */
    private void onAddOnSelected(View item, View view) {
        addOn = (addOn == item.getTag() ? null : (AddOnModel) item.getTag());

        for (int i = 0; i < mAddOnOptions.getChildCount(); i++) {
            View childView = mAddOnOptions.getChildAt(i);
            float alpha = (addOn == null || childView == item) ? 1f : 0.5f;
            ObjectAnimator animator = ObjectAnimator.ofFloat(childView, View.ALPHA, alpha);
            replaceAnimator(childView, animator);
            animator.start();

            TextView selectLabel = childView.findViewById(R.id.select_label);
            // The selected row's button reads Deselect, every other row's reads Select.
            selectLabel.setText(childView.getTag() == addOn ? R.string.deselect : R.string.select);
        }

        if (addOn != null) {
            showSection(mCustomerDetails, null);
            validateForm(null);
        }
        mUpgradeOptions.removeAllViews();
        populateUpgrades();
    }

    /**
     * The form is complete when terms are accepted, the postcode has exactly four characters,
     * names and registration are non-blank after trimming, and the email matches the platform's
     * email pattern; lastSection only sets the scroll anchor for sections shown.
     */
    private void validateForm(View lastSection) {
        boolean valid = mTermsConditions.isChecked() &&
                mPostcode.length() == 4 &&
                !mFirstName.getText().toString().trim().isEmpty() &&
                !mLastName.getText().toString().trim().isEmpty() &&
                !mVehicleRego.getText().toString().trim().isEmpty() &&
                Patterns.EMAIL_ADDRESS.matcher(mEmail.getText()).matches();
        if (valid) {
            // An unparseable mobile number leaves the form invalid
            valid = false;
            try {
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                // The mobile must parse and be a valid number, read with region AU so a local
                // number without a country code is accepted.
                valid = phoneNumberUtil.isValidNumber(phoneNumberUtil.parse(mMobile.getText().toString(), "AU"));
            } catch (NumberParseException ignored) {
            }
        }
        // A complete form reveals payment and, if a token exists, the booking button; an
        // incomplete one hides both, so editing a field back to invalid withdraws them.
        if (valid) {
            showSection(mPaymentDetails, lastSection);
            updatePaymentState(true, lastSection);
        } else {
            fadeOutAndHide(mMakeBooking);
            fadeOutAndHide(mPaymentDetails);
        }
    }

    /**
     * Only logs; onFirebaseLoaded is not called, so the form stays unbuilt for this view.
     */
    private static void onFirebaseError(Throwable e) throws Exception {
        Log.e("ParkingFragment", "Error retrieving details from Firebase.", e);
    }

    /**
     * Builds the whole form once both Firebase values are in. The populate methods re-add rows
     * from lists kept across view recreation and report whether any were added.
     */
    private void onFirebaseLoaded(Pair<DataSnapshot, DataSnapshot> paymentAndDetails) throws Exception {
        DataSnapshot paymentSnapshot = paymentAndDetails.first;
        DataSnapshot personalSnapshot = paymentAndDetails.second;

        setupTerminalSpinner();
        updateDateLabels();
        boolean skipAvailability = populateCarParks();
        boolean skipUpgrades = populateUpgrades();
        boolean skipAddOns = populateAddOns();
        boolean skipCustomerDetails = setupForm(personalSnapshot);
        savePersonalDetails();
        hideKeyboard();
        // Each of the two card rows starts one payment path; the config flag decides which row is
        // visible.
        mCardDetailsWrapBraintree.setOnClickListener(this::onBraintreeCardClicked);
        mCardDetailsWrapChauntry.setOnClickListener(this::loadChauntryPaymentPage);

        mMakeBooking.setOnClickListener(this::onMakeBookingClicked);
        setupPaymentWebView();

        // A missing token reads as null, so the booking button stays hidden until one is set.
        paymentToken = paymentSnapshot.getValue(String.class);
        // Passing false only reports whether a token exists; the restore step below shows the
        // button itself.
        boolean skipPaymentDetails = updatePaymentState(false, null);

        // On a first visit the lists are empty and availability is requested; refreshAvailability
        // returns at once unless terminal and both dates are already marked, as with a prompt.
        if (!skipAvailability) {
            refreshAvailability(true);
        } else {
            // Otherwise the earlier sections are shown again without fades, and the saved scroll
            // is applied after they are laid out.
            restoreActiveSection(skipUpgrades, skipAddOns, skipCustomerDetails, skipPaymentDetails);
            mScrollView.post(this::restoreScrollPosition);
        }
    }

    /**
     * Loading the card-store page hands control to the WebView client: the page is shown once
     * loaded, and its localhost redirect delivers the token.
     */
    private void loadChauntryPaymentPage(View view) {
        mPaymentPage.loadUrl(parkingWebPage("PaymentCardStore"));
    }

    /**
     * A page of the parking operator's site, whose base URL is the setting "parking.web.url".
     */
    private static String parkingWebPage(String page) {
        // loadUrl and the prefix checks in the WebView client both build their URLs here, so they
        // agree on the base.
        return System.getProperty("parking.web.url", "https://parking.example/") + page;
    }

    /**
     * Re-adds a row per kept car park, dimming all but the selected one and hiding its select
     * button; an empty list returns false, which makes onFirebaseLoaded request availability.
     */
    private boolean populateCarParks() {
        if (carParkModels.isEmpty()) {
            return false;
        }
        for (CarParkModel carPark : carParkModels) {
            View carItem = addCarParkView(carPark);
            carItem.setAlpha(this.carPark == null || this.carPark == carPark ? 1 : 0.5f);
            if (CarparkIcons.getCarparkMapIcon(carPark.carParkCode) == 0) {
                carItem.findViewById(R.id.learn_more).setVisibility(View.GONE);
            }
            if (this.carPark == carPark) {
                carItem.findViewById(R.id.select).setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Re-adds upgrade rows, giving the selected one its Deselect label; it also runs after add-on
     * changes to refresh totals, so callers empty the container first.
     */
    private boolean populateUpgrades() {
        if (upgradeModels.isEmpty()) {
            return false;
        }
        for (UpgradeModel upgrade : upgradeModels) {
            View upgradeItem = addUpgradeView(upgrade);
            upgradeItem.setAlpha(this.upgrade == null || this.upgrade == upgrade ? 1 : 0.5f);
            if (this.upgrade == upgrade) {
                ((TextView) upgradeItem.findViewById(R.id.select_label))
                        .setText(R.string.deselect);
            }
        }
        return true;
    }

    /**
     * Re-adds add-on rows the same way, with the selected add-on dimming the others and reading
     * Deselect.
     */
    private boolean populateAddOns() {
        if (addOnModels.isEmpty()) {
            return false;
        }
        for (AddOnModel addOn : addOnModels) {
            View addOnItem = addAddOnView(addOn);
            addOnItem.setAlpha(this.addOn == null || this.addOn == addOn ? 1 : 0.5f);
            if (this.addOn == addOn) {
                ((TextView) addOnItem.findViewById(R.id.select_label))
                        .setText(R.string.deselect);
            }
        }
        return true;
    }

    /**
     * Makes the wrap rows focus their fields, fills the fields from saved details, then attaches
     * the watchers; filling first means loading saved values does not trigger validateForm.
     * Returns whether saved details were present.
     */
    private boolean setupForm(DataSnapshot personalSnapshot) {
        mFirstNameWrap.setOnClickListener(this::focusFirstName);
        mLastNameWrap.setOnClickListener(this::focusLastName);
        mVehicleRegoWrap.setOnClickListener(this::focusVehicleRego);
        mEmailWrap.setOnClickListener(this::focusEmail);
        mMobileWrap.setOnClickListener(this::focusMobile);
        mPostcodeWrap.setOnClickListener(this::focusPostcode);

        if (personalSnapshot != null) {
            mFirstName.setText(personalSnapshot.child("first_name").getValue(String.class));
            mLastName.setText(personalSnapshot.child("last_name").getValue(String.class));
            mVehicleRego.setText(personalSnapshot.child("vehicle_registration").getValue(String.class));
            mEmail.setText(personalSnapshot.child("email_address").getValue(String.class));
            mMobile.setText(personalSnapshot.child("mobile_number").getValue(String.class));
            mPostcode.setText(personalSnapshot.child("postcode").getValue(String.class));
            // The stored card digits are taken only when present, keeping any snippet already set.
            if (personalSnapshot.child("cc_snippet").exists()) {
                cardSnippet = personalSnapshot.child("cc_snippet").getValue(String.class);
            }
        }
        mFirstName.addTextChangedListener(new EmptyTextWatcher() {
            public void afterTextChanged(Editable s) {
                ParkingFragment.this.validateForm(mFirstNameWrap);
            }
        });
        mLastName.addTextChangedListener(new EmptyTextWatcher() {
            public void afterTextChanged(Editable s) {
                ParkingFragment.this.validateForm(mLastNameWrap);
            }
        });
        mVehicleRego.addTextChangedListener(new EmptyTextWatcher() {
            public void afterTextChanged(Editable s) {
                ParkingFragment.this.validateForm(mVehicleRegoWrap);
            }
        });
        mEmail.addTextChangedListener(new EmptyTextWatcher() {
            public void afterTextChanged(Editable s) {
                ParkingFragment.this.validateForm(mEmailWrap);
            }
        });
        // The formatter rewrites the number as the user types; the flag makes the nested callback
        // from its own edit return early, so validation runs once per user change.
        mMobile.addTextChangedListener(new PhoneNumberFormattingWatcher("AU") {
            private boolean selfChange;

            @Override
            public synchronized void afterTextChanged(Editable s) {
                // The formatter edits the text itself, which would re-enter this callback
                if (selfChange) {
                    return;
                }
                selfChange = true;
                super.afterTextChanged(s);
                selfChange = false;
                ParkingFragment.this.validateForm(mMobileWrap);
            }
        });
        mPostcode.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                ParkingFragment.this.validateForm(mPostcodeWrap);
            }
        });

        // Both links are HTML anchors built from string resources and rendered with HtmlCompat;
        // LinkMovementMethod makes them tappable inside the checkbox labels.
        String privacyPolicyLink = String.format(CalendarUtil.getLocale(), "<a href='%s'>%s</a>",
                getString(R.string.book_parking_privacy_policy_url),
                getString(R.string.book_parking_privacy_policy));

        String termsAndConditionsLink = String.format(CalendarUtil.getLocale(), "<a href='%s'>%s</a>",
                getString(R.string.book_parking_terms_conditions_url),
                getString(R.string.book_parking_terms_conditions));

        String newsletterCheckboxLabel = getString(R.string.book_parking_checkbox_newsletter, privacyPolicyLink);
        mNewsletter.setText(HtmlCompat.fromHtml(newsletterCheckboxLabel, 0));
        mNewsletter.setMovementMethod(LinkMovementMethod.getInstance());

        // The terms label takes two format arguments, the terms link and then the privacy link.
        String termsCheckboxLabel = String.format(getString(R.string.book_parking_checkbox_terms_conditions),
                termsAndConditionsLink, privacyPolicyLink);
        SpannableString termsHtml = new SpannableString(HtmlCompat.fromHtml(termsCheckboxLabel, 0));

        // The privacy notice is not a link; a ClickableSpan over its rendered text calls the host
        // instead. The notice resource must appear verbatim in the rendered label for the span to
        // be placed.
        String privacyNotice = getString(R.string.book_parking_privacy_notice);
        int privacyNoticeStart = termsHtml.toString().indexOf(privacyNotice);
        int privacyNoticeEnd = privacyNoticeStart + privacyNotice.length();
        termsHtml.setSpan(new ClickableSpan() {
                              @Override
                              public void onClick(View widget) {
                                  listener.onPrivacyNoticeClicked();
                              }
                          }, privacyNoticeStart, privacyNoticeEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTermsConditions.setText(termsHtml);
        mTermsConditions.setMovementMethod(LinkMovementMethod.getInstance());

        // Toggling terms re-runs validation with the checkbox as scroll anchor.
        mTermsConditions.setOnCheckedChangeListener(this::onTermsCheckedChanged);

        return personalSnapshot != null;
    }

    /**
     * Drives the card-store page: a load start hides the form, a finished card-store or update
     * page is shown, and the localhost redirect is caught to read the token.
     */
    private void setupPaymentWebView() {
        mPaymentPage.setWebViewClient(new WebViewClient() {
            private void showPaymentPage(DialogInterface alert, int button) {
                mPaymentPage.setVisibility(View.VISIBLE);
                popScreen();
            }

            private void hideScrollAndPage() {
                mScrollView.setVisibility(View.GONE);
                mPaymentPage.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("ParkingFragment", "Page finished loading: " + url);
                // Only these two pages are shown; any other page finishes loading with both the
                // form and the page hidden.
                if (url.startsWith(parkingWebPage("PaymentCardStore"))
                        || url.startsWith(parkingWebPage("please-update-app"))) {
                    mScrollView.setVisibility(View.GONE);
                    mPaymentPage.setVisibility(View.VISIBLE);
                    popScreen();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("ParkingFragment", "Page started loading: " + url);
                // Every load start goes through runWithDefaultNavigation with hideScrollAndPage;
                // the finished-page and redirect handlers call popScreen.
                runWithDefaultNavigation(this::hideScrollAndPage);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the part before the query is logged, so the token in the query string never
                // reaches the log.
                Log.d("ParkingFragment", "WebView about to load URL: " + url.split("\\?")[0]);
                // The card-store flow ends by redirecting to localhost; that URL is handled here
                // and never loaded.
                if (url.startsWith("http://localhost")) {
                    Matcher matcher = ParkingFragment.paymentTokenPattern.matcher(url);
                    if (matcher.matches()) {
                        paymentToken = matcher.group(1);
                        // The token and card digits are stored in Firebase, so onFirebaseLoaded
                        // and setupForm can restore them on a later visit.
                        cardSnippet = extractLast4Digits(url);
                        String uid = AuthPrefs.getUserId();
                        FirebaseHelper.getReference("users/%s/payment_token", uid).setValue(paymentToken);
                        if (cardSnippet != null) {
                            FirebaseHelper.getReference("users/%s/personal_details", uid)
                                    .child("cc_snippet").setValue(cardSnippet);
                        }
                        mScrollView.setVisibility(View.VISIBLE);
                        mPaymentPage.setVisibility(View.GONE);
                        popScreen();
                        // With the token set, the booking button fades in if the form is already
                        // complete enough to show it.
                        updatePaymentState(true, null);
                    } else {
                        // Without a token the user sees an error and the card-store page is loaded
                        // again; the OK button shows the page once more.
                        Dialog dialog = new AlertDialog.Builder(getContext())
                                .setTitle("Error")
                                .setMessage(R.string.book_parking_payment_details_error)
                                .setPositiveButton("OK", (alert, button) -> showPaymentPage(alert, button))
                                .create();
                        popScreen();
                        dialog.show();
                        mPaymentPage.loadUrl(parkingWebPage("PaymentCardStore"));
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Reads the card digits from a URL ending in last4=NNNN: for a URL ending "&last4=1234" the
     * last ten characters are "last4=1234", so "1234" is returned. Any other ending gives null,
     * and a URL under ten characters throws inside the try and also gives null.
     */
    private String extractLast4Digits(String url) {
        try {
            String query = url.substring(url.length() - 10);
            if (query.startsWith("last4=")) {
                return url.substring(url.length() - 4);
            }
            return null;
        } catch (Exception ex) {
            Log.e("ParkingFragment", "Could not get last 4 digits from payment_token url: " + ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Re-shows sections directly, without fades: the car park list always, later sections only
     * with a chosen car park, payment only with saved details and accepted terms, and the booking
     * button only with a token.
     */
    private void restoreActiveSection(boolean hasUpgrades, boolean hasAddOns, boolean hasCustomerDetails, boolean hasPaymentDetails) {
        Function<View, Void> showView = ParkingFragment::showView;
        try {
            showView.apply(mParkingOptionsWrap);
            if (carPark != null) {
                if (hasUpgrades) {
                    showView.apply(mUpgradeOptionsWrap);
                }
                if (hasAddOns) {
                    showView.apply(mAddOnOptionsWrap);
                }
                showView.apply(mCustomerDetails);
                if (hasCustomerDetails) {
                    if (mTermsConditions.isChecked()) {
                        showView.apply(mPaymentDetails);
                        if (hasPaymentDetails) {
                            showView.apply(mMakeBooking);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("ParkingFragment", "Unexpected error restoring active section.", ex);
        }
    }

    /**
     * Returns Void only to fit the Function type used in restoreActiveSection.
     */
    private static Void showView(View view) throws Exception {
        view.setAlpha(1);
        view.setVisibility(View.VISIBLE);
        return null;
    }

    /**
     * Saves the details, then reads the config flag again at tap time, which picks the booking
     * path.
     */
    private void onMakeBookingClicked(View view) {
        savePersonalDetails();
        hideKeyboard();
        loadBraintreeConfig();
    }

    private void onTermsCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        validateForm(mTermsConditions);
    }

    /**
     * Starts the host's payment flow with the total in cents, for example an upgrade at 9550 plus
     * an add-on at 2000 gives 11550. The row stays unclickable until setPaymentSelection or
     * enableCardDetails runs.
     */
    private void onBraintreeCardClicked(View view) {
        MainActivity activity = (MainActivity) getBaseActivity();
        int addOnCost = addOn ==  null ? 0 : parsePriceToCents(addOn.price);
        int total = parsePriceToCents(upgrade ==  null ? carPark.price : upgrade.price) + addOnCost;
        activity.startPayment(total);
        mCardDetailsWrapBraintree.setClickable(false);
    }

    private void loadBraintreeConfig() {
        checkBraintreeEnabled(this::onChauntryBookingRequested, this::onBraintreeBookingRequested);
    }

    /**
     * Reads the flag once: true calls onBraintreeBooking, false calls onChauntryBooking, and a
     * missing node calls neither. The two consumers swap places when passed on to
     * dispatchBraintreeFlag, which takes the Braintree one first.
     */
    private void checkBraintreeEnabled(Consumer<Void> onChauntryBooking, Consumer<Void> onBraintreeBooking) {
        DatabaseReference reference = FirebaseHelper.getReference("config/use_braintree_android");
        DatabaseRx.singleValue(reference)
                .subscribe(dataSnapshot -> dispatchBraintreeFlag(onBraintreeBooking, onChauntryBooking, dataSnapshot));
    }

    private void onBraintreeBookingRequested(Void unused) throws Exception {
        makeBraintreeBooking();
    }

    private void onChauntryBookingRequested(Void unused) throws Exception {
        makeChauntryBooking();
    }

    private void showBraintreeMethod(Void unused) throws Exception {
        setPaymentMethodVisible(true);
    }

    /**
     * Shows the stored card digits in the web card row, or a placeholder when none are known, and
     * hides the prompt.
     */
    private void showCardDetails(Void unused) throws Exception {
        mCardDetails.setText(cardSnippet == null ? "XXXX" : cardSnippet);
        mCardPrompt.setVisibility(View.GONE);
    }

    /**
     * Refreshes the payment row for the current flag and reports whether a token exists; with show
     * set, the booking button also fades in when it does.
     */
    @SuppressLint("SetTextI18n")
    private boolean updatePaymentState(boolean show, View lastSection) {
        checkBraintreeEnabled(this::showCardDetails, this::showBraintreeMethod);
        if (paymentToken != null) {
            if (show) {
                showSection(mMakeBooking, lastSection);
            }
            return true;
        }
        return false;
    }

    /**
     * Charges the selected method through the host for the total in cents, sending the nonce and
     * its kind, then books on success. unblockRefund re-enables the button and pops navigation on
     * any failure.
     */
    private void makeBraintreeBooking() {
        Log.d("ParkingFragment", "makeBraintreeBooking begin");
        mMakeBooking.setClickable(false);
        runWithDefaultNavigation(null);

        MainActivity activity = (MainActivity) getBaseActivity();

        int addOnAsInt = addOn == null ? 0 : parsePriceToCents(addOn.price);
        int upgradeOrCarParkAsInt = parsePriceToCents(upgrade == null ? carPark.price : upgrade.price);
        int total = addOnAsInt + upgradeOrCarParkAsInt;
        Callable<Void> unblockRefund = ParkingFragment.this::resetBraintreeBooking;

        // Nonce kinds map to the type strings the transaction call takes, and any other kind goes
        // as "unknown"; only card nonces supply a card type and debit value.
        String paymentType = "unknown";
        String cardType = null;
        String debit = null;
        if (paymentMethod instanceof CardNonce) {
            CardNonce cardPaymentMethod = (CardNonce) paymentMethod;
            paymentType = "credit_card";
            cardType = cardPaymentMethod.getCardType();
            debit = cardPaymentMethod.getBinData().getDebit();
        } else if (paymentMethod instanceof PayPalAccountNonce) {
            paymentType = "paypal_account";
        } else if (paymentMethod instanceof GooglePayCardNonce) {
            paymentType = "android_pay_card";
        }
        // Both handlers receive unblockRefund, so any failure later in the chain can undo the
        // button lock.
        activity.createTransaction(total, paymentToken, paymentType, cardType, debit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(transactionResponse ->
                                ParkingFragment.this.onPaymentCompleted(unblockRefund, transactionResponse),
                        throwable ->
                                ParkingFragment.this.onPaymentError(unblockRefund, throwable));
    }

    /**
     * The charge failed, so the payment choice is cleared and must be made again; a user-friendly
     * message from the payment service is shown as it came, otherwise a generic one.
     */
    private void onPaymentError(Callable<Void> unblockRefund, Throwable throwable) throws Exception {
        Log.e("ParkingFragment", "activity.makePayment error: " + throwable.getMessage());
        resetPayment();
        String errorMessage = extractBraintreeError(throwable.getMessage());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (errorMessage != null) {
            builder
                    .setTitle("Error")
                    .setMessage(errorMessage)
                    .setPositiveButton("OK", null)
                    .create();
        } else {
            builder
                    .setTitle("Error")
                    .setMessage(R.string.book_parking_booking_error)
                    .setPositiveButton("OK", null)
                    .create();

        }
        // The button is re-enabled and navigation popped before the dialog shows.
        unblockRefund.call();
        builder.show();
    }

    /**
     * Returns the message with the leading "409 error : UserFriendlyBraintreeError=" removed, or
     * null without that prefix: "409 error : UserFriendlyBraintreeError=Card declined" gives "Card
     * declined".
     */
    private String extractBraintreeError(String message) {
        String pattern = "^409 error : UserFriendlyBraintreeError=";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(message);
        if (m.find()) {
            return m.replaceAll("");

        }
        return null;
    }

    /**
     * Voids a charge whose booking failed, clearing the payment choice first. retry(3)
     * resubscribes up to three times, so the void is tried at most four times before onVoidError.
     */
    private void voidTransaction(final String transactionId, String bookingRef) {
        resetPayment();
        MainActivity activity = (MainActivity) getBaseActivity();
        activity.voidTransaction(transactionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(3L)
                .subscribe(response -> ParkingFragment.logVoidSuccess(transactionId, response),
                        e -> ParkingFragment.this.onVoidError(bookingRef, e));
    }

    private static void logVoidSuccess(String transactionId, VoidTransactionResponse voidTransactionResponse) throws Exception {
        Log.i("ParkingFragment", "Transaction: " + transactionId + " successfully voided");
    }

    /**
     * Tells the user the void failed, with the support phone link and the booking reference when
     * one is known.
     */
    private void onVoidError(String voidBookingRef, Throwable throwable) throws Exception {
        int messageId = (voidBookingRef != null ?
                R.string.parking_booking_void_transaction_failed_with_bookingref :
                R.string.parking_booking_void_transaction_failed_without_bookingref);
        String message = formatPhoneMessage(messageId, voidBookingRef);
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create();
        dialog.show();
    }

    /**
     * Clears the nonce and token and hides the booking button; setPaymentSelection also makes the
     * card row clickable again.
     */
    private void resetPayment() {
        setPaymentSelection(null, null, null);
        fadeOutAndHide(mMakeBooking);
    }

    /**
     * Runs after a successful charge: builds the booking from the current selections and form,
     * sending the transaction ID as payment token and the transaction's booking string as the
     * external result. The reply handler then records the booking, or the charge is voided.
     */
    private void onPaymentCompleted(Callable<Void> unblockRefund, TransactionResponse transactionResponse) throws Exception {
        Log.d("ParkingFragment", "activity.makePayment response begin");
        mMakeBooking.setClickable(false);
        runWithDefaultNavigation(null);
        // An upgrade replaces the car park's codes in the booking.
        String carParkCode = upgrade == null ? carPark.carParkCode : upgrade.carParkCode;
        String productCode = upgrade == null ? carPark.productCode : upgrade.productCode;

        // Bookings
        BookingCommon bookings = new BookingCommon(1);
        bookings.set(BookingCommonField.CustomerCode, "YOUR_CUSTOMER_CODE");
        bookings.set(BookingCommonField.AgentCode, "APP");
        bookings.set(BookingCommonField.MobileDeviceYN, "Y");
        DTOAddOnRequest singleAddOn = new DTOAddOnRequest(1);
        if (addOn != null) {
            singleAddOn.set(DTOAddOnRequestField.Code, addOn.productCode);
            singleAddOn.set(DTOAddOnRequestField.Quantity, "1");
        }
        // The add-on list holds the single chosen add-on, or is empty when none is chosen.
        ArrayList<DTOAddOnRequest> addOns = addOn != null ? new ArrayList<>(Collections.singletonList(singleAddOn)) : new ArrayList<>();
        DTOParkingRequest parkingRequest = new DTOParkingRequest(addOns, 1);
        parkingRequest.set(DTOParkingRequestField.TerminalCode, terminalCode);
        parkingRequest.set(DTOParkingRequestField.StartDate, chauntryDateFormat.format(entryDate.getTime()));
        parkingRequest.set(DTOParkingRequestField.EndDate, chauntryDateFormat.format(exitDate.getTime()));
        parkingRequest.set(DTOParkingRequestField.ArrivalTimeHHMM, chauntryTimeFormat.format(entryDate.getTime()));
        parkingRequest.set(DTOParkingRequestField.DepartureTimeHHMM, chauntryTimeFormat.format(exitDate.getTime()));
        parkingRequest.set(DTOParkingRequestField.CarParkCode, carParkCode);
        parkingRequest.set(DTOParkingRequestField.ProductCode, productCode);
        parkingRequest.set(DTOParkingRequestField.KeyNumber, keyNumber);
        parkingRequest.set(DTOParkingRequestField.NumberOfPassengers, "1");
        parkingRequest.set(DTOParkingRequestField.CarParkAccessNumber, "");
        parkingRequest.set(DTOParkingRequestField.CarParkAccessCardType, "B");
        ArrayList<DTOParkingRequest> parkingRequests = new ArrayList<>(Collections.singletonList(parkingRequest));
        ParkingRequest parking = new ParkingRequest(parkingRequests, 1);
        Payment payment = new Payment(1);
        payment.set(BTPaymentField.PaymentToken, transactionResponse.transactionId);
        // The expected price is the amount charged: the upgrade or car park price plus the add-on.
        int expectedPrice = parsePriceToCents(upgrade == null ? carPark.price : upgrade.price) + (addOn == null ? 0 : parsePriceToCents(addOn.price));
        // Formats cents as dollars with two decimals: 11550 becomes "115.50" and 805 becomes
        // "8.05".
        payment.set(BTPaymentField.PriceExpectedToPay, String.format(CalendarUtil.getLocale(), "%d.%02d", expectedPrice / 100, expectedPrice % 100));
        payment.set(BTPaymentField.ExternalPaymentResult, transactionResponse.bookingRequestString);
        PersonalDetails personalDetails = new PersonalDetails(1);
        // Names and registration are trimmed; email, mobile and postcode go as typed, and the
        // mobile fills both phone fields.
        personalDetails.set(PersonDetailsField.FirstName, mFirstName.getText().toString().trim());
        personalDetails.set(PersonDetailsField.LastName, mLastName.getText().toString().trim());
        personalDetails.set(PersonDetailsField.Email, mEmail.getText().toString());
        personalDetails.set(PersonDetailsField.Telephone1, mMobile.getText().toString());
        personalDetails.set(PersonDetailsField.Telephone2, mMobile.getText().toString());
        personalDetails.set(PersonDetailsField.ZipPostcode, mPostcode.getText().toString());
        // The two checkbox states go as Y or N flags.
        personalDetails.set(PersonDetailsField.SubToNewsLetter, mNewsletter.isChecked() ? "Y" : "N");
        personalDetails.set(PersonDetailsField.SubToSpecialOffers, mSpecialOffers.isChecked() ? "Y" : "N");
        Vehicle vehicle = new Vehicle(1);
        vehicle.set(BTVehicleField.Registration, mVehicleRego.getText().toString().trim());
        disposeBookingRequest();
        MakeBooking request = new MakeBooking(bookings, parking, payment, personalDetails, vehicle, 1);

        bookingSubscription = chauntryClient.submitBooking(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> ParkingFragment.this.onBraintreeBookingResponse(unblockRefund, transactionResponse, carParkCode, response),
                        throwable -> ParkingFragment.this.onBraintreeBookingError(unblockRefund, transactionResponse, throwable));
    }

    /**
     * A non-zero error code shows the service text and voids the charge, passing any booking
     * reference for the message. On success the booking is stored under the user's
     * parking_bookings, the host is told, a purchase event is logged, and dates, lists and
     * selections are cleared.
     */
    private void onBraintreeBookingResponse(Callable<Void> unblockRefund, TransactionResponse transactionResponse, String bookingCarParkCode, XmlResponse response) throws Exception {
        int errorCode = Integer.parseInt(response.getResponseString("errorcode"));
        Log.d("ParkingFragment", "mChauntryClient.makeBooking handler errorCode: " + errorCode);
        String bookingRef = response.getResponseString("bookingref");
        if (errorCode != 0) {
            Dialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle("Error")
                    .setMessage(response.getResponseString("errortext") + ".")
                    .setPositiveButton("OK", null)
                    .create();
            unblockRefund.call();
            dialog.show();
            voidTransaction(transactionResponse.transactionId, bookingRef);
            return;
        }
        String price = response.getResponseString("price");
        String barcodeFile = response.getResponseString("barcodefile");
        final java.text.DateFormat displayDateFormat = AirportFormatters.createParkingDateFormat(CalendarUtil.getTimeZone());
        DatabaseReference bookingRoot = FirebaseHelper.getReference("/users/%s/parking_bookings/%s", AuthPrefs.getUserId(), bookingRef);
        String[] carParkPrefixes = getResources().getStringArray(R.array.car_park_prefixes);
        String carParkName = upgrade != null ? upgrade.name : carPark.name;
        // Each prefix resource is a pattern matched against the whole name; the first match
        // replaces the name with its group 1, and a name with no match is stored unchanged.
        for (String prefix : carParkPrefixes) {
            Matcher matcher = Pattern.compile(prefix).matcher(carParkName);
            if (matcher.matches()) {
                carParkName = matcher.group(1);
                break;
            }
        }
        // A car park code of "S" followed by "T" and one digit, such as "ST2", yields "T2"; any
        // other code falls back to the chosen terminal code.
        Matcher terminalMatcher = Pattern.compile("S(T\\d)").matcher(bookingCarParkCode);
        String bookingTerminal = terminalMatcher.matches() ? terminalMatcher.group(1) : terminalCode;

        Context context = getContext();
        // The app's version name is stored with the booking.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        FirebaseHelper.setValue(bookingRoot, "booking_date", System.currentTimeMillis());
        FirebaseHelper.setValue(bookingRoot, "platform", "Android");
        FirebaseHelper.setValue(bookingRoot, "version", packageInfo.versionName);
        FirebaseHelper.setValue(bookingRoot, "visible", true);
        FirebaseHelper.setValue(bookingRoot, "car_park_code", bookingCarParkCode);
        FirebaseHelper.setValue(bookingRoot, "car_park_name", carParkName);
        // Entry and exit are stored as epoch seconds, the milliseconds divided by 1000.
        FirebaseHelper.setValue(bookingRoot, "entry_date", entryDate.getTimeInMillis() / 1000L);
        FirebaseHelper.setValue(bookingRoot, "exit_date", exitDate.getTimeInMillis() / 1000L);
        FirebaseHelper.setValue(bookingRoot, "terminal", bookingTerminal);
        FirebaseHelper.setValue(bookingRoot, "vehicle_registration", mVehicleRego.getText().toString());
        FirebaseHelper.setValue(bookingRoot, "price", price);
        FirebaseHelper.setValue(bookingRoot, "barcode", barcodeFile);
        FirebaseHelper.setValue(bookingRoot, "braintree_tx_id", transactionResponse.transactionId);
        if (addOn != null) {
            FirebaseHelper.setValue(bookingRoot, "add_ons", Collections.singletonList(addOn.productCode));
        }

        // The email used for the booking becomes the user email kept in AuthPrefs.
        AuthPrefs.setUserEmail(mEmail.getText().toString());
        listener.onBookingCompleted(bookingRef);
        // Analytics is optional; without an instance no purchase event is logged.
        FirebaseAnalytics analytics = App.getInstance().getAnalytics();
        if (analytics != null) {
            Bundle bundle = new Bundle();
            // The event value is the price the booking reply returned, parsed as a double.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(price));
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "AUD");
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, bookingRef);
            bundle.putString(FirebaseAnalytics.Param.LOCATION, carPark.name);
            bundle.putString(FirebaseAnalytics.Param.START_DATE, displayDateFormat.format(entryDate.getTime()));
            bundle.putString(FirebaseAnalytics.Param.END_DATE, displayDateFormat.format(exitDate.getTime()));
            analytics.logEvent("ecommerce_purchase", bundle);
        }
        // Clearing the lists as well as the selections means a recreated view will not rebuild the
        // booked options.
        mEntry.setText(null);
        entryDate = null;
        mExit.setText(null);
        exitDate = null;
        carParkModels.clear();
        upgradeModels.clear();
        addOnModels.clear();
        resetSelections();
        Log.d("ParkingFragment", "mChauntryClient.makeBooking handler complete");
    }

    /**
     * The booking call failed after the charge succeeded, so the charge is voided with no booking
     * reference.
     */
    private void onBraintreeBookingError(Callable<Void> unblockRefund, TransactionResponse transactionResponse, Throwable throwable) throws Exception {
        Log.e("ParkingFragment", "Error calling Chauntry method MakeBooking.", throwable);
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setTitle("Error")
                .setMessage(R.string.book_parking_booking_error)
                .setPositiveButton("OK", null)
                .create();
        unblockRefund.call();
        dialog.show();
        voidTransaction(transactionResponse.transactionId, null);
    }

    /**
     * Clears all selections and fades the six sections out together; each hides when its fade
     * ends, and the set's end empties the option lists and scrolls to the top.
     */
    private void resetSelections() {
        carPark = null;
        upgrade = null;
        addOn = null;
        List<View> toHide = Arrays.asList(mMakeBooking, mPaymentDetails, mCustomerDetails, mAddOnOptionsWrap, mUpgradeOptionsWrap, mParkingOptionsWrap);
        final List<Animator> animators = new ArrayList<>();
        for (final View view : toHide) {
            Animator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0);
            replaceAnimator(view, animator);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
            animators.add(animator);
        }
        AnimatorSet fadeOut = new AnimatorSet();
        // play with every other animator attached by with makes all six fades start at the same
        // moment.
        AnimatorSet.Builder builder = fadeOut.play(animators.get(0));
        for (int i = 1; i < animators.size(); ++i) {
            builder.with(animators.get(i));
        }
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAddOnOptions.removeAllViews();
                mUpgradeOptions.removeAllViews();
                mParkingOptions.removeAllViews();
                mScrollView.smoothScrollTo(0, 0);
            }
        });
        // Kept so onAvailabilityResponse can end the fade before adding new rows.
        resetFade = fadeOut;
        fadeOut.start();
    }

    /**
     * Unboxes the stored flag; true runs the Braintree consumer, false the other, and both receive
     * null as their Void argument.
     */
    private static void dispatchBraintreeFlag(Consumer<Void> onBraintreeBooking, Consumer<Void> onChauntryBooking, DataSnapshot snapshot) throws Exception {
        if (snapshot.exists()) {
            boolean useNewBraintreeFlow = snapshot.getValue(Boolean.class);
            if (useNewBraintreeFlow) {
                onBraintreeBooking.accept(null);
            } else {
                onChauntryBooking.accept(null);
            }
        }
    }

    /**
     * Books directly with the stored card-store token; no charge is made in the app, so a failure
     * only re-enables the button, with nothing to void.
     */
    private void makeChauntryBooking() {
        mMakeBooking.setClickable(false);
        runWithDefaultNavigation(null);
        Callable<Void> unblockRefund = ParkingFragment.this::resetChauntryBooking;
        String carParkCode = upgrade == null ? carPark.carParkCode : upgrade.carParkCode;
        String productCode = upgrade == null ? carPark.productCode : upgrade.productCode;
        MakeParkingBooking request = new MakeParkingBooking();
        request.setRequestType(1);
        request.booking.set(BookingField.StartDate, chauntryDateFormat.format(entryDate.getTime()));
        request.booking.set(BookingField.EndDate, chauntryDateFormat.format(exitDate.getTime()));
        request.booking.set(BookingField.ArrivalTimeHHMM, chauntryTimeFormat.format(entryDate.getTime()));
        request.booking.set(BookingField.DepartureTimeHHMM, chauntryTimeFormat.format(exitDate.getTime()));
        request.booking.set(BookingField.CarParkCode, carParkCode);
        request.booking.set(BookingField.ProductCode, productCode);
        request.booking.set(BookingField.KeyNumber, keyNumber);
        if (addOn != null) {
            // The add-on goes as the string BookingField.buildAddOnsString builds from its product
            // code.
            request.booking.set(BookingField.AddOns, BookingField.buildAddOnsString(addOn.productCode));
        }
        request.agent.set(AgentField.Code, "APP");
        request.customer.set(CustomerField.FirstName, mFirstName.getText().toString());
        request.customer.set(CustomerField.Surname, mLastName.getText().toString());
        request.customer.set(CustomerField.Email, mEmail.getText().toString());
        request.customer.set(CustomerField.MobileNumber, mMobile.getText().toString());
        request.customer.set(CustomerField.PostalZipCode, mPostcode.getText().toString());
        request.vehicle.set(VehicleField.Registration, mVehicleRego.getText().toString());
        request.payment.set(PaymentField.PaymentToken, paymentToken);
        disposeBookingRequest();
        bookingSubscription = chauntryClient.submitParkingBooking(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onChauntryBookingResponse(unblockRefund, carParkCode, response),
                        throwable -> onChauntryBookingError(unblockRefund, throwable));
    }

    /**
     * Handles success the same way as onBraintreeBookingResponse, minus the transaction ID; an
     * error code only re-enables the button and shows the service text.
     */
    private void onChauntryBookingResponse(Callable<Void> unblockRefund, String bookingCarParkCode, XmlResponse response) throws Exception {
        int errorCode = Integer.parseInt(response.getResponseString("errorcode"));
        if (errorCode != 0) {
            Dialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle("Error")
                    .setMessage(response.getResponseString("errortext") + ".")
                    .setPositiveButton("OK", null)
                    .create();
            unblockRefund.call();
            dialog.show();
            return;
        }
        String bookingRef = response.getResponseString("bookingref");
        String price = response.getResponseString("price");
        String barcodeFile = response.getResponseString("barcodefile");
        final java.text.DateFormat displayDateFormat = AirportFormatters.createParkingDateFormat(CalendarUtil.getTimeZone());
        DatabaseReference bookingRoot = FirebaseHelper.getReference("/users/%s/parking_bookings/%s", AuthPrefs.getUserId(), bookingRef);
        String[] carParkPrefixes = getResources().getStringArray(R.array.car_park_prefixes);
        String carParkName = upgrade != null ? upgrade.name : carPark.name;
        for (String prefix : carParkPrefixes) {
            Matcher matcher = Pattern.compile(prefix).matcher(carParkName);
            if (matcher.matches()) {
                carParkName = matcher.group(1);
                break;
            }
        }
        Matcher terminalMatcher = Pattern.compile("S(T\\d)").matcher(bookingCarParkCode);
        String bookingTerminal = terminalMatcher.matches() ? terminalMatcher.group(1) : terminalCode;

        Context context = getContext();
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        FirebaseHelper.setValue(bookingRoot, "booking_date", System.currentTimeMillis());
        FirebaseHelper.setValue(bookingRoot, "platform", "Android");
        FirebaseHelper.setValue(bookingRoot, "version", packageInfo.versionName);
        FirebaseHelper.setValue(bookingRoot, "visible", true);
        FirebaseHelper.setValue(bookingRoot, "car_park_code", bookingCarParkCode);
        FirebaseHelper.setValue(bookingRoot, "car_park_name", carParkName);
        FirebaseHelper.setValue(bookingRoot, "entry_date", entryDate.getTimeInMillis() / 1000);
        FirebaseHelper.setValue(bookingRoot, "exit_date", exitDate.getTimeInMillis() / 1000);
        FirebaseHelper.setValue(bookingRoot, "terminal", bookingTerminal);
        FirebaseHelper.setValue(bookingRoot, "vehicle_registration", mVehicleRego.getText().toString());
        FirebaseHelper.setValue(bookingRoot, "price", price);
        FirebaseHelper.setValue(bookingRoot, "barcode", barcodeFile);
        if (addOn != null) {
            FirebaseHelper.setValue(bookingRoot, "add_ons", Collections.singletonList(addOn.productCode));
        }

        AuthPrefs.setUserEmail(mEmail.getText().toString());
        listener.onBookingCompleted(bookingRef);
        FirebaseAnalytics analytics = App.getInstance().getAnalytics();
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(price));
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "AUD");
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, bookingRef);
            bundle.putString(FirebaseAnalytics.Param.LOCATION, carPark.name);
            bundle.putString(FirebaseAnalytics.Param.START_DATE, displayDateFormat.format(entryDate.getTime()));
            bundle.putString(FirebaseAnalytics.Param.END_DATE, displayDateFormat.format(exitDate.getTime()));
            analytics.logEvent("ecommerce_purchase", bundle);
        }
        mEntry.setText(null);
        entryDate = null;
        mExit.setText(null);
        exitDate = null;
        carParkModels.clear();
        upgradeModels.clear();
        addOnModels.clear();
        resetSelections();
    }

    private void onChauntryBookingError(Callable<Void> unblockRefund, Throwable e) throws Exception {
        Log.e("ParkingFragment", "Error calling Chauntry method MakeParkingBooking.", e);
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setTitle("Error")
                .setMessage(R.string.book_parking_booking_error)
                .setPositiveButton("OK", null)
                .create();
        unblockRefund.call();
        dialog.show();
    }

    /**
     * Both reset callables re-enable the booking button and pop the navigation pushed when booking
     * began; they return Void only to fit Callable.
     */
    private Void resetBraintreeBooking() throws Exception {
        mMakeBooking.setClickable(true);
        popScreen();
        return null;
    }

    private Void resetChauntryBooking() throws Exception {
        mMakeBooking.setClickable(true);
        popScreen();
        return null;
    }

    /**
     * Rebuilds the add-on list and rows from the reply and returns the count; numberofaddons
     * drives the loop, and this runs on the main thread because it adds views.
     */
    private Integer parseAddOnResponse(XmlResponse addOnResponse) throws Exception {
        addOnModels.clear();
        int numberOfAddOns = Integer.parseInt(addOnResponse.getResponseString("numberofaddons"));
        if (numberOfAddOns > 0) {
            NodeList addOnNodes = addOnResponse.getNodeList("addons/availaddon");
            for (int i = 0; i < numberOfAddOns; i++) {
                Node addOnNode = addOnNodes.item(i);
                AddOnModel addOn = new AddOnModel();
                addOn.addOnCode = addOnResponse.getNodeString(addOnNode, "addoncode");
                addOn.productCode = addOnResponse.getNodeString(addOnNode, "productcode");
                addOn.name = addOnResponse.getNodeString(addOnNode, "name");
                addOn.bulletPointOne = addOnResponse.getNodeString(addOnNode, "bulletpointone");
                addOn.bulletPointTwo = addOnResponse.getNodeString(addOnNode, "bulletpointtwo");
                addOn.price = addOnResponse.getNodeString(addOnNode, "priceperitem");
                addOnModels.add(addOn);
                addAddOnView(addOn);
            }
        }
        return numberOfAddOns;
    }

    /**
     * Rebuilds upgrades from the supgrade nodes, taking the count from the node list rather than a
     * count field, and also empties the add-on list.
     */
    private Integer parseUpgradeResponse(XmlResponse upgradeResponse) throws Exception {
        upgradeModels.clear();
        addOnModels.clear();
        NodeList upgradeNode = upgradeResponse.getNodeList("upgrades/supgrade");
        int numberOfUpgrades = upgradeNode.getLength();
        if (numberOfUpgrades > 0) {
            NodeList upgradeNodes = upgradeResponse.getNodeList("upgrades/supgrade");
            for (int i = 0; i < numberOfUpgrades; i++) {
                Node upgradeNode2 = upgradeNodes.item(i);
                UpgradeModel upgrade = new UpgradeModel();
                upgrade.upgradeCode = upgradeResponse.getNodeString(upgradeNode2, "upgradecode");
                upgrade.carParkCode = upgradeResponse.getNodeString(upgradeNode2, "carparkcode");
                upgrade.productCode = upgradeResponse.getNodeString(upgradeNode2, "productcode");
                upgrade.name = upgradeResponse.getNodeString(upgradeNode2, "name");
                upgrade.price = upgradeResponse.getNodeString(upgradeNode2, "price");
                String bulletPointOne = upgradeResponse.getNodeString(upgradeNode2, "bulletone");
                String bulletPointTwo = upgradeResponse.getNodeString(upgradeNode2, "bullettwo");
                String bulletPointThree = upgradeResponse.getNodeString(upgradeNode2, "bulletthree");
                // Bullet text shifts up past blanks: with one blank, two "A" and three "B", the
                // row gets "A" and "B"; with one "X", two blank and three "C", it gets "X" and
                // "C".
                upgrade.bulletPointOne = isBlankTest.apply(bulletPointOne) ? bulletPointTwo : bulletPointOne;
                upgrade.bulletPointTwo = isBlankTest.apply(bulletPointOne) || isBlankTest.apply(bulletPointTwo) ? bulletPointThree : bulletPointTwo;
                upgradeModels.add(upgrade);
                addUpgradeView(upgrade);
            }
        }
        return numberOfUpgrades;
    }

    /**
     * Only null and empty text count as blank; whitespace does not.
     */
    private static Boolean isBlank(String text) throws Exception {
        return text == null || text.isEmpty();
    }

    /**
     * Hides and empties the upgrade and add-on sections at once, without fades.
     */
    private void clearOptionViews() {
        mAddOnOptionsWrap.setVisibility(View.GONE);
        mAddOnOptions.removeAllViews();
        mUpgradeOptionsWrap.setVisibility(View.GONE);
        mUpgradeOptions.removeAllViews();
    }

    /**
     * Picks the two-argument format when a booking reference is known, else the one-argument
     * format.
     */
    private String formatPhoneMessage(int resId, String arg) {
        String phoneNumber = "<a href='tel:+61-8-5550-0100'>+61-8-5550-0100</a>";
        Spanned styledPhoneNumber = HtmlCompat.fromHtml(phoneNumber, 0);
        return (arg != null) ?
                getString(resId, styledPhoneNumber, arg) :
                getString(resId, styledPhoneNumber);
    }

    /**
     * Reads the last number in the text as dollars and optional cents: "$12.5" gives 1250, "80"
     * gives 8000, and text with no digits gives 0.
     */
    private int parsePriceToCents(String price) {
        Pattern pricePattern = Pattern.compile(".*?(\\d+)(\\.(\\d+))?");
        Matcher priceMatcher = pricePattern.matcher(price);
        if (priceMatcher.matches()) {
            int dollars = Integer.parseInt(priceMatcher.group(1));
            String cents = priceMatcher.group(3) == null ? "0" : priceMatcher.group(3);
            // A one-digit fraction is padded, so ".5" means 50 cents, not 5.
            if (cents.length() == 1) {
                cents += "0";
            }
            return 100 * dollars + Integer.parseInt(cents);
        } else {
            return 0;
        }
    }

    /**
     * Formats cents as dollars with two decimals: 1550 becomes "$15.50".
     */
    private String formatPrice(int price) {
        return String.format(CalendarUtil.getLocale(), "$%d.%02d", price / 100, price % 100);
    }

    /**
     * Fades the view in, then scrolls so the view, or the higher of it and the anchor, sits at the
     * top; positions are read relative to the form wrapper once the fade ends, when layout
     * includes the view.
     */
    private void showSection(View view, View after) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1);
        replaceAnimator(view, animator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                int[] formWrapLocation = new int[2];
                mFormWrap.getLocationInWindow(formWrapLocation);

                int[] targetViewLocation = new int[2];
                view.getLocationInWindow(targetViewLocation);

                if (after == null) {
                    mScrollView.smoothScrollTo(targetViewLocation[0] - formWrapLocation[0], targetViewLocation[1] - formWrapLocation[1]);
                } else {
                    int[] afterViewLocation = new int[2];
                    after.getLocationInWindow(afterViewLocation);

                    mScrollView.smoothScrollTo(
                            Math.min(targetViewLocation[0], afterViewLocation[0]) - formWrapLocation[0],
                            Math.min(targetViewLocation[1], afterViewLocation[1]) - formWrapLocation[1]
                    );
                }
            }
        });
        // Visibility is set after replaceAnimator because cancelling a fade-out runs its end
        // listener, which sets GONE; setting VISIBLE earlier would be undone.
        view.setVisibility(View.VISIBLE);
        animator.start();
    }

    /**
     * Cancels any animator still tracked for the view before tracking the new one; finished
     * animators stay in the map, and cancelling those has no effect.
     */
    private void replaceAnimator(View view, Animator animator) {
        if (runningAnimators.containsKey(view)) {
            runningAnimators.get(view).cancel();
        }
        runningAnimators.put(view, animator);
    }

    /**
     * Fades to transparent, then removes the view from layout.
     */
    private void fadeOutAndHide(final View view) {
        Animator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0);
        replaceAnimator(view, animator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Host callbacks: the privacy notice was tapped, learn more was requested for a car park, and
     * a booking completed with its reference.
     */
    public interface Listener {
        void onPrivacyNoticeClicked();

        void onLearnMoreRequested(CarParkModel carParkModel);

        void onBookingCompleted(String bookingRef);
    }

    /**
     * Views of one car-park row, bound per row by ButterKnife in addCarParkView.
     */
    static final class CarParkHolder {
        @BindView(au.com.perthairport.perthairport.R.id.name) TextView mName;
        @BindView(R.id.bullet_point_1) TextView mBulletPoint1;
        @BindView(R.id.bullet_point_2) TextView mBulletPoint2;
        @BindView(R.id.icon) ImageView mIcon;
        @BindView(R.id.price) TextView mPrice;
        @BindView(R.id.original_price) TextView mOriginalPrice;
        @BindView(R.id.savings) TextView mSavings;
        @BindView(R.id.select) View mSelect;
        @BindView(R.id.learn_more) View mLearnMore;
    }

    /**
     * Views of one upgrade row, bound in addUpgradeView; total shows the upgrade plus any add-on.
     */
    static final class UpgradeHolder {
        @BindView(au.com.perthairport.perthairport.R.id.name) TextView mName;
        @BindView(R.id.bullet_point_1) TextView mBulletPoint1;
        @BindView(R.id.bullet_point_2) TextView mBulletPoint2;
        @BindView(R.id.icon) ImageView mIcon;
        @BindView(R.id.price) TextView mPrice;
        @BindView(R.id.total) TextView mTotal;
        @BindView(R.id.select) View mSelect;
    }

    /**
     * Views of one add-on row, bound in addAddOnView; total shows the add-on plus the upgrade or
     * car park.
     */
    static final class AddOnHolder {
        @BindView(au.com.perthairport.perthairport.R.id.name) TextView mName;
        @BindView(R.id.bullet_point_1) TextView mBulletPoint1;
        @BindView(R.id.bullet_point_2) TextView mBulletPoint2;
        @BindView(R.id.icon) ImageView mIcon;
        @BindView(R.id.price) TextView mPrice;
        @BindView(R.id.total) TextView mTotal;
        @BindView(R.id.select) View mSelect;
    }

    /**
     * Fills the two unused callbacks with no-ops, leaving only afterTextChanged to subclasses.
     */
    private static abstract class EmptyTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    }
}
