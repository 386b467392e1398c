/*
 * Shows the request-patrol landing screen: a header with the city's logo and name, three buttons,
 * and a web view holding the selected menu's description. The menu id comes from the fragment
 * arguments in onCreate, is kept in MENU_ID and is passed on to the information screen. Colors
 * come from the shared Constants values and the header data from MainActivity.cityInfo, and both
 * are read when the view is built. Create-request and my-requests clicks go to the hosting
 * RequestPatrolActivity, while information opens by swapping in a new fragment.
 */
package com.my.city.app.requestpatrol;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;

public class RequestPatrolHomeFragment extends BaseFragment implements View.OnClickListener {

    private CustomTextView btn_information;
    private CustomTextView btn_create_request;
    private CustomTextView btn_my_request;
    private ImageView img_CityLogo;
    private CustomTextView txt_CityName;
    private WebView webView;
    /**
     * Empty until onCreate copies the menu_id argument into it, then forwarded unchanged to
     * RequestPatrolInformationFragment.
     */
    private String MENU_ID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here, so whoever creates this fragment has to set a
        // bundle; a bundle without the key gives the empty default.
        MENU_ID = getArguments().getString("menu_id", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout  for this fragment
        return inflater.inflate(R.layout.request_patrol_home, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }


    private void initUI(View view) {
        try {
            btn_create_request = view.findViewById(R.id.btn_create_request);
            btn_create_request.setOnClickListener(this);
            btn_information = view.findViewById(R.id.btn_information);
            btn_information.setOnClickListener(this);
            btn_my_request = view.findViewById(R.id.btn_my_request);
            btn_my_request.setOnClickListener(this);

            img_CityLogo = view.findViewById(R.id.img_CityLogo);
            txt_CityName = view.findViewById(R.id.txt_CityName);
            webView = view.findViewById(R.id.webView);

            LinearLayout ll_topLayout = view.findViewById(R.id.ll_topLayout);

            // Only the first cityInfo entry is used; with no entries the logo and name stay as the
            // layout defines them.
            if (MainActivity.cityInfo != null && MainActivity.cityInfo.size() > 0) {

                String img = MainActivity.cityInfo.get(0).getDefault_icon();
                Glide.with(getActivity()).load(img).into(img_CityLogo);
                txt_CityName.setText(MainActivity.cityInfo.get(0).getName());
            }
            ll_topLayout.setBackgroundColor(Constants.topBar_Color);
            txt_CityName.setTextColor(Constants.font_color);

            btn_create_request.setTextColor(Constants.font_color);
            btn_information.setTextColor(Constants.topBar_Color);
            btn_my_request.setTextColor(Constants.topBar_Color);

            // These casts require each button background to be a GradientDrawable; any other type
            // throws, the outer catch logs it, and the web view setup below is skipped.
            GradientDrawable createreq = (GradientDrawable) btn_create_request.getBackground();
            createreq.setColor(Constants.topBar_Color);

            GradientDrawable info_bg = (GradientDrawable) btn_information.getBackground();
            info_bg.setStroke(4, Constants.topBar_Color);
            info_bg.setColor(Color.WHITE);

            GradientDrawable req_bg = (GradientDrawable) btn_my_request.getBackground();
            req_bg.setStroke(4, Constants.topBar_Color);
            req_bg.setColor(Color.WHITE);

            try {
                String description = "";
                // The description is taken from selectedMenu first and from selectedDashboardMenu
                // only when the first is null or empty; with neither it stays empty.
                if (Constants.selectedMenu != null && Constants.selectedMenu.getmenu_item_details().length() > 0) {
                    description = Constants.selectedMenu.getmenu_item_details();

                } else if (Constants.selectedDashboardMenu != null && Constants.selectedDashboardMenu.getmenu_item_details().length() > 0) {

                    description = Constants.selectedDashboardMenu.getmenu_item_details();
                }

                // Masking drops the alpha byte to give a six-digit CSS color, e.g. font_color
                // 0xFF336699 becomes 0x336699 and the string "#336699".
                String hex = String.format("#%06X", (0xFFFFFF & Constants.font_color));

                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setSupportMultipleWindows(true);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.setBackgroundColor(Constants.topBar_Color);
                String htmlText;
                // A description containing "iframe" is passed to getHtmlData with true as the
                // first flag, and everything else with false.
                if (description.contains("iframe")) {
                    htmlText = Functions.getHtmlData(description, true, false, hex);

                } else {
                    htmlText = Functions.getHtmlData(description, false, false, hex);
                }

                // With a null base URL the HTML is loaded as inline data, with no page address
                // attached to it.
                webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);

            } catch (Exception e) {
                // A failure in the web view part is logged here, so the header and button styling
                // set above still stands.
                Print.log(e);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Dispatch is by view id because this one listener is set on all three buttons in
            // initUI.
            if (v.getId() == R.id.btn_create_request) {
                createPatrolRequest();
            } else if (v.getId() == R.id.btn_my_request) {
                openMyRequest();
            } else if (v.getId() == R.id.btn_information) {
                openInforamtion();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void openInforamtion() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        RequestPatrolInformationFragment fragment = new RequestPatrolInformationFragment();
        Bundle args = new Bundle();
        args.putBoolean("updateHeader", false);
        args.putString("menu_id", MENU_ID);
        fragment.setArguments(args);
        // Replacing content_frame and adding to the back stack lets Back return to this screen;
        // commitAllowingStateLoss lets the commit run even after the activity state is saved, at
        // the cost that it may be lost on restore.
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private void openMyRequest() {
        // The cast assumes the host activity is a RequestPatrolActivity; any other host throws
        // ClassCastException, which onClick catches and logs.
        RequestPatrolActivity parent = (RequestPatrolActivity) getActivity();
        parent.openMyReport();
    }

    private void createPatrolRequest() {
        RequestPatrolActivity parent = (RequestPatrolActivity) getActivity();
        parent.openCreateNewRequest();
    }


}
