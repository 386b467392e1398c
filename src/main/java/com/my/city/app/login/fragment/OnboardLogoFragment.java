/*
 * Shows one onboarding page made of a logo image, a header line and two sub-text lines. The
 * constructor stores these values in fields, and they stay there until the view is built.
 * onCreateView inflates the page layout, and then initUI copies each stored value into its
 * matching view. The values must therefore be set before the fragment's view is created.
 */
package com.my.city.app.login.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.my.city.app.R;

/**
 * The lint suppression is needed because the page content arrives through a non-default
 * constructor and not through fragment arguments.
 */
@SuppressLint("ValidFragment")
public class OnboardLogoFragment extends Fragment {


    public OnboardLogoFragment (Drawable icon , String headerText, String subTextLine1 , String subTextline2) {
        this.logoIcon = icon;
        this.headerText = headerText;
        this.subTextline1 = subTextLine1;
        this.subTextline2 = subTextline2;
    }

    /**
     * With this constructor every field stays null, so initUI hands null to the image view and to
     * all three text views.
     */
    public OnboardLogoFragment () {

    }

    private Drawable logoIcon;
    private String headerText;
    private String subTextline1;
    private String subTextline2;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_onboard_logo_page,container,false);

        initUI(view);

        return view;
    }

    private void initUI(View view) {
        ImageView ivIcon = view.findViewById(R.id.iv_onBoardLogo);
        TextView tvHeaderText = view.findViewById(R.id.tv_headerText);
        TextView tvSubTextline1= view.findViewById(R.id.tv_subTextLine1);
        TextView tvSubTextline2 = view.findViewById(R.id.tv_subTextLine2);

        ivIcon.setImageDrawable(logoIcon);
        tvHeaderText.setText(headerText);
        tvSubTextline1.setText(subTextline1);
        tvSubTextline2.setText(subTextline2);
    }
}
