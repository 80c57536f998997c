/*
 * Provides a bar of four action buttons whose clicks are sent to the host activity as Action
 * values. onCreateView wires the buttons and sets their initial state according to the type of the
 * host activity. Afterwards the host can call configureButtons to match the screen it shows, and
 * toggleAction to enable or disable a single button. Both calls use the button fields assigned in
 * onCreateView, so they must come after it.
 */
package com.mirotor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class XpressMenuActionFragment extends Fragment{

    public Button mButtonHome;
    public Button mButtonBack;
    public Button mButtonConfirm;
    public Button mButtonPayment;
    public static final String TAG = "fragment";

    /**
     * Set in onAttach from the host and cleared in onDetach.
     */
    private XpressMenuActionFragment.OnActionSelectedListener mListener;

    public View view;


    interface OnActionSelectedListener {

        void onActionSelected(Action action);
    }

    public XpressMenuActionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_xpress_menu_action,
                container, false);

        mButtonHome = view.findViewById(R.id.xpressmenu_action_home);
        mButtonHome.setOnClickListener(view -> mListener.onActionSelected(Action.HOME));
        mButtonBack = view.findViewById(R.id.xpressmenu_action_back);
        mButtonBack.setOnClickListener(view -> mListener.onActionSelected(Action.BACK));
        mButtonConfirm = view.findViewById(R.id.xpressmenu_action_confirm);
        mButtonConfirm.setOnClickListener(view -> mListener.onActionSelected(Action.CONFIRM));
        mButtonPayment = view.findViewById(R.id.xpressmenu_action_payment);
        mButtonPayment.setOnClickListener(view -> mListener.onActionSelected(Action.PAYMENT));

        // On the receipt screen Home is removed and Payment is shown, and an argument flag changes
        // the Confirm label to update-order.
        if (getActivity() instanceof XpressReceiptActivity) {

            mButtonHome.setVisibility(View.GONE);
            mButtonPayment.setVisibility(View.VISIBLE);

            Bundle bundle = getArguments();
            // Stays false when no arguments were given, so Confirm keeps its layout label.
            boolean flag = false;
            if (bundle != null) {
                flag = bundle.getBoolean("com.MiroTor.XpressReceiptActivity.INTENT_ORDERED", false);
            }

            if (flag) {
                mButtonConfirm.setText(R.string.update_order);
            }
        }

        // On the menu screen Confirm is labelled for the order list and Payment is hidden.
        if (getActivity() instanceof XpressMenuActivity) {
            mButtonConfirm.setText(R.string.order_list);
            mButtonPayment.setVisibility(View.GONE);
        }


        return view;
    }

    void configureButtons(XpressMenuActivity.MainFragment mainFragment) {

        // default is written first but applies only to MainFragment values without their own case.
        // INVISIBLE keeps a button's space in the layout, while GONE removes it.
        switch (mainFragment) {
            default:
                mButtonHome.setVisibility(View.VISIBLE);
                mButtonBack.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(R.string.order_list);
                mButtonPayment.setVisibility(View.GONE);
                break;
            case SET:
                mButtonHome.setVisibility(View.INVISIBLE);
                mButtonBack.setVisibility(View.INVISIBLE);

                mButtonConfirm.setText(R.string.order_list);
                mButtonPayment.setVisibility(View.GONE);
                break;
            case SET_ITEM_OPTION:
                mButtonHome.setVisibility(View.INVISIBLE);
                mButtonBack.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(R.string.confirm);
                mButtonPayment.setVisibility(View.GONE);
                break;
            case ITEM_OPTION:
                mButtonHome.setVisibility(View.INVISIBLE);
                mButtonBack.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(R.string.confirm);
                mButtonPayment.setVisibility(View.GONE);
                break;
            case ORDER_LIST:
                mButtonHome.setVisibility(View.GONE);
                mButtonBack.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(R.string.send_order);
                mButtonPayment.setVisibility(View.VISIBLE);
                break;
        }
    }

    enum Action {

        HOME,
        BACK,
        CONFIRM,
        PAYMENT
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails with an exception.
        if (context instanceof OnActionSelectedListener) {
            mListener = (OnActionSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnActionSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Changes only the enabled state; visibility and labels stay as set by onCreateView or
     * configureButtons.
     */
    void toggleAction(Action action, boolean toggle) {

        switch (action) {
            case HOME:
                mButtonHome.setEnabled(toggle);
                break;
            case BACK:
                mButtonBack.setEnabled(toggle);
                break;
            case CONFIRM:
                mButtonConfirm.setEnabled(toggle);
                break;
            case PAYMENT:
                mButtonPayment.setEnabled(toggle);
                break;
        }
    }

}
