/*
 * Builds one reservation card for the step-by-step itinerary and keeps its views in line with the
 * PlaceReservation and the server and territory parameters. The constructor inflates the cell,
 * binds the views and fills them. showBookingInfo and setType then re-apply visibility and
 * listeners whenever state changes, such as a checkbox toggle or a payment mode choice. Pickup
 * cards can be checked, can choose an on-board payment mode through a dialog that calls back
 * onSelectPaymentMode, and can lower the passenger count through a counter dialog. Drop-off cards
 * hide those controls. Edits made through the dialogs are written directly into the shared
 * reservation object, which getBooking exposes.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.objects.PlaceReservation;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.payment.ChooseBookingPaymentModeView;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.payment.ChoosePaymentModeDelegate;
import com.telvetec.ralbetia.driver.utility.Helper;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlaceReservation;
import com.telvetec.ralbetia.sdk.parameters.ParametersManager;
import com.telvetec.ralbetia.sdk.utility.ViewUtils;

import io.ralbetia.models.backend.PReductionInfo;
import io.ralbetia.models.backend.parameters.PTerritoryParameters;
import io.ralbetia.models.backend.parameters.modules.customfields.PCustomerBookingCustomField;
import io.ralbetia.utils.Toolbox;

import java.util.ArrayList;
import java.util.List;

/**
 * View Holder that represents a Reservation cell item
 */
public class BookingVH implements ChoosePaymentModeDelegate {

    private final static String TAG = BookingVH.class.getSimpleName();
    /**
     * Both arrow drawables are static, so they are tinted once and then shared by every card in
     * the process.
     */
    private static Drawable sPickupIcon;
    private static Drawable sDropoffIcon;
    ConstraintLayout mCell;
    CheckBox mCheckBox;
    ImageButton mImageButtonCall;
    TextView mTextViewName;
    Button mButtonPassengers;
    TextView mTextViewFreshCustomer;
    TextView mTextViewCustomerGroup;
    TextView mTextViewPrice;
    ImageView mImageViewAccess;
    Button mBtnChoosePaymentMode;
    ViewGroup mBlockChoosePaymentMode;
    ViewGroup mBlockCustomerCustomFields;
    ViewGroup mBlockCustomerReductionProfiles;
    ViewGroup mBlockBookingCustomFields;
    TextView mBookingComment;
    TextView mTextViewPaidInfo;
    private AlertDialog mChoosePaymentModeDialog;
    private PlaceReservation mReservation;
    private View mView;
    /**
     * Read once in the constructor from the current territory parameters; later parameter changes
     * do not reach an existing card.
     */
    private Boolean mIsOnBoardPaymentEnable = false;
    /**
     * Loaded in the constructor from the territory's on-board payment settings.
     */
    private ArrayList<PTerritoryParameters.POnBoardPaymentMode> mOnBoardPaymentModeList;
    /**
     * The name and phone number are copied when the card is built, so onClickCall dials the
     * customer as they were at that moment.
     */
    private String callName;
    private String phoneNumber;

    /**
     * Evaluated as a field initialiser, before the constructor body runs. When true, the card
     * shows only the customer's first name instead of the full name.
     */
    private boolean isAliasEnabled = ParametersManager.INSTANCE.getServerParameters().getUserSettings().getPrivateLastName().isEnable();

    /**
     * The steps depend on each other in order. ButterKnife.bind must run before any view field is
     * used, and mReservation must be set before bind reads it. setType runs inside bind and again
     * inside showBookingInfo, so pickup listeners are attached twice, each time replacing the
     * last.
     */
    BookingVH(LayoutInflater inflater, LinearLayout cellParent, PlaceReservation reservation) {

        mView = inflater.inflate(R.layout.cell_reservation_new, cellParent, false);
        ButterKnife.bind(this, mView);

        final Context context = cellParent.getContext();

        callName = reservation.getCustomer().getName();
        phoneNumber = reservation.getCustomer().getPhoneNumber();

        mReservation = reservation;

        mIsOnBoardPaymentEnable = ParametersManager.INSTANCE.getCurrentTerritoryParams().getPaymentFeatures().getOnBoard().isEnable();

        initOnBoardPaymentModes();

        bind(context);

        showBookingInfo();
    }

    /**
     * Called by ChooseBookingPaymentModeView after the user picks a mode. It relies on
     * mChoosePaymentModeDialog having been set by the choose button's click handler. Storing the
     * mode's name makes managePaidInfoLabel show the on-board label and hide the price, when
     * payment features are enabled.
     */
    @Override
    public void onSelectPaymentMode(PTerritoryParameters.POnBoardPaymentMode paymentMode) {
        mChoosePaymentModeDialog.dismiss();
        hideChoosePaymentModeButton();

        mReservation.setPaymentMode(paymentMode.getName());

        showBookingInfo();
        setType(mView.getContext());
    }

    /**
     * Runs once from the constructor. Price and access icon start hidden; setType and
     * manageAccessLabelDisplay then reveal them only where the data calls for it.
     */
    private void bind(Context context) {
        mImageViewAccess.setVisibility(View.GONE);
        mTextViewPrice.setVisibility(View.GONE);
        mTextViewName.setText(isAliasEnabled ? mReservation.getCustomer().getFirstName() : mReservation.getCustomer().getName());
        setType(context);
        setCustomerGroup(mReservation.getCustomer().getPricingGroup());
        setCustomerCustomField(context, mReservation.getCustomer().getCustomFields());
        setBookingCustomField(context, mReservation.getCustomFields());
        manageAccessLabelDisplay();
        hideChoosePaymentModeButton();
    }

    private void initOnBoardPaymentModes() {
        mOnBoardPaymentModeList = ParametersManager.INSTANCE.getCurrentTerritoryParams().getPaymentFeatures().getOnBoard().getOnBoardPaymentModes();
    }

    /**
     * Any place type other than PICKUP or DROPOFF leaves the views untouched. For PICKUP,
     * showPrice runs before managePaidInfoLabel so that the paid label can then hide the price
     * again.
     */
    private void setType(Context context) {
        switch (mReservation.getPlaceType()) {
            case PICKUP:
                manageNewCustomerTagView();
                manageCallCustomerView();
                setPassengerNumberLabel(context);
                showPrice(mReservation.getHasPaid(), mReservation.getPrice());
                setCustomerReductionProfiles(context, mReservation.getReductionProfiles());
                manageOnClickBookingView();
                manageOnClickBookingCheckBox();
                managePaidInfoLabel();
                break;
            case DROPOFF:
                mTextViewFreshCustomer.setVisibility(mReservation.isNewCustomer() ? View.VISIBLE : View.GONE);
                mCheckBox.setVisibility(View.GONE);
                mImageButtonCall.setVisibility(View.GONE);
                mBlockCustomerReductionProfiles.setVisibility(View.GONE);
                setPassengerNumberLabel(context);
                hidePrice();
                hidePaidInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Three outcomes when payment features are on. If already paid, the online label shows and the
     * price is hidden. If unpaid but a payment mode is set, the on-board label shows and the price
     * is hidden. Otherwise the label stays hidden and the price keeps whatever showPrice set. With
     * payment features off, the label is always hidden.
     */
    private void managePaidInfoLabel() {
        hidePaidInfo();
        if (ParametersManager.INSTANCE.getCurrentTerritoryParams().getPaymentFeatures().isEnable()) {
            if (mReservation.getHasPaid()) {
                showPaidInfo(true);
                hidePrice();
            } else if (mReservation.getPaymentMode() != null) {
                showPaidInfo(false);
                hidePrice();
            }
        }
    }

    private void manageNewCustomerTagView() {
        mTextViewFreshCustomer.setVisibility(mReservation.isNewCustomer() ? View.VISIBLE : View.GONE);
    }

    private void manageCallCustomerView() {
        mImageButtonCall.setVisibility(ParametersManager.INSTANCE.getServerParameters().getAppFeatures().getCallCustomer().isEnable() ? View.VISIBLE : View.GONE);
    }

    /**
     * A tap anywhere on the cell toggles the checkbox. That fires the checkbox listener, which
     * does the real selection and payment-mode handling.
     */
    private void manageOnClickBookingView() {
        mCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCell.setSelected(mCell.isSelected());
                mCheckBox.setChecked(!mCheckBox.isChecked());
            }
        });
    }

    private void manageOnClickBookingCheckBox() {
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                mCell.setSelected(checked);
                manageChooseOnBoardPaymentView(checked);
            }
        });
    }

    /**
     * Both territory access settings and the reservation's access data must be present, or the
     * access icon keeps the GONE state set in bind.
     */
    private void manageAccessLabelDisplay() {
        if (ParametersManager.INSTANCE.getCurrentTerritoryParams().getExtras().getAccess() != null &&
                ParametersManager.INSTANCE.getCurrentTerritoryParams().getExtras().getAccess().isEnable() && mReservation.getAccess() != null ) {
            setAccessLabel(mReservation.getAccess().getIsAccess());
        }
    }

    /**
     * The choose-mode flow applies only when on-board payment is enabled, the territory offers
     * more than one on-board mode, and the booking is unpaid. In any other case the chooser block
     * is hidden whatever the checkbox state.
     */
    private void manageChooseOnBoardPaymentView(Boolean checked) {
        if (mIsOnBoardPaymentEnable && ParametersManager.INSTANCE.hasMultipleOnBoardPaymentModes() && !mReservation.getHasPaid()) {
            manageChooseOnBoardPaymentMode(checked);
        } else {
            hideChoosePaymentModeButton();
        }
    }

    /**
     * Checking a card with no mode yet shows the chooser. Checking one that already has a mode
     * changes nothing. Unchecking runs showBookingInfo while the old mode is still set, which may
     * re-show the paid label. The mode is then cleared, so the label must be hidden and the price
     * re-shown explicitly afterwards.
     */
    private void manageChooseOnBoardPaymentMode(Boolean checked) {
        if (checked && mReservation.getPaymentMode() == null) {
            showChoosePaymentModeButton();
        } else if (!checked) {
            showBookingInfo();
            mReservation.setPaymentMode(null);
            hidePaidInfo();
            showPrice(mReservation.getHasPaid(), mReservation.getPrice());
            hideChoosePaymentModeButton();
        }
    }

    /**
     * The text is set even when the price is hidden. The float goes through String.valueOf first,
     * so 12.5f reaches formatPrice as "12.5".
     */
    private void showPrice(boolean hasPaid, float price) {
        mTextViewPrice.setVisibility(hasPaid ? View.GONE : View.VISIBLE);

        String currency = ParametersManager.INSTANCE.getCurrentTerritoryParams().getPaymentFeatures().getCurrency();
        mTextViewPrice.setText(Toolbox.Companion.formatPrice(String.valueOf(price), currency));
    }

    private void hidePrice() {
        mTextViewPrice.setVisibility(View.GONE);
    }

    private void setAccessLabel(boolean isAccess) {
        mImageViewAccess.setVisibility(isAccess ? View.VISIBLE : View.GONE);
    }

    /**
     * The button is activated only for drop-offs, so the layout can style it differently. The 5 dp
     * padding is converted to pixels; at a density of 2.0 that gives 10 px.
     */
    private void setPassengerNumberLabel(Context context) {
        mButtonPassengers.setText(String.valueOf(mReservation.getRequestedSeats()));

        if (sPickupIcon == null) {
            sPickupIcon = ViewUtils.tint(context, R.drawable.ic_arrow_up, android.R.color.white);
        }

        if (sDropoffIcon == null) {
            sDropoffIcon = ViewUtils.tint(context, R.drawable.ic_arrow_down, android.R.color.white);
        }

        mButtonPassengers.setActivated(mReservation.getPlaceType() == JSONPlaceReservation.Type.DROPOFF);
        mButtonPassengers.setCompoundDrawablePadding((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics())));
        if (mReservation.getPlaceType() == JSONPlaceReservation.Type.PICKUP) {
            mButtonPassengers.setCompoundDrawablesWithIntrinsicBounds(null, null, sPickupIcon, null);
            refreshPassengerNumber(context);
        } else {
            mButtonPassengers.setCompoundDrawablesWithIntrinsicBounds(null, null, sDropoffIcon, null);
            disableModifyPassengerNumber(context);
        }
    }

    private void setCustomerGroup(String customerGroup) {
        if (customerGroup != null) {
            mTextViewCustomerGroup.setVisibility(View.VISIBLE);
            mTextViewCustomerGroup.setText(customerGroup);
        } else {
            mTextViewCustomerGroup.setVisibility(View.GONE);
        }
    }

    /**
     * A null list hides the block, but an empty list still shows it. Booking custom fields differ
     * here and also hide when empty.
     */
    private void setCustomerCustomField(Context context, List<PCustomerBookingCustomField> customFields) {
        if (customFields != null) {
            mBlockCustomerCustomFields.setVisibility(View.VISIBLE);
            new CustomerCustomFieldsView(context, mBlockCustomerCustomFields, customFields);
        } else {
            mBlockCustomerCustomFields.setVisibility(View.GONE);
        }
    }

    private void setCustomerReductionProfiles(Context context, ArrayList<PReductionInfo> reductionProfiles) {
        if (reductionProfiles != null) {
            mBlockCustomerReductionProfiles.setVisibility(View.VISIBLE);
            new CustomerReductionProfileView(context, mBlockCustomerReductionProfiles, reductionProfiles);
        } else {
            mBlockCustomerReductionProfiles.setVisibility(View.GONE);
        }
    }

    private void setBookingCustomField(Context context, ArrayList<PCustomerBookingCustomField> customFields) {
        if (customFields != null && !customFields.isEmpty()) {
            mBlockBookingCustomFields.setVisibility(View.VISIBLE);
            new BookingCustomFieldView(context, mBlockBookingCustomFields, customFields);
        } else {
            mBlockBookingCustomFields.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing here or elsewhere in this class sets the comment view back to hidden.
     */
    private void setBookingComment(String comment) {
        mBookingComment.setVisibility(View.VISIBLE);
        mBookingComment.setText(comment);
    }

    /**
     * The edit dialog is offered only when more than one seat is booked and the remove-passenger
     * feature is on. Otherwise the button falls back to disableModifyPassengerNumber.
     */
    private void refreshPassengerNumber(Context context) {
        if (mReservation.getRequestedSeats() > 1 && ParametersManager.INSTANCE.getServerParameters().getAppFeatures().getRemovePassenger().isEnable()) {
            manageOnClickModifyPassengerNumber(context);
        } else {
            disableModifyPassengerNumber(context);
        }
    }

    /**
     * When the remove-passenger feature is off, no listener is attached by this method.
     */
    private void disableModifyPassengerNumber(final Context context) {
        if (ParametersManager.INSTANCE.getServerParameters().getAppFeatures().getRemovePassenger().isEnable()) {
            mButtonPassengers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, R.string.disable_remove_passenger_message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void manageOnClickModifyPassengerNumber(final Context context) {
        mButtonPassengers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showModifyPassengerDialog(context);
            }
        });
    }

    /**
     * The dialog is shown before initDialogView because getButton and findViewById need the
     * dialog's views created.
     */
    private void showModifyPassengerDialog(Context context) {
        initDialogView(context,
                new AlertDialog.Builder(context)
                        .setView(R.layout.dialog_modify_number)
                        .setPositiveButton(R.string.edit_button, null)
                        .setNegativeButton(R.string.cancel_button, null)
                        .show());
    }

    /**
     * Setting a listener directly on the positive button replaces the dialog's own handling, so
     * the dialog closes only through the explicit dismiss. The count is parsed back from the
     * displayed text. refreshPassengerNumber then turns the button into a toast-only control if
     * the count has dropped to 1.
     */
    private void initAcceptButton(Context context, final AlertDialog dialog, final TextView mTextViewPassengerNumber) {
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(getView().getResources().getColor(R.color.appThemePrimary));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mReservation.setRequestedSeats(Integer.parseInt(mTextViewPassengerNumber.getText().toString()));
                mButtonPassengers.setText(String.valueOf(mReservation.getRequestedSeats()));
                refreshPassengerNumber(context);
                dialog.dismiss();
            }
        });
    }

    private void initCancelButton(final AlertDialog dialog) {
        final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getView().getResources().getColor(R.color.appThemePrimary));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void initDialogView(Context context, final AlertDialog dialog) {
        ImageView mImageViewAdd = dialog.findViewById(R.id.imageView_add);
        ImageView mImageViewRemove = dialog.findViewById(R.id.imageView_remove);
        TextView mTextViewPassengerNumber = dialog.findViewById(R.id.textView_number);
        TextView mTextViewTitle = dialog.findViewById(io.ralbetia.android_driver.Ralbetia.R.id.textView_title);

        mTextViewPassengerNumber.setText(String.valueOf(mReservation.getRequestedSeats()));
        mTextViewTitle.setText(R.string.dialog_remove_passenger_title);

        initAcceptButton(context, dialog, mTextViewPassengerNumber);
        initCancelButton(dialog);
        manageClickActions(mImageViewAdd, mImageViewRemove, mTextViewPassengerNumber);
    }

    /**
     * The booked seat count becomes the ceiling, so the counter can only go down and back up to
     * where it started. passengerNumber still equals that count when the check runs, so the dialog
     * opens with add disabled and remove enabled. The click listeners are attached first because
     * setOnClickListener makes a view clickable again, which would undo disableButton.
     */
    private void manageClickActions(ImageView mImageViewAdd, ImageView mImageViewRemove, TextView mTextViewPassengerNumber) {
        final int[] passengerNumber = {mReservation.getRequestedSeats()};

        manageModifyAddPassenger(mTextViewPassengerNumber, mImageViewAdd, mImageViewRemove, mReservation.getRequestedSeats(), passengerNumber);
        manageModifyRemovePassenger(mTextViewPassengerNumber, mImageViewRemove, mImageViewAdd, passengerNumber);
        if (passengerNumber[0] == mReservation.getRequestedSeats()) {
            disableButton(mImageViewAdd);
            enableButton(mImageViewRemove);
        }
    }

    /**
     * passenger[0] is the current value. Adding disables itself once the count is back at
     * maxPassengerNumber. Every addition enables remove again.
     */
    private void manageModifyAddPassenger(final TextView mTextViewPassengerNumber, final ImageView mImageViewAdd, final ImageView mImageViewRemove, final int maxPassengerNumber, final int[] passenger) {
        mImageViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passenger[0]++;
                enableButton(mImageViewRemove);
                if (passenger[0] == maxPassengerNumber) {
                    disableButton(mImageViewAdd);
                }
                mTextViewPassengerNumber.setText(String.valueOf(passenger[0]));
            }
        });
    }

    /**
     * Remove disables itself on reaching 1. For example, with 3 seats two removals give 2 and then
     * 1, after which only add is clickable.
     */
    private void manageModifyRemovePassenger(final TextView mTextViewPassengerNumber, final ImageView mImageViewRemove, final ImageView mImageViewAdd, final int[] passenger) {
        mImageViewRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passenger[0]--;
                enableButton(mImageViewAdd);
                if (passenger[0] == 1) {
                    disableButton(mImageViewRemove);
                }
                mTextViewPassengerNumber.setText(String.valueOf(passenger[0]));
            }
        });
    }

    /**
     * Disabled and enabled states are told apart only by alpha, 0.2 versus 0.6, together with
     * clickability.
     */
    private void disableButton(ImageView button) {
        button.setAlpha(0.2f);
        button.setClickable(false);
    }

    private void enableButton(ImageView button) {
        button.setAlpha(0.6f);
        button.setClickable(true);
    }

    private void initChoosePaymentModeButton() {
        mBtnChoosePaymentMode.setText(mView.getContext().getString(R.string.LABEL_CHOOSE_PAYMENT_METHODS));
        manageOnClickChoosePaymentModeButton();
    }

    /**
     * The dialog is kept in a field so that onSelectPaymentMode, called back through this class as
     * the delegate, can dismiss it.
     */
    private void manageOnClickChoosePaymentModeButton() {
        mBtnChoosePaymentMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View v = new ChooseBookingPaymentModeView(mView.getContext(), mReservation, BookingVH.this).getView();
                mChoosePaymentModeDialog = new AlertDialog.Builder(mView.getContext(), R.style.AppAlertDialogTheme)
                        .setView(v)
                        .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    private void hideChoosePaymentModeButton() {
        mBlockChoosePaymentMode.setVisibility(View.GONE);
    }

    private void showChoosePaymentModeButton() {
        mBlockChoosePaymentMode.setVisibility(View.VISIBLE);
        initChoosePaymentModeButton();
    }

    private void showPaidInfo(Boolean hasPaid) {
        mTextViewPaidInfo.setVisibility(View.VISIBLE);
        initPaidInfoText(hasPaid);
    }

    private void hidePaidInfo() {
        mTextViewPaidInfo.setVisibility(View.GONE);
    }

    /**
     * true selects the online-payment label and false the on-board one.
     */
    private void initPaidInfoText(Boolean hasPaid) {
        mTextViewPaidInfo.setText(hasPaid ? mView.getContext().getString(R.string.LABEL_PAYMENT_ONLINE)
                : mView.getContext().getString(R.string.LABEL_PAYMENT_ONBOARD));
    }

    /**
     * Re-applies the custom fields, the reduction profiles and the comment, then setType.
     * getComment must not return null, since equals is called on it whenever comment booking is
     * enabled.
     */
    private void showBookingInfo() {
        mTextViewName.setVisibility(View.VISIBLE);
        mButtonPassengers.setVisibility(View.VISIBLE);

        setCustomerCustomField(mView.getContext(), mReservation.getCustomer().getCustomFields());
        setCustomerReductionProfiles(mView.getContext(), mReservation.getReductionProfiles());
        setBookingCustomField(mView.getContext(), mReservation.getCustomFields());
        if (ParametersManager.INSTANCE.getCurrentTerritoryParams().getBookingFeatures().getCommentBooking().isEnable() && !mReservation.getComment().equals("")) {
            setBookingComment(mReservation.getComment());
        }

        setType(mView.getContext());
    }

    public View getView() {
        return mView;
    }

    public PlaceReservation getBooking() {
        return mReservation;
    }

    /**
     * Changing the checked state fires the checkbox listener, which exists only on pickup cards,
     * so selection and payment-mode handling follow.
     */
    public void setCheckBox(boolean check) {
        mCheckBox.setChecked(check);
    }

    /**
     * Only the cell and checkbox are disabled; the call and passenger buttons keep their
     * listeners.
     */
    public void disableCell() {
        mCell.setEnabled(false);
        mCheckBox.setEnabled(false);
    }

    /**
     * Bound to the call button's click listener in the view binder.
     */
    public void onClickCall(View view) {
        Helper.callCustomer(view.getContext(), callName, phoneNumber);
    }
}
