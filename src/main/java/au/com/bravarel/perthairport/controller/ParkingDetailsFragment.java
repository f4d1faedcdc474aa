/*
 * Shows one parking booking, read once from the Firebase Realtime Database under the signed-in
 * user's bookings, and fills text fields, a first-view badge and a code image decoded from Base64
 * text. onCreateView binds the views and starts the read on an IO thread, and bindBookingSnapshot
 * receives the snapshot on the main thread; onDestroyView disposes that read. Tapping the show
 * button grows or shrinks a placeholder through toggleQrCode and updateQrCodeHeight, which share
 * the qrCodeAnimator field so one height animation runs at a time. Tapping the code image runs
 * showBarcode, which flies an enlarged copy from the image's spot to the top centre while fading
 * the scroll view. A tap on the blocker reverses that in hideBarcode, which reuses the same update
 * listener.
 */
package au.com.bravarel.perthairport.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.airport.DatabaseRx;
import app.airport.ThemeStyle;
import app.airport.FirebaseHelper;

import app.util.CalendarUtil;
import app.util.DateFormatUtil;

import com.google.firebase.database.DataSnapshot;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import display.BitmapUtil;
import display.DisplayUtil;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import preferences.AuthPrefs;
import support.PreferenceHelper;

@SuppressLint("NonConstantResourceId")
public class ParkingDetailsFragment extends BaseFragment {

  private final static String TAG = "ParkingDetailsFragment";

  /**
   * Both formatters use the zone from CalendarUtil rather than the device default, so entry and
   * exit read the same on any device; bindBookingSnapshot uses them on the main thread.
   */
  public final static SimpleDateFormat timeFormat = DateFormatUtil.createSimpleDateFormatter("HH:mm",
      CalendarUtil.getTimeZone());
  public final static SimpleDateFormat dateFormat = DateFormatUtil.createSimpleDateFormatter("EEE, dd MMM yyyy",
      CalendarUtil.getTimeZone());

  @BindView(R.id.layout)
  View mLayout;
  @BindView(R.id.blocker)
  View mBlocker;
  @BindView(R.id.barcode_wrap)
  View mBarcodeWrap;
  @BindView(R.id.barcode)
  ImageView mBarcode;
  @BindView(R.id.barcode_prologue)
  View mBarcodePrologue;
  @BindView(R.id.barcode_epilogue)
  View mBarcodeEpilogue;
  @BindView(R.id.scroll_view)
  View mScrollView;
  @BindView(R.id.booking_reference)
  TextView mBookingReference;
  @BindView(R.id.car_park)
  TextView mCarPark;
  @BindView(R.id.terminal)
  TextView mTerminal;
  @BindView(R.id.entry_time)
  TextView mEntryTime;
  @BindView(R.id.entry_date)
  TextView mEntryDate;
  @BindView(R.id.exit_time)
  TextView mExitTime;
  @BindView(R.id.exit_date)
  TextView mExitDate;
  @BindView(R.id.new_label)
  View mNewLabel;
  @BindView(R.id.licence_plate)
  TextView mLicencePlate;
  @BindView(R.id.qr_code_wrap)
  View mQrCodeWrap;
  @BindView(R.id.qr_code)
  ImageView mQrCode;
  @BindView(R.id.qr_code_prompt)
  View mQrCodePrompt;
  @BindView(R.id.qr_code_placeholder)
  View mQrCodePlaceholder;
  @BindView(R.id.show_qr_code)
  View mShowQrCode;
  @BindView(R.id.show_qr_code_label)
  TextView mShowQrCodeLabel;
  @BindView(R.id.show_qr_code_arrow)
  ImageView mShowQrCodeArrow;
  @BindView(R.id.manage_booking)
  View mManageBooking;

  /**
   * The state the QR section is heading to; it is flipped before each animation starts and is
   * false at creation, so the first tap expands.
   */
  private boolean qrCodeExpanded;
  /**
   * Kept so a new toggle can cancel the running height animation; it is null until the first
   * toggle.
   */
  private ValueAnimator qrCodeAnimator;
  /**
   * Holds the booking read so onDestroyView can dispose it.
   */
  private Disposable bookingSubscription;

  /**
   * Gives mBarcodeWrap the tapped view's size, then moves it over 300 ms from that view's spot to
   * horizontally centred, 40dp from the top; for example, on a 1080px-wide screen with a 400px
   * source, endX is 540 - 200 = 340.
   */
  private void showBarcode(Bitmap bitmap, View source) {
    mBlocker.setVisibility(View.VISIBLE);
    mBarcodeWrap.setVisibility(View.VISIBLE);

    int[] sourcePosition = new int[2];
    source.getLocationInWindow(sourcePosition);
    int[] layoutPosition = new int[2];
    mLayout.getLocationInWindow(layoutPosition);

    // Subtracting mLayout's window position turns the source's window coordinates into offsets
    // inside mLayout.
    float startX = sourcePosition[0] - layoutPosition[0];
    float startY = sourcePosition[1] - layoutPosition[1];

    DisplayMetrics displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    // Centring uses the source width, which the wrap takes on a few lines below.
    float endX = displayMetrics.widthPixels / 2.0f - source.getWidth() / 2.0f;
    float endY = DisplayUtil.dpToPx(40.0f, getContext());

    ViewGroup.LayoutParams layoutParams = mBarcodeWrap.getLayoutParams();
    layoutParams.width = source.getWidth();
    layoutParams.height = source.getHeight();
    mBarcodeWrap.requestLayout();

    // The wrap's new size only takes effect at the next layout, so the bitmap is scaled once the
    // barcode view has a non-zero size, and the listener then removes itself; returning true lets
    // every frame draw.
    mBarcode.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        if (mBarcode.getWidth() > 0 && mBarcode.getHeight() > 0) {
          mBarcode.setImageBitmap(BitmapUtil.scaleBitmap(bitmap, mBarcode.getWidth(), mBarcode.getHeight(), false));
          mBarcode.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        return true;
      }
    });

    // The value runs from 0 to 1, and hideBarcode reuses the same update listener, so the reverse
    // follows the identical path.
    ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
    ValueAnimator.AnimatorUpdateListener updateListener =
        animation -> updateBarcodeTransition(startX, endX, startY, endY, animation);

    // The prologue and epilogue appear only after the fly-in finishes, and they are placed after
    // the next layout pass, once getY and getHeight are settled.
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        mBarcodePrologue.setVisibility(View.VISIBLE);
        mBarcodeEpilogue.setVisibility(View.VISIBLE);

        mBarcodeWrap.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // Stack the prologue below the barcode and the epilogue below the prologue.
            BiFunction<View, Integer, Float> computePosition =
                (view, offset) -> view.getY() + view.getHeight() + DisplayUtil.dpToPx(offset, getContext());
            try {
              // The gaps are 20dp and 10dp, and the epilogue uses the prologue Y set just before.
              mBarcodePrologue.setY(computePosition.apply(mBarcodeWrap, 20));
              mBarcodeEpilogue.setY(computePosition.apply(mBarcodePrologue, 10));
            } catch (Exception e) {
              Log.e(TAG, "Required since BiFunction's apply method throws a checked exception.", e);
            }
            mBarcodeWrap.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          }
        });
      }
    });

    animator.addUpdateListener(updateListener);
    animator.setDuration(300).start();

    // The blocker's listener closes the overlay; hideBarcode clears it on the first tap, so the
    // reverse cannot start twice.
    mBlocker.setOnClickListener(view -> hideBarcode(animator, updateListener, view));
  }

  /**
   * This is linear interpolation: with startX 100, endX 340 and value 0.5, X is 220 and the scroll
   * view's alpha is 0.5, so the list is fully hidden at the end.
   */
  private void updateBarcodeTransition(float startX, float endX, float startY, float endY, ValueAnimator animation) {
    float interpolationValue = (float) animation.getAnimatedValue();
    mBarcodeWrap.setX(startX + (endX - startX) * interpolationValue);
    mBarcodeWrap.setY(startY + (endY - startY) * interpolationValue);
    mScrollView.setAlpha(1.0f - interpolationValue);
  }

  private void hideBarcode(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener updateListener, View view) {
    mBlocker.setOnClickListener(null);
    // The cancel comes before the hides because cancelling a running forward animator fires its
    // end callback, which would show the prologue and epilogue again.
    animator.cancel();
    mBarcodePrologue.setVisibility(View.GONE);
    mBarcodeEpilogue.setVisibility(View.GONE);

    // The scroll view's alpha gives the current progress, so a tap mid-flight reverses from there;
    // alpha 0.4 means progress 0.6, which runs back to 0 over 180 ms.
    float alpha = 1.0f - mScrollView.getAlpha();
    ValueAnimator reverseAnimator = ValueAnimator.ofFloat(alpha, 0.0f);
    reverseAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // The overlay views are hidden only when the reverse ends, so the wrap stays visible while
        // it moves back.
        mBlocker.setVisibility(View.GONE);
        mBarcodeWrap.setVisibility(View.GONE);
      }
    });
    reverseAnimator.addUpdateListener(updateListener);
    reverseAnimator.setDuration((long) (300 * alpha)).start();
  }

  /**
   * This is the error consumer for the booking read, and it only logs, so a failed read leaves the
   * fields as the layout set them; the throws clause matches RxJava's Consumer signature.
   */
  private static void logTerminalError(Throwable e) throws Exception {
    Log.e(TAG, "Error getting terminal information: " + e);
  }

  /**
   * Runs on each frame of the height animation: the placeholder's height follows the animated
   * value, the code and its wrap fade in step, and at 0 they become INVISIBLE; for example,
   * maxHeight 600 and height 150 give alpha 0.25.
   */
  private void updateQrCodeHeight(int maxHeight, ValueAnimator animation) {
    int height = (int) animation.getAnimatedValue();
    int visibility = height > 0 ? View.VISIBLE : View.INVISIBLE;
    mQrCode.setVisibility(visibility);
    mQrCodeWrap.setVisibility(visibility);
    float alpha = ((float) height) / maxHeight;
    mQrCode.setAlpha(alpha);
    mQrCodeWrap.setAlpha(alpha);
    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mQrCodePlaceholder.getLayoutParams();
    layoutParams.height = height;
    mQrCodePlaceholder.requestLayout();
  }

  /**
   * maxHeight adds the code image and prompt heights and their vertical margins, so the
   * placeholder opens to fit both; the measured heights stay valid because collapsing only makes
   * views INVISIBLE, which keeps their size.
   */
  private void toggleQrCode(View view) {
    qrCodeExpanded = !qrCodeExpanded;
    mQrCodePrompt.setVisibility(qrCodeExpanded ? View.VISIBLE : View.INVISIBLE);
    mShowQrCodeLabel.setText(qrCodeExpanded ? "Hide QR code" : "Show QR code");
    mShowQrCodeArrow.setImageResource(qrCodeExpanded ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_right);

    ConstraintLayout.LayoutParams qrCodeLayoutParams = (ConstraintLayout.LayoutParams) mQrCode.getLayoutParams();
    ConstraintLayout.LayoutParams qrCodePromptLayoutParams = (ConstraintLayout.LayoutParams) mQrCodePrompt
        .getLayoutParams();
    int maxHeight = mQrCode.getHeight()
        + qrCodeLayoutParams.topMargin
        + qrCodeLayoutParams.bottomMargin
        + mQrCodePrompt.getHeight()
        + qrCodePromptLayoutParams.topMargin
        + qrCodePromptLayoutParams.bottomMargin;

    // Starts from the placeholder's current height, so toggling mid-animation continues from where
    // it is instead of jumping.
    // The running animator stops first, so only one drives the height.
    if (qrCodeAnimator != null) {
      qrCodeAnimator.cancel();
    }
    qrCodeAnimator = ValueAnimator.ofInt(mQrCodePlaceholder.getHeight(), qrCodeExpanded ? maxHeight : 0);
    qrCodeAnimator.addUpdateListener(animation -> updateQrCodeHeight(maxHeight, animation));
    qrCodeAnimator.start();
  }

  /**
   * Opens the booking management web page in whichever app handles ACTION_VIEW for it.
   */
  private void openManageBooking(View view) {
    Uri webpage = Uri.parse("https://parking.example/manage/AmendValidate.aspx");
    startActivity(new Intent(Intent.ACTION_VIEW, webpage));
  }

  /**
   * The clicked view is mQrCode itself, which is passed as the animation's source.
   */
  private void onQrCodeClicked(Bitmap bitmap, View view) {
    showBarcode(bitmap, mQrCode);
  }

  /**
   * The reference is stored under booking_reference; onCreateView reads it back with getString,
   * which works because the stored object is a String.
   */
  public static ParkingDetailsFragment newInstance(String bookingReference) {
    ParkingDetailsFragment fragment = new ParkingDetailsFragment();
    Bundle args = new Bundle();
    args.putSerializable("booking_reference", bookingReference);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The entry and exit times are stored in seconds and multiplied by 1000 for Calendar, so 3600
   * becomes 3600000 ms.
   */
  private void bindBookingSnapshot(DataSnapshot snapshot) {
    String carPark = snapshot.child("car_park_name").getValue(String.class);
    Calendar entry = CalendarUtil.now();
    entry.setTimeInMillis(snapshot.child("entry_date").getValue(Long.class) * 1000L);
    Calendar exit = CalendarUtil.now();
    exit.setTimeInMillis(snapshot.child("exit_date").getValue(Long.class) * 1000L);

    mBookingReference.setText(snapshot.getKey());
    // Removes every "Upgrade to " occurrence from the car park name.
    mCarPark.setText(carPark.replace("Upgrade to ", ""));
    mTerminal.setText(snapshot.child("terminal").getValue(String.class));
    mEntryTime.setText(timeFormat.format(entry.getTime()));
    mEntryDate.setText(dateFormat.format(entry.getTime()));
    mExitTime.setText(timeFormat.format(exit.getTime()));
    mExitDate.setText(dateFormat.format(exit.getTime()));

    SharedPreferences defaultPreferences = PreferenceHelper.getDefaultPreferences(requireContext());
    // The flag is read before it is written, so the badge shows only the first time any booking is
    // bound; later views hide it.
    boolean viewedParkingPage = defaultPreferences.getBoolean("has_booked_parking", false);
    mNewLabel.setVisibility(viewedParkingPage ? View.GONE : View.VISIBLE);

    // apply writes in the background and does not block the main thread.
    defaultPreferences.edit().putBoolean("has_booked_parking", true).apply();

    mLicencePlate.setText(snapshot.child("vehicle_registration").getValue(String.class));

    String base64EncodedBarcodeImage = snapshot.child("barcode").getValue(String.class);
    // The barcode child holds Base64 text of an encoded image; the decoded bitmap is shown in
    // place and handed to the overlay on tap.
    byte[] barcodeData = Base64.decode(base64EncodedBarcodeImage, Base64.DEFAULT);
    Bitmap bitmap = BitmapFactory.decodeByteArray(barcodeData, 0, barcodeData.length);
    mQrCode.setImageBitmap(bitmap);
    mQrCode.setOnClickListener(view -> onQrCodeClicked(bitmap, view));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_parking_details, container, false);
    ButterKnife.bind(this, view);

    String bookingReference = getArguments().getString("booking_reference");
    // Reads users/<user id>/parking_bookings/<reference> once, with the user id taken from
    // AuthPrefs.
    bookingSubscription = DatabaseRx.singleValue(FirebaseHelper.getReference("users/%s/parking_bookings/%s", AuthPrefs.getUserId(),
        bookingReference))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::bindBookingSnapshot, ParkingDetailsFragment::logTerminalError);

    mShowQrCode.setOnClickListener(this::toggleQrCode);
    mManageBooking.setOnClickListener(this::openManageBooking);

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // A booking read still running is not bound to the destroyed view.
    bookingSubscription.dispose();
  }

  /**
   * Builds a ThemeStyle with the parking details title and white, black and accent colour
   * resources.
   */
  @Override
  public ThemeStyle getScreenInfo() {
    return new ThemeStyle(
      requireContext(),
      getString(R.string.parking_details),
      R.color.white,
      R.color.black,
      R.color.appAccent2Color);
  }
}
