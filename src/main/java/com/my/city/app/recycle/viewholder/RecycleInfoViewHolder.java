/*
 * Builds one information row for the recycling detail screens: a title, an icon and a WebView that
 * renders HTML text taken from a Recycle item or a StreamObject. createUI inflates the row and
 * stores the type, context, item and fragment. updateUI then picks one fill-in method by comparing
 * the type string, ignoring case, with the UI_* constants. Each fill-in method sets the icon, the
 * title and, through setInfo, loads HTML while raising a load counter on the owning fragment; the
 * WebView client lowers that counter again when a page becomes visible. Links tapped inside the
 * WebView are handed to other apps as Intents instead of loading in place.
 */
package com.my.city.app.recycle.viewholder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.DepotObject;
import com.my.city.app.beans.Recycle;
import com.my.city.app.beans.StreamObject;
import com.my.city.app.recycle.RecycleDepotDetailFragment;
import com.my.city.app.recycle.RecycleDetailFragment;
import com.my.city.app.utils.Functions;

/**
 * Holds one inflated view, exposed by getView, and is not a RecyclerView.ViewHolder; callers build
 * rows through createUI and fill them with updateUI.
 */
public class RecycleInfoViewHolder {
    /**
     * The UI_TYPE_ keys read their content from the Recycle item in data.
     */
    public static final String UI_TYPE_RETHINK = "UI_TYPE_RETHINK";

    private final View view;
    private View mArrow;
    private Recycle data;
    private WebView mInfo;
    private TextView mTitle;
    private ImageView mImage;
    private String type;
    public static final String UI_TYPE_DROP_OFF = "UI_TYPE_DROP_OFF";
    public static final String UI_TYPE_DID_YOU_KNOW = "UI_TYPE_DID_YOU_KNOW";
    public static final String UI_TYPE_SET_OUT_TIME = "UI_TYPE_SET_OUT_TIME";
    public static final String UI_TYPE_LAND_FILL_GRAY_CART = "UI_TYPE_LAND_FILL_GRAY_CART";
    public static final String UI_TYPE_SPECIAL_INSTRACTION = "UI_TYPE_SPECIAL_INSTRACTION";
    public static final String UI_TYPE_REDUCE ="UI_TYPE_REDUCE";
    public static final String UI_TYPE_REUSE ="UI_TYPE_REUSE";
    public static final String  UI_TYPE_RECYCLE_INFO="UI_TYPE_RECYCLE_INFO";
    public static final String UI_TYPE_ROT ="UI_TYPE_ROT";
    private Context context;

    /**
     * The UI_STREAM and UI_DEPORT keys read from streamObject; the address, phone, website and
     * hours keys cast it to DepotObject, so it must be one for those types.
     */
    public static final String UI_STREAM = "UI_STREAM";
    public static final String UI_STREAM_DESCRIPTION = "UI_STREAM_description";
    public static final String UI_STREAM_BACK_YARD = "UI_STREAM_backyard";
    public static final String UI_STREAM_SET_OUT_TIME = "UI_STREAM_setouttime";
    public static final String UI_STREAM_LAND_FILL_CART = "UI_STREAM_land_fill_cart";
    public static final String UI_DEPORT = "UI_DEPORT";
    public static final String UI_DEPORT_2 = "UI_DEPORT_2";
    public static final String UI_DEPORT_DESCRIPTION = "UI_DEPORT_description";
    public static final String UI_DEPORT_WEBSITE = "UI_DEPORT_website";
    public static final String UI_DEPORT_PHONENUMBER = "UI_DEPORT_phonenumber";
    public static final String UI_DEPORT_ADDR = "UI_DEPORT_address";
    private StreamObject streamObject;
    private ImageView placeHolderWithTitle;
    private LinearLayout titleLayout;
    private Fragment fragment;
    /**
     * Optional; receives the depot when the title of a UI_DEPORT row is tapped.
     */
    private ClickAction clickAction;


    public static final String UI_DEPORT_HOUR_OP="UI_DEPORT_hour_op";
    public interface ClickAction {
        void onClick(DepotObject depot);
    }

    /**
     * Only view and fragment are stored here; context arrives later through setContext in
     * createUI, so nothing that needs it can run until createUI returns.
     */
    private RecycleInfoViewHolder(Fragment fragment, Context context, View view) {
        this.view = view;
        this.fragment=fragment;
        initUI();
    }


    public static RecycleInfoViewHolder createUI(Fragment fragment, Context context, LayoutInflater inflater, Recycle recycle, StreamObject data, String type) {
        // With a null parent the layout root's own layout params are not applied, and the row is
        // not attached anywhere yet.
        View view = inflater.inflate(R.layout.recycle_info_row, null);
        RecycleInfoViewHolder holder = new RecycleInfoViewHolder(fragment, context, view);
        // These setters run after initUI, which works because the WebView callbacks read context
        // and fragment only when they fire; updateUI must still be called separately to fill the
        // row.
        holder.setType(type);
        holder.setContext(context);
        holder.setData(recycle);
        holder.setStreamObject(data);
        holder.setFragment(fragment);
        return holder;
    }

    /**
     * Runs from the constructor, so any exception here is logged and the fields not yet assigned
     * stay null, making later fill-in calls fail inside updateUI's catch.
     */
    private void initUI() {
        try {

            mArrow=view.findViewById(R.id.arrow);
            titleLayout=view.findViewById(R.id.titleLayout);
            mTitle = view.findViewById(R.id.title);
            mInfo = view.findViewById(R.id.info);

            mImage = view.findViewById(R.id.image);
            // These settings apply to mInfo only; setStreamAdditionalInfo repeats them for any
            // other WebView it fills.
            mInfo.getSettings().setJavaScriptEnabled(true);
            mInfo.getSettings().setSupportMultipleWindows(true);
            mInfo.getSettings().setDomStorageEnabled(true);
            mInfo.getSettings().setAllowFileAccess(true);
            placeHolderWithTitle=view.findViewById(R.id.placeHolderWithTitle);
            mInfo.setWebViewClient(new WebViewClient(){
                // Every branch returns true, so the WebView never navigates by itself and each URL
                // goes to another app as an Intent.
                @Override public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // ACTION_DIAL opens the dialer with the number from the tel: link already
                    // filled in, without placing the call.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Functions.showToast(getContext(),getContext().getString(R.string.no_application_avail));
                        }
                        // The tel: and mailto: branches reload the page after the hand-off; the
                        // default branch does not.
                        webView.reload();
                        return true;
                    }else if(url.startsWith("mailto:")){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // The mailto branch checks for a handler first; the tel: and default
                        // branches catch a missing handler instead.
                        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                            context.startActivity(intent);
                        } else {
                            Functions.showToast(getContext(),getContext().getString(R.string.no_application_avail));
                        }
                        webView.reload();
                        return true;
                    }else{
                        // Any other scheme, such as http or https, is opened with ACTION_VIEW; if
                        // no app can handle it, only the toast appears.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Functions.showToast(getContext(),getContext().getString(R.string.no_application_avail));
                        }
                        return true;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Public flag that becomes true after any page load in mInfo finishes; nothing
                    // in this class sets it back to false.
                    isPageLoadFinished=true;
                }
                @Override
                public void onPageCommitVisible(WebView webView, String s) {
                    super.onPageCommitVisible(webView, s);
                    // Pairs with the increase in setInfo, one decrease per committed page; the
                    // fragment must be a RecycleDetailFragment or a RecycleDepotDetailFragment,
                    // since any other type fails the cast in the else branch.
                    if(fragment instanceof RecycleDetailFragment){
                        ((RecycleDetailFragment)fragment).minusWebViewStateCount();
                    }else{
                        ((RecycleDepotDetailFragment)fragment).minusWebViewStateCount();
                    }
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }


    public Recycle getData() {
        return data;
    }

    public void setData(Recycle data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public View getView() {
        return view;
    }

    /**
     * Must run after createUI. A type that matches no key fills nothing, and a null type throws
     * inside the try and is only logged. Exceptions from any fill-in, such as a null content
     * string, are logged here and leave the row partly filled.
     */
    public void updateUI() {
        try {
            if (type.equalsIgnoreCase(UI_TYPE_DROP_OFF)) {
                updateDropOffInstruction();

            } else if (type.equalsIgnoreCase(UI_TYPE_DID_YOU_KNOW)) {
                updateDidYouKnow();

            } else if (type.equalsIgnoreCase(UI_TYPE_SET_OUT_TIME)) {
                updateSetOutTime();

            } else if (type.equalsIgnoreCase(UI_TYPE_LAND_FILL_GRAY_CART)) {
                updateLandFillGray();
            }else if(type.equalsIgnoreCase(UI_TYPE_SPECIAL_INSTRACTION)){
                updateSpeicalInstraction();
            }else if(type.equalsIgnoreCase(UI_TYPE_REDUCE)){
                // These five keys also replace the whole row background with their own drawable,
                // which shows behind the text because setInfo makes the WebView transparent.
                updateReduceInformation();
                setBackground(R.drawable.bg_reduce);
            }else if(type.equalsIgnoreCase(UI_TYPE_REUSE)){
                updateReuseInformation();
                setBackground(R.drawable.bg_reuse);
            }else if(type.equalsIgnoreCase(UI_TYPE_RECYCLE_INFO)){
                updateRecyleInfo();
                setBackground(R.drawable.bg_recycle);
            }else if(type.equalsIgnoreCase(UI_TYPE_ROT)){
                updateRotInfo();
                setBackground(R.drawable.bg_rot);
            }else if(type.equalsIgnoreCase(UI_TYPE_RETHINK)){
                updateRethinkInfo();
                setBackground(R.drawable.bg_rethink);
            }else if(type.equalsIgnoreCase(UI_STREAM)){
                updateStreamData();
            }else if(type.equalsIgnoreCase(UI_STREAM_DESCRIPTION)){
                updateStreamDesciption();
            }else if(type.equalsIgnoreCase(UI_STREAM_BACK_YARD)){
                updateStreamBackyard();
            }else if(type.equalsIgnoreCase(UI_STREAM_SET_OUT_TIME)){
                updateStreamSetOutTime();
            }else if(type.equalsIgnoreCase(UI_STREAM_LAND_FILL_CART)){
                updateStreamLandFillData();
            }else if(type.equalsIgnoreCase(UI_DEPORT)){
                updateDeportData();
            }else if(type.equalsIgnoreCase(UI_DEPORT_2)){
                updateDeportData2();
            }else if(type.equalsIgnoreCase(UI_DEPORT_DESCRIPTION)){
                updateDeportDesciption();
            }else if(type.equalsIgnoreCase(UI_DEPORT_HOUR_OP)){
                updateDeportAddHourOp();
            }else if(type.equalsIgnoreCase(UI_DEPORT_WEBSITE)){
                updateDeportWebsite();
            }else if(type.equalsIgnoreCase(UI_DEPORT_PHONENUMBER)){
                updateDeportPhoneNumber();
            }else if(type.equalsIgnoreCase(UI_DEPORT_ADDR)){
                updateDeportAddress();
            }
            if(!type.startsWith("UI_STREAM") || type.equalsIgnoreCase(UI_STREAM)){
                setStreamAdditionalData();
            }
            if(type.startsWith("UI_DEPORT")){
                if(type.equalsIgnoreCase(UI_DEPORT)){
                    setDeportAdditionalData();
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Title-only depot row: the arrow, the image and the icon are all hidden.
     */
    private void updateDeportData2() {
        mArrow.setVisibility(View.GONE);
        mImage.setVisibility(View.GONE);
        placeHolderWithTitle.setVisibility(View.GONE);
        setTitle(streamObject.getTitle());
    }

    /**
     * INVISIBLE keeps mImage's space in the layout, unlike the GONE used by the header rows.
     */
    private void updateDeportAddress() {
        setImageIcon(R.drawable.map_new,R.color.green);
        mImage.setVisibility(View.INVISIBLE);
        setTitle(context.getString(R.string.txt_address));
        setInfo(((DepotObject)streamObject).getAddress(),mInfo);
    }

    private void updateDeportPhoneNumber() {
        setImageIcon(R.drawable.tel_new,R.color.green);
        mImage.setVisibility(View.INVISIBLE);
        setTitle(context.getString(R.string.txt_telephone));
        setInfo(((DepotObject)streamObject).getPhoneNumber(),mInfo);
    }

    private void updateDeportWebsite() {
        setImageIcon(R.drawable.grid_world,R.color.green);
        mImage.setVisibility(View.INVISIBLE);
        setTitle(context.getString(R.string.txt_website));
        setInfo(((DepotObject)streamObject).getWebsite(),mInfo);
    }

    private void updateDeportAddHourOp(){
        setImageIcon(R.drawable.clock_new,R.color.green);
        mImage.setVisibility(View.INVISIBLE);
        setTitle(context.getString(R.string.txt_hour_oper));
        setInfo(((DepotObject)streamObject).getHoursOfOperation(),mInfo);
    }

    /**
     * Reads getDescription from StreamObject itself, so unlike the other depot detail rows it
     * needs no DepotObject cast.
     */
    private void updateDeportDesciption() {
        setImageIcon(R.drawable.specialins,R.color.green);
        setTitle(context.getString(R.string.txt_description));
        setInfo(streamObject.getDescription(),mInfo);
    }

    /**
     * Header row for a depot: it shows the arrow and a rounded background behind the title and
     * makes a tap on the title report the depot through clickAction.
     */
    private void updateDeportData() {
        mArrow.setVisibility(View.VISIBLE);
        mImage.setVisibility(View.GONE);
        setImageIcon(R.drawable.ic_location,R.color.ic_other);
        setTitle(streamObject.getTitle());
        titleLayout.setBackgroundResource(R.drawable.recycle_rounded_trans_black_shape);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check happens at tap time, so setClickAction may be called after updateUI; a
                // tap with no action set, or with a stream object that is not a DepotObject, does
                // nothing.
                if(clickAction!=null && streamObject instanceof DepotObject){
                    clickAction.onClick((DepotObject)streamObject);

                }
            }
        });
    }

    private void updateStreamLandFillData() {
        setImageIcon(R.drawable.landfil,R.color.ic_other);
        // txt_landfil is used here as a format string, filled with the stream's landfill color.
        setTitle(context.getString(R.string.txt_landfil,streamObject.getLandFillColor()));
        setInfo(streamObject.getLandFillCart(),mInfo);
    }

    private void updateStreamSetOutTime() {
        setImageIcon(R.drawable.time,R.color.ic_other);
        setTitle(context.getString(R.string.txt_set_out_time));
        setInfo(streamObject.getSetOutTime(),mInfo);
    }

    private void updateStreamBackyard() {
        setImageIcon(R.drawable.backyard,R.color.ic_other);
        setTitle(context.getString(R.string.txt_backyard));
        setInfo(streamObject.getBackYardComposing(),mInfo);
    }

    private void updateStreamDesciption() {
        // Hides the title and the icon so only the HTML shows; the title text is still set but
        // stays invisible.
        placeHolderWithTitle.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        setTitle(context.getString(R.string.txt_description));
        setInfo(streamObject.getDescription(),mInfo);
    }

    /**
     * Stream header: the icon is loaded from the stream's URL with Glide instead of a local
     * drawable, so the tint from setImageIcon is not applied.
     */
    private void updateStreamData() {
        mImage.setVisibility(View.GONE);
        placeHolderWithTitle.setVisibility(View.VISIBLE);
        setImage(streamObject.getStreamIcon());
        setTitle(streamObject.getTitle());
    }

    private void setStreamAdditionalData() {
    }

    private void setDeportAdditionalData() {
    }

    private void setBackYardComposing() {

    }

    private void setStreamSetOutTime() {

    }

    /**
     * Fills another row view with a title and HTML, setting up its WebView like mInfo; because it
     * goes through setInfo, it also raises the fragment's load counter.
     */
    private void setStreamAdditionalInfo(String title,String url,View view){
        TextView mTitle=view.findViewById(R.id.title);
        mTitle.setText(title);

        WebView mWebView=view.findViewById(R.id.info);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        setInfo(url,mWebView);
    }

    /**
     * Sets the background of the whole row, not only the title area.
     */
    private void setBackground(int bg_reduce) {
        view.setBackgroundResource(bg_reduce);
    }

    private void updateRethinkInfo() {
        setImageIcon(R.drawable.rethink,R.color.ic_other);
        setTitle(context.getString(R.string.txt_rethink));
        setInfo(data.getRethinkInfo(), mInfo);
    }

    private void updateRotInfo() {
        setImageIcon(R.drawable.rot,R.color.ic_other);
        setTitle(context.getString(R.string.txt_rot));
        setInfo(data.getRotInfo(), mInfo);
    }

    private void updateRecyleInfo() {
        setImageIcon(R.drawable.recycle,R.color.ic_other);
        setTitle(context.getString(R.string.txt_recyle));
        setInfo(data.getRecycleInfo(), mInfo);
    }

    private void updateReuseInformation() {
        setImageIcon(R.drawable.reuse,R.color.ic_other);
        setTitle(context.getString(R.string.txt_reuse));
        setInfo(data.getReusueInfo(), mInfo);
    }

    private void updateReduceInformation() {
        setImageIcon(R.drawable.reduce,R.color.ic_other);
        setTitle(context.getString(R.string.txt_reduce));
        setInfo(data.getReduceInfo(), mInfo);
    }

    private void updateSpeicalInstraction() {
        setImageIcon(R.drawable.specialins,R.color.ic_other);
        setTitle(context.getString(R.string.txt_special_instraction));
        setInfo(data.getSpeicalInstruction(), mInfo);
    }

    private void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Precondition: val is not null, because toLowerCase runs on it first. Example: "<p>Rinse
     * cans</p>" has no "iframe", so getHtmlData gets false as its second argument, while "<IFRAME
     * src=...>" matches after lowercasing and gets true.
     */
    private void setInfo(String val, WebView mInfo) {
        String  data="";
        if(val.toLowerCase().contains("iframe")){
           data = Functions.getHtmlData(val,true,false,"-1");
        }else{
            data = Functions.getHtmlData(val,false,false,"-1");
        }

        // Each call raises the fragment's WebView counter by one, matched by one decrease in
        // onPageCommitVisible; fragment must be non-null and one of the two detail fragment types,
        // since the else branch casts without checking.
        if(fragment!=null &&fragment instanceof RecycleDetailFragment){
            ((RecycleDetailFragment)fragment).addWebViewStateCount();
        }else{
            ((RecycleDepotDetailFragment)fragment).addWebViewStateCount();
        }
        Print.printMessage("WebViewContent", data);
        // With a null base URL and explicit text/html and UTF-8, the string is rendered as inline
        // HTML rather than fetched from anywhere.
        mInfo.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        // Transparent, so the row background set by setBackground shows behind the text.
        mInfo.setBackgroundColor(Color.TRANSPARENT);
    }

    private void updateLandFillGray() {
        setImageIcon(R.drawable.landfil,R.color.ic_other);
        // Passes the localized landfill label to getLandFillTitle and shows whatever title it
        // returns.
        setTitle(data.getLandFillTitle(context.getString(R.string.txt_landfil)));
        setInfo(data.getLandFillGray(), mInfo);
    }

    private void updateSetOutTime() {
        setImageIcon(R.drawable.time,R.color.ic_other);
        setTitle(context.getString(R.string.txt_set_out_time));
        setInfo(data.getSetOutTimeInfo(), mInfo);
    }

    private void updateDidYouKnow() {
        setImageIcon(R.drawable.didknow,R.color.ic_didknow);
        setTitle(context.getString(R.string.txt_didyouknow));
        setInfo(data.getDidYouKnowInfo(), mInfo);
    }

    private void updateDropOffInstruction() {
        // Has its own try, so a failure is logged here and updateUI still goes on to its later
        // steps.
        try {
            setImageIcon(R.drawable.backyard,R.color.ic_backyard);
            setTitle(context.getString(R.string.txt_dropoff_instruct));
            setInfo(data.getDropOffInstruction(), mInfo);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Sets a local drawable on the title icon and multiplies it by the color, so white areas take
     * the color and dark areas stay dark; context must already be set.
     */
    public void setImageIcon(int id,int color){
        placeHolderWithTitle.setImageResource(id);
        placeHolderWithTitle.getDrawable().setColorFilter(context.getResources().getColor(color), PorterDuff.Mode.MULTIPLY);
    }
    /**
     * Loads a remote icon into the title placeholder; Glide ties the request to the lifecycle of
     * context.
     */
    public  void setImage(String url){
        Glide.with(context)
                .load(url)
                .into(placeHolderWithTitle);
    }

    public boolean isPageLoadFinished=false;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public StreamObject getStreamObject() {
        return streamObject;
    }

    public void setStreamObject(StreamObject streamObject) {
        this.streamObject = streamObject;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Can be set at any time before a tap; updateDeportData reads it only when the title is
     * clicked.
     */
    public void setClickAction(ClickAction action){
        this.clickAction=action;
    }
}
