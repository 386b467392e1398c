/*
 * Final screen of a service-request flow that hides the host activity's app bar and offers a
 * single done button. The button is painted with the app's configured top-bar and font colors, and
 * tapping it sets RESULT_OK on the host activity and finishes it. When accessibility is on, a
 * focus event is sent to the confirmation text view if it is set.
 */
package com.my.city.app.utilitybilling.fragment;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.my.city.app.R;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;

public class UBServiceRequestConfirmationFragment extends Fragment implements View.OnClickListener{

    /**
     * Target of the accessibility focus event in initUI; the event is skipped while this is null.
     */
    private CustomTextView tv_confirmation;
    public UBServiceRequestConfirmationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ub_service_request_confirmation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            FragmentActivity activity = getActivity();
            // The result goes to whatever started the host activity, and finish() ends the whole
            // flow, not just this fragment.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void initUI(View view) {

        // hide main activity header
        FragmentActivity activity = getActivity();
        // The app bar is looked up in the host activity's layout, so it is hidden only when that
        // activity has one.
        View appBar = activity.findViewById(R.id.appBar);
        if (appBar != null && appBar.getVisibility() == View.VISIBLE) {
            appBar.setVisibility(View.GONE);
        }


        Button btn_done = (Button) view.findViewById(R.id.btn_done);
        ((GradientDrawable) btn_done.getBackground()).setColor(Constants.topBar_Color);
        btn_done.setTextColor(Constants.font_color);

        btn_done.setOnClickListener(this);

        boolean isOn = Functions.isAccessibleOn(getActivity());
        if (isOn) {
            if (tv_confirmation != null) {
                tv_confirmation.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }
    }

}
