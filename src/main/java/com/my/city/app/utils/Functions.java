/*
 * Static helpers shared by the app's screens: KML bounds and polygon hit-testing, colour parsing,
 * HTML page wrapping for web views, starting external apps through intents, calendar inserts,
 * opening-hours text, image and file storage in cache directories, and small view animations. Many
 * methods are independent, but some state is shared: the cached calendarId, the single toast
 * instance, and fields of Constants, MainActivity and UILApplication that several methods read or
 * reset. Some groups work in sequence. getPolygons feeds liesOnPolygon, and getHtmlData embeds the
 * script from addScriptTag. todayTiming drives getTimingSlot, getTimeSlotData and
 * formatOpenHoursText. The image-path helpers copy streams into temp files that clearCache later
 * deletes.
 */
package com.my.city.app.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.kml.KmlContainer;
import com.google.maps.android.kml.KmlGeometry;
import com.google.maps.android.kml.KmlLineString;
import com.google.maps.android.kml.KmlMultiGeometry;
import com.google.maps.android.kml.KmlPlacemark;
import com.google.maps.android.kml.KmlPoint;
import com.google.maps.android.kml.KmlPolygon;
import com.my.city.app.BaseActivity;
import com.my.city.app.Fragment_WebView;
import com.my.city.app.MainActivity;
import com.my.city.app.PDFActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.WebViewFragment;
import com.my.city.app.beans.Business;
import com.my.city.app.beans.FrequencyOption;
import com.my.city.app.beans.Menus;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.beans.Places;
import com.my.city.app.circularlist.Global;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.database.DBHelper;
import com.my.city.app.database.DBParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, so callers use it without an instance; the static fields below live
 * as long as the class stays loaded.
 */
public class Functions {


    /**
     * getImagePath(Uri, Context) looks for this prefix inside the uri string; uris from that
     * provider are read by copying their stream rather than by querying a path column.
     */
    protected static final String CONTENT_PHOTOS_URI_PREFIX = "content://com.google.android.apps.photos.contentprovider";

    /**
     * getCalendarId caches the calendar id here for the life of the process. "-1" means no
     * calendar has been found yet. It stays "-1" when READ_CALENDAR is not granted, so the lookup
     * is tried again on the next call.
     */
    private static String calendarId = "-1";

    static Dialog openedDialog;
    private static final String EMAIL_PATTERN
            = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";


    /**
     * Builds the synthetic "All" category that isLocalNoticeCategoryObject recognises: server id
     * "0", with the category id and the menu id both set to eventId, since that equality is what
     * the check compares.
     */
    public static NoticeCategory createLocalNoticeCategoryObject(String eventId) {
        NoticeCategory category = new NoticeCategory();
        category.setName("All");
        category.setServer_id("0");
        category.setNotice_cat_id(eventId);
        category.setMenu_id(eventId);
        return category;
    }

    /**
     * True only for objects shaped like the output of createLocalNoticeCategoryObject. A category
     * named "All" with server id 0 but different menu and category ids is not matched.
     */
    public static boolean isLocalNoticeCategoryObject(NoticeCategory category) {
        return category.getName().equalsIgnoreCase("all") && category.getServer_id().equalsIgnoreCase("0") && category.getMenu_id().equalsIgnoreCase(category.getNotice_cat_id());
    }


    /**
     * Walks a KML container tree and adds every point, line and polygon outer ring to the bounds
     * builder. A container that has child containers is only descended into; its own placemarks
     * are read only when it has no children. The return value counts the containers in this
     * iterable only, because the recursive call's count is not added. So two top-level folders
     * holding five nested ones give 2.
     */
    public static int accessContainers(Iterable<KmlContainer> containers, LatLngBounds.Builder latLngBoundsBuilder) {
        int count = 0;
        for (KmlContainer container : containers) {
            if (container.hasContainers()) {
                // Get a KmlContainer from another KmlContainer
                Iterable<KmlContainer> nestedContainers = container.getContainers();
                accessContainers(nestedContainers, latLngBoundsBuilder);

            } else {

                //Getting KmlPlacemark from KmlContatiner

                Iterable<KmlPlacemark> placemarks = container.getPlacemarks();
                for (KmlPlacemark placemark : placemarks) {
                    KmlGeometry geometry = placemark.getGeometry();
                    addGeometryBound(geometry, latLngBoundsBuilder);
                }

            }
            count++;
        }
        return count;
    }

    /**
     * Dispatches on the KML type string rather than on instanceof, and each branch casts to the
     * class matching that name. Polygon holes are skipped because the outer ring already encloses
     * them. MultiGeometry goes through addMultiGeometryBound, so nested collections of any depth
     * are covered. A null geometry or a null type only logs a message and adds nothing.
     */
    private static void addGeometryBound(KmlGeometry geometry, LatLngBounds.Builder latLngBoundsBuilder) {
        if (geometry != null) {
            String geometryType = geometry.getGeometryType();

            if (geometryType != null) {
                if (geometryType.equalsIgnoreCase("Point")) {

                    KmlPoint point = (KmlPoint) geometry;
                    LatLng coord = point.getGeometryObject();
                    latLngBoundsBuilder.include(coord);
                } else if (geometryType.equalsIgnoreCase("LineString")) {

                    KmlLineString lineString = (KmlLineString) geometry;
                    ArrayList<LatLng> lineStrings = lineString.getGeometryObject();

                    for (LatLng latLng : lineStrings) {
                        latLngBoundsBuilder.include(latLng);
                    }
                } else if (geometryType.equalsIgnoreCase("Polygon")) {

                    KmlPolygon polygon = (KmlPolygon) geometry;
                    ArrayList<LatLng> outerBoundaryCoords = polygon.getOuterBoundaryCoordinates();

                    for (LatLng latLng : outerBoundaryCoords) {
                        latLngBoundsBuilder.include(latLng);
                    }
                } else if (geometryType.equalsIgnoreCase("MultiGeometry")) {
                    addMultiGeometryBound((KmlMultiGeometry) geometry, latLngBoundsBuilder);

                }
            } else {
                Print.printMessage("geometryType is Null");
            }
        } else {
            Print.printMessage("geometry is Null");

        }
    }

    /**
     * Mutually recursive with addGeometryBound: every child, including another MultiGeometry, goes
     * back through the type dispatch.
     */
    private static void addMultiGeometryBound(KmlMultiGeometry geometry, LatLngBounds.Builder latLngBoundsBuilder) {
        ArrayList<KmlGeometry> geometries = geometry.getGeometryObject();
        for (KmlGeometry obj : geometries) {
            addGeometryBound(obj, latLngBoundsBuilder);
        }
    }


    /**
     * Collects polygons from each container in turn; together with the single-container overload
     * below, this recurses through the whole tree. A null iterable returns an empty list, never
     * null.
     */
    public static List<KmlPolygon> getPolygons(Iterable<KmlContainer> containers) {
        List<KmlPolygon> kmlPolygons = new ArrayList<>();

        if (containers == null)
            return kmlPolygons;

        for (KmlContainer container : containers) {

            kmlPolygons.addAll(getPolygons(container));

        }
        return kmlPolygons;
    }

    /**
     * Unlike accessContainers, this reads the container's own placemarks first and then its
     * children, so polygons at every level are returned. From a MultiGeometry only direct
     * KmlPolygon children are taken; lines and points are dropped. An exception while reading one
     * placemark skips just that placemark.
     */
    public static List<KmlPolygon> getPolygons(KmlContainer containers) {
        List<KmlPolygon> kmlPolygons = new ArrayList<KmlPolygon>();
        if (containers == null)
            return kmlPolygons;
        Iterable<KmlPlacemark> placemarks = containers.getPlacemarks();
        if (placemarks != null) {
            for (KmlPlacemark placemark : placemarks) {
                try {
                    if (placemark.getGeometry() instanceof KmlPolygon) {
                        KmlPolygon kmlPolygon = (KmlPolygon) placemark.getGeometry();
                        kmlPolygons.add(kmlPolygon);
                    } else if (placemark.getGeometry() instanceof KmlMultiGeometry) {
                        KmlMultiGeometry geometry = (KmlMultiGeometry) placemark.getGeometry();
                        ArrayList<KmlGeometry> arrayList = geometry.getGeometryObject();
                        for (int i = 0; i < arrayList.size(); i++) {
                            if (arrayList.get(i) instanceof KmlPolygon) {
                                KmlPolygon kmlPolygon = (KmlPolygon) arrayList.get(i);
                                kmlPolygons.add(kmlPolygon);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        if (containers.hasContainers()) {
            kmlPolygons.addAll(getPolygons(containers.getContainers()));
        }
        return kmlPolygons;
    }

    /**
     * Returns true at the first polygon that contains the point, so list order affects only speed.
     * A null list or a null point gives false.
     */
    public static boolean liesOnPolygon(List<KmlPolygon> KmlPolygons, LatLng latLng) {
        boolean result = false;
        if (KmlPolygons != null && latLng != null) {
            Iterator<KmlPolygon> iterator = KmlPolygons.iterator();
            while (iterator.hasNext()) {
                if (liesOnPolygon(iterator.next(), latLng)) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Inside means within the outer ring (tested with geodesic edges) and outside every hole. A
     * point lying in a hole returns false even though the outer test passed. Holes are checked
     * only after the outer ring matches, which saves that work for points outside.
     */
    public static boolean liesOnPolygon(KmlPolygon kmlPolygon, LatLng latLng) {
        boolean result = false;
        if (kmlPolygon != null && latLng != null) {
            result = PolyUtil.containsLocation(latLng, kmlPolygon.getOuterBoundaryCoordinates(), true);
            if (result) {
                ArrayList<ArrayList<LatLng>> arrayKml = kmlPolygon.getInnerBoundaryCoordinates();
                if (arrayKml != null) {
                    Iterator<ArrayList<LatLng>> iterator = arrayKml.iterator();
                    while (iterator.hasNext()) {
                        if (PolyUtil.containsLocation(latLng, iterator.next(), true)) {
                            return false;
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * Writes bytes to fileName inside the directory file, creating the directory first. If a file
     * with that name already exists it is kept and the new bytes are not written, so callers
     * wanting fresh content must remove it first. Write errors are logged, not thrown.
     */
    public static void saveKml(File file, byte[] bytes, String fileName) {

        // Create the storage directory if it does not exist
        if (!file.exists() && file.mkdirs()) {
            Print.printMessage("Dir Created.");
        }

        // Create a media file name
        File mediaFile = new File(file, fileName);
        if (!mediaFile.exists()) {
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(mediaFile);
                fos.write(bytes);
                fos.close();
            } catch (IOException e) {
                Print.printMessage(e);
            }
        }
    }

    /**
     * Accepts either a package name or a store details link. For a link, the id query parameter
     * becomes the package name, so a link ending in ?id=x.y launches x.y. Nothing happens when the
     * package is not installed or has no launch activity, and any failure is only logged.
     */
    public static void openApp(Activity context, String packageName) {
        try {
            if (packageName.startsWith("https://play.google.com/store/apps/details")) {
                Uri uri = Uri.parse(packageName);
                packageName = uri.getQueryParameter("id");
            }
            if (packageName != null && appInstalledOrNot(context, packageName)) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    context.startActivity(launchIntent);
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }


    /**
     * Parses decimal parts as "r,g,b" or "a,r,g,b", then derives a colour by arrow: 0 keeps the
     * colour as given (alpha kept), 1 halves each channel, 2 darkens each channel by 15 with a
     * floor of 0, and 3 replaces near-white with rgb(239,242,248). For "200,100,50": arrow 0 gives
     * rgb(200,100,50), arrow 1 gives rgb(100,50,25), arrow 2 gives rgb(185,85,35). Arrows 1 to 3
     * drop alpha. Any other part count leaves the channels at 0, so arrow 0 returns white and
     * arrow 1 returns black.
     */
    public static int getParseColor(String colorCode, int arrow) {
        int color = Color.WHITE;
        int red = 0, green = 0, blue = 0;
        String parts[] = colorCode.split(",");
        if (parts.length == 3) {
            try {
                red = Integer.parseInt(parts[0]);
                green = Integer.parseInt(parts[1]);
                blue = Integer.parseInt(parts[2]);
                if (arrow == 0) {
                    color = Color.rgb(red, green, blue);
                }
            } catch (Exception e) {
                // A part that fails to parse leaves the channels parsed before it set and the rest
                // at 0. With arrow 0 the result stays white, because the colour is assigned only
                // after every part parses.
                Print.log(e);
            }
        } else if (parts.length == 4) {
            try {
                int alpha = Integer.parseInt(parts[0]);
                red = Integer.parseInt(parts[1]);
                green = Integer.parseInt(parts[2]);
                blue = Integer.parseInt(parts[3]);
                if (arrow == 0) {
                    color = Color.argb(alpha, red, green, blue);
                }
            } catch (Exception e) {
                Print.log(e);
            }
        }
        if (arrow == 1)
            color = Color.rgb(red / 2, green / 2, blue / 2);
        if (arrow == 2) {
            red = red - 15;
            green = green - 15;
            blue = blue - 15;
            if (red >= 256) {
                red = 255;
            } else if (red < 0)
                red = 0;
            if (green >= 256) {
                green = 255;
            } else if (green < 0)
                green = 0;
            if (blue >= 256) {
                blue = 255;
            } else if (blue < 0)
                blue = 0;
            color = Color.rgb(red, green, blue);
        }
        if (arrow == 3) {
            // Every channel must be at least 250 for the swap, so "255,255,255" becomes
            // rgb(239,242,248) while "249,255,255" is returned unchanged.
            if (red >= 250 && green >= 250 && blue >= 250) {
                red = 239;
                green = 242;
                blue = 248;
            }
            color = Color.rgb(red, green, blue);
        }
        return color;
    }

    /**
     * Returns 0 for text that is not a number. A null value makes Double.parseDouble throw
     * NullPointerException, which this catch does not handle; parseDouble below returns 0 in that
     * case.
     */
    public static Double getDouble(String value) {
        double data = 0;
        try {
            data = Double.parseDouble(value);
        } catch (NumberFormatException ex) {
        }
        return data;
    }

    /**
     * Long.parseLong(null) throws NumberFormatException, so null, non-numeric and out-of-range
     * text all return 0. For example "12a" and "99999999999999999999" both give 0.
     */
    public static long getLong(String value) {
        long data = 0;
        try {
            data = Long.parseLong(value);
        } catch (NumberFormatException ex) {
        }
        return data;
    }


    /**
     * Creates a fresh bundle on each call, carrying the parent id and name currently held in
     * Constants under Constants.id_key and Constants.name_key.
     */
    public static Bundle getCommonBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.id_key, Constants.parent_id);
        bundle.putString(Constants.name_key, Constants.parent_name);
        return bundle;
    }


    /**
     * @return include script into html code
     */
    public static String addScriptTag() {
        if (MainActivity.cityInfo == null || (MainActivity.cityInfo.size() > 0 && MainActivity.cityInfo.get(0).isEnableHyperLink()))
            return "<script type=\"text/javascript\"> " +
                    "try { " +
                    "function urlifywithwww(text) { " +

                    "var exp = /((href|src)=[\"']|)(\\b(((http?|https?|ftp?|file?):\\/\\/))[-A-Z0-9+&@#\\/%?=~_|!:,.;]*[-A-Z0-9+&@#\\/%=~_|])/ig; " +
                    "return text.replace(exp, function () { return arguments[1] ? arguments[0] : \"<a href=\\\"\" + arguments[3] + \"\\\">\" + arguments[3] + \"</a>\" });" +
                    " } function urlifywithoutwww(text) { " +

                    "var exp = /((href|src)=[\"']|)(\\b(((http?|https?|ftp?|file?):\\/\\/)|www)[-A-Z0-9+&@#\\/%?=~_|!:,.;]*[-A-Z0-9+&@#\\/%=~_|])/ig; " +
                    "return text.replace(exp, function () {" +
                    " if(arguments[1]){ " +
                    "return arguments[0]; }else if(arguments[5] != undefined && arguments[5] == \"http://\" || arguments[5] == \"https://\"){" +
                    " return \"<a href=\\\"\" + arguments[3] + \"\\\">\" + arguments[3] + \"</a>\" }else{" +
                    " return \"<a href=\\\"http://\" + arguments[3] + \"\\\">\" + arguments[3] + \"</a>\"; }" +
                    " }); }" +

                    " function mobilefy(text) { " +

                    "var urlRegex = /^((\\+[1-9]{1,4}[ \\-]*)|(\\([0-9]{2,3}\\)[ \\-]*)|([0-9]{2,4})[ \\-]*)*?[0-9]{3,4}?[ \\-]*[0-9]{3,4}?$/;" +

                    " return text.replace(urlRegex, function (url) {" +
                    " return '<a href=\"tel:' + url + '\">' + url + '</a>';" +
                    " }) }" +


                    " function removeDivID() { var divs = document.getElementsByTagName('div'); for(i=0;i<divs.length;i++) { if(i!=0){ div = divs[i]; div.removeAttribute(\"id\"); } } }" +

                    " removeDivID(); " +
                    "var orignal_text = document.getElementById(\"test\").innerHTML;" +
                    " var replace_html = urlifywithwww(orignal_text);" +
                    " var replace_html = urlifywithoutwww(replace_html);  " +

                    " document.getElementById(\"test\").innerHTML = replace_html; " +

                    "} catch (e) { alert(e.message);" +
                    " } " +
                    "</script>";
        else
            return "";
    }

    /**
     * html styleing
     */
    public static String getHtmlData(String html_data, boolean responsive, boolean alignCenter, String textColor) {

        // Wraps the text in a full HTML page. The head holds optional responsive font sizes and
        // registers the bundled font under the family the body uses. The body holds the text
        // inside the "test" div that the addScriptTag script rewrites. Passing "-1" as textColor
        // omits the colour rule, so the page default applies; any other value, such as "#333333",
        // is inserted into the CSS as is.
        String data = "";
        String htmlData = "";
        // The text is decoded only when it holds both &lt; and &gt;, which means it arrived as
        // escaped HTML.
        if (html_data.contains("&lt;") && html_data.contains("&gt;")) {

            html_data = Html.fromHtml(html_data).toString();
        }
        // When several media rules match, the later one wins. A 600 px wide view matches the 1280
        // and 720 rules and gets 35px, and a 400 px view matches all three and gets 25px. Anything
        // wider than 1280 px keeps the browser default size.
        if (responsive) {
            data = "<head>" +
                    "<style type=\"text/css\">" +
                    "@media (max-width: 1280px) { " +
                    "html {font-size: 40px} } @media (max-width: 720px) {" +
                    "html {font-size: 35px } } " +
                    "@media (max-width: 480px) { html { font-size: 25px} }" +
                    " ";
        } else {
            data = "<head>" +
                    "<style type=\"text/css\">";
        }

        if (textColor.equalsIgnoreCase("-1"))
            htmlData = data + "@font-face {" +
                    "font-family: 'gotham';" +
                    "src: url('file:///android_asset/fonts/OpenSans-Regular.ttf');" +
                    "}" +
                    "body {" +
                    "font-family: 'gotham';" +
                    "}" +
                    "</style>" +
                    "</head>";
        else
            htmlData = data + "@font-face {" +
                    "font-family: 'gotham';" +
                    "src: url('file:///android_asset/fonts/OpenSans-Regular.ttf');" +
                    "}" +
                    "body {" +
                    "font-family: 'gotham';" +
                    "color:" + textColor +
                    "}" +
                    "</style>" +
                    "</head>";


        // The two layouts differ only by text-align:center on the wrapper. Body margin and padding
        // are zeroed so content starts at the view's edge.
        if (alignCenter)
            return "<html lang=\"en\">" + htmlData +
                    "<body style='margin: 0; padding: 0'> <div id='test' style='text-align:center'>" + html_data + "</div>"
                    + addScriptTag() + "</body></html>";
        else
            return "<html lang=\"en\">" + htmlData + "<body style='margin: 0; padding: 0'> <div id='test'>" + html_data + "</div>"
                    + addScriptTag() + "</body></html>";
    }

    /**
     * Maps a navigation type name to the numeric code in Constants.navigationType, ignoring case:
     * NONE 0, COMPLETE 1, REFRESH 2, FULL_SCREEN 3. An unrecognised name leaves the previous value
     * in place, and a null name throws.
     */
    public static void setWebNavigationType(String navigationType) {
        if (navigationType.toLowerCase().equalsIgnoreCase(Constants.NavigationType.NONE.toString().toLowerCase())) {
            Constants.navigationType = 0;
        } else if (navigationType.toLowerCase().equalsIgnoreCase(Constants.NavigationType.COMPLETE.toString().toLowerCase())) {
            Constants.navigationType = 1;
        } else if (navigationType.toLowerCase().equalsIgnoreCase(Constants.NavigationType.REFRESH.toString().toLowerCase())) {
            Constants.navigationType = 2;
        } else if (navigationType.toLowerCase().equalsIgnoreCase(Constants.NavigationType.FULL_SCREEN.toString().toLowerCase())) {
            Constants.navigationType = 3;
        }
    }


    /**
     * Open url in an external app
     */
    public static void openWebURL(Context context, String url, boolean needToAppendHttpPrefix) {
        try {
            url = url.trim();
            Uri webpage;
            if (!url.startsWith("http://")) {

                //Append http:// with normal url.Now call app externally.
                if (!url.startsWith("https://")) {
                    if (needToAppendHttpPrefix)
                        url = "http://" + url;
                }
            }
            webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                intent.setData(Uri.parse("https://docs.google.com/viewer?url=" + url));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    /**
     * Hides the soft keyboard using the given view's window token, so it works even when no view
     * currently has focus. Any failure is ignored.
     */
    public static void hideKeyboard(Context activity, View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the focused view's window token; with nothing focused it returns without hiding
     * anything.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            if (activity.getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * open call dialog with contact number
     */

    public static void callPerson(Context context, String number) {
        // ACTION_DIAL opens the dialler with the number filled in but does not place the call, so
        // no call permission is needed. NEW_TASK lets a non-activity context start it. A failure,
        // such as no dialler being present, is swallowed.
        try {
            String uri = "tel:" + number;
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            return;
        }
    }


    /**
     * Show Direction between user current location to given destination location */
    private static void showDirection(Context context, LatLng latLng, String buinessName, String address) {
        // With coordinates, opens the maps app on the query "lat,lng(name)", so 12.5 and 77.1 give
        // "12.5,77.1(name)". Otherwise the query is the address followed by "(name)". The intent
        // is pinned to the maps app package. If starting it throws, a web maps address opens in
        // any browser instead, using a destination for coordinates or a search query for an
        // address. With both values null, the first attempt opens nothing.
        if (context != null) {
        /*Check application instance then fetch application location data*/
            if (!UILApplication.application.isShown_busi) {
                UILApplication.updateLocation(false, context);
            }
            Uri gmmIntentUri = null;
            try {
                if (latLng != null) {
                    gmmIntentUri = Uri.parse("geo:0,0?q=" + latLng.latitude + "," + latLng.longitude + "(" + buinessName + ")");
                } else if (address != null) {
                    gmmIntentUri = Uri.parse("geo:0,0?q=" + "" + address + "(" + buinessName + ")");
                }
                if (gmmIntentUri != null) {
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    context.startActivity(mapIntent);
                }
            } catch (Exception exc) {
                if (latLng != null) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                            ("http://maps.google.com/maps?daddr=" + latLng.latitude + "," + latLng.longitude)));
                } else {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                            ("http://maps.google.com/maps?" + "q=" + address)));
                }
            }
        }
    }

    /**
     * Coordinate variant: the address is passed as null, so the private overload builds the geo
     * query from latLng.
     */
    public static void showDirection(Context context, LatLng latLng, String buinessName) {
        showDirection(context, latLng, buinessName, null);

    }

    public static void showDirection(Context context, String address, String buinessName) {
        showDirection(context, null, buinessName, address);

    }


    /**
     * open mail dialog with recipient address
     */

    public static void sendMailTo(Context context, String email) {

        // Uri.fromParts builds the mailto uri with the address as its scheme-specific part.
        // ACTION_SENDTO limits the chooser, which has an empty title, to apps that handle mailto.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", email, null));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, ""));
    }

    public static void openWebViewFragment(Context context, String url, String title, String mimeTypeOrString) {

        url = url.trim();
        if (!url.startsWith("http://")) {
            //Append http:// with normal url.Now call app externally.
            if (!url.startsWith("https://")) {
                url = "http://" + url;
            }
        }
        Constants.isImageGallery_Called = true;
        Intent intent = new Intent(context, Fragment_WebView.class);
        intent.putExtra("param_URL", url);
        intent.putExtra("TITLE", title);
        if (mimeTypeOrString != null) {
            intent.putExtra("param_DATA", mimeTypeOrString);
            intent.putExtra("allowcustombar", -1);
        }
        context.startActivity(intent);

    }

    /**
     * The fragment must be attached; otherwise getActivity returns null and starting the screen
     * throws.
     */
    public static void openBrowser(Fragment fragment, String url, String title) {
        Constants.isImageGallery_Called = true;
        openWebViewFragment(fragment.getActivity(), url, title, null);
    }

    /**
     * Sets isWebActivity_Called in addition to the isImageGallery_Called flag that
     * openWebViewFragment always sets.
     */
    public static void openBrowser_Act(Activity context, String url, String title, String mimeTypeOrString) {
        Constants.isWebActivity_Called = true;
        openWebViewFragment(context, url, title, mimeTypeOrString);
    }

    public static WebViewFragment openBrowserFromMenuItem(String url, String title, String mimeTypeOrString) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        url = url.trim();
        if (!url.equalsIgnoreCase("")) {
            if (!url.startsWith("http://")) {

                //Append http:// with normal url.Now call app externally.
                if (!url.startsWith("https://")) {
                    url = "http://" + url;
                }
            }

        }
        bundle.putString("param_URL", url);
        bundle.putString("param_DATA", mimeTypeOrString);
        bundle.putString("TITLE", title);
        bundle.putInt("allowcustombar", -1);
        fragment.setArguments(bundle);

        return fragment;
    }


    /**
     * Shares plain text through a chooser titled "Share"; NEW_TASK allows a non-activity context.
     */
    public static void shareIntent(Context context, String msg) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);
        context.startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    /**
     * check app is installed or not
     */

    public static boolean appInstalledOrNot(Context context, String packagename) {
        // Handles store links the same way as openApp. getPackageInfo throws for a package that is
        // not installed, and the catch turns that into false. A null name, including a link with
        // no id parameter, also gives false.
        if (packagename != null && packagename.startsWith("https://play.google.com/store/apps/details")) {
            Uri uri = Uri.parse(packagename);
            packagename = uri.getQueryParameter("id");
        }
        boolean app_installed = false;
        try {
            PackageManager pm = context.getPackageManager();
            if (packagename != null) {
                pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            }
        } catch (Exception e) {
        }
        return app_installed;
    }

    /**
     * Shows the progress dialog, then lets Glide load a non-empty icon url asynchronously. On
     * success the drawable is recompressed as JPEG at quality 100 and that file's uri is shared
     * with the text. If writing fails or the drawable is null, the remote url itself is sent as
     * the stream. If loading fails, the dialog is dismissed and the same url is used. An empty
     * icon url shares text only.
     */
    public static void setShare(final Activity mContext, final String dataToShare, final String mIconUrl) {
        MainActivity.showProgressDialog();
        if (!mIconUrl.equalsIgnoreCase("")) {
            Glide.with(mContext).load(mIconUrl).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                    try {
                        String imagePath = "";
                        if (drawable != null) {
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                            // The file name is fixed and sits in the external storage root, so
                            // each share overwrites the previous image.
                            File f = new File(Environment.getExternalStorageDirectory() + File.separator + "mycity_share_img.jpg");
                            try {
                                if (f.createNewFile()) {
                                    Print.printMessage("Create A New File");
                                }
                                FileOutputStream fos = new FileOutputStream(f);
                                fos.write(bytes.toByteArray());
                                imagePath = "file://" + Environment.getExternalStorageDirectory() + File.separator + "mycity_share_img.jpg";
                                sharing(mContext, dataToShare, imagePath);
                            } catch (IOException e) {
                                sharing(mContext, dataToShare, mIconUrl);
                            }
                        } else {
                            sharing(mContext, dataToShare, mIconUrl);
                        }
                        MainActivity.dismissProgressDialog();
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    MainActivity.dismissProgressDialog();
                    sharing(mContext, dataToShare, mIconUrl);
                }


                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });

        } else {
            MainActivity.dismissProgressDialog();
            sharing(mContext, dataToShare, "");
        }

    }

    private static void sharing(Activity mContext, String dataToShare, String mIconUrl) {
        Intent share = new Intent(Intent.ACTION_SEND);

        if (!mIconUrl.equalsIgnoreCase("")) {
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_TEXT, dataToShare);
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(mIconUrl));
        } else {
            share.setType("text/*");
            share.putExtra(Intent.EXTRA_TEXT, dataToShare);
        }
        mContext.startActivity(Intent.createChooser(share, "Share Via"));
    }

    /**
     * Adds an item to favourites. It builds a Menus entry shown in the drawer but not on the
     * dashboard, with the detail id equal to the item id. The sort order is copied from the last
     * entry of MainActivity.all_MenuS, or "100" when that list is null or empty. Saving goes to
     * the database first, then preferences, then the drawer of MainActivity.instance, which must
     * be set. Toasts are suppressed when headerName is "MY REPORT".
     */
    public static void createShortcut(Context context, String parentId, String menuType, String
            mItemCatId, String id, String name, String icon, String headerName, String subMenuType) {
        Menus menu = new Menus();

        menu.setmenu_item_id(id);
        menu.setmenu_item_name(name);
        menu.setmenu_item_icon(icon);
        menu.setmenu_item_type(menuType);
        menu.setmenu_item_subtype(subMenuType);
        menu.setmenu_item_detail_id(id);
        menu.setmenu_item_parent_id(parentId);
        menu.setMenu_item_category_id(mItemCatId);
        menu.setmenu_item_details("some text");

        String menuSort = MainActivity.all_MenuS != null && MainActivity.all_MenuS.size() > 0 ?
                MainActivity.all_MenuS.get(MainActivity.all_MenuS.size() - 1).getmenu_item_sort_order() : "100";
        menu.setmenu_item_sort_order(menuSort);


        menu.setMenu_item_displayOnMenu("yes");
        menu.setMenu_item_displayOnDashboard("no");

        menu.setMenu_HeaderName(headerName);

        // Checks for duplicates by item id against the in-memory menu list; a match returns before
        // anything is saved, so adding the same id twice leaves one entry. The bound j is computed
        // once, so a null list skips the loop.
        for (int i = 0, j = MainActivity.all_MenuS != null ? MainActivity.all_MenuS.size() : 0; i < j; i++) {
            if (MainActivity.all_MenuS.get(i).getmenu_item_id().equals(id)) {
                if (!headerName.equals("MY REPORT")) {
                    Functions.showToast(context, "Already added to favorites");
                }
                return;
            }
        }

        DBParser parser = new DBParser(UILApplication.application.getDbHelper().getWritableDatabase());
        parser.saveMenu(menu);

        AppPreference.getInstance(context).saveShortcutInstance(menu);

        MainActivity.instance.addDrawerMenu(menu);

        if (!headerName.equals("MY REPORT")) {
            Functions.showToast(context, "Added to favorites");
        }
    }

    /**
     * show toast message
     */

    private static Toast toast;

    /**
     * Defaults to the long duration.
     */
    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    /**
     * Keeps a single toast in the static field and cancels it before showing another, so rapid
     * calls replace each other instead of queueing. A null or blank message still cancels the
     * current toast but shows nothing.
     */
    public static void showToast(Context context, String message, int duration) {
        try {
            if (toast != null) {
                toast.cancel();
            }
            if (message != null && message.trim().length() > 0) {
                Print.printMessage("ShowToast", message);
                toast = Toast.makeText(context, message, duration);
                toast.show();
            }

        } catch (Exception e) {
            Print.log(e);
        }

    }


    /**
     * The positive button has a null listener, so it only dismisses the dialog. Failures to show,
     * for example with a finishing activity as context, are ignored.
     */
    public static void showSimpleDialog(Context context, String title, String message,
                                        String positiveBtn) {


        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveBtn, null)
                    .show();
        } catch (Exception e) {
        }
    }


    /**
     * Always formats US dollars in US style whatever the device locale; for example 1234.5 gives
     * "$1,234.50".
     */
    public static String formatAsCurrency(double amount) {
        Locale locale = new Locale("en", "US");
        NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);
        return formatter.format(amount);
    }

    /**
     * Opens the calendar app's new-event screen pre-filled instead of writing the event, so no
     * calendar permission is needed. frequency is passed as the RRULE text unchanged and is left
     * out when null or empty. After starting, the application object, when present, is told an
     * external app was opened. Errors are passed to Print.logMint.
     */
    public static void addEventIntent(Context context, long beginTime, long endTime, String title, String description,
                                      String locationString, String email, String frequency) {
        try {
            Intent calIntent =
                    new Intent(Intent.ACTION_INSERT)
                            .setData(CalendarContract.Events.CONTENT_URI)
                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime)
                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
                            .putExtra(CalendarContract.Events.TITLE, title)
                            .putExtra(CalendarContract.Events.DESCRIPTION, description)
                            .putExtra(CalendarContract.Events.EVENT_LOCATION, locationString)
                            .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
                            .putExtra(Intent.EXTRA_EMAIL, email);


            if (!TextUtils.isEmpty(frequency)) {
                calIntent = calIntent.putExtra(CalendarContract.Events.RRULE, frequency);
            }

            context.startActivity(calIntent);
            if (UILApplication.application != null)
                UILApplication.application.setIsOpenCameraGalleryApp(true);
        } catch (Exception e) {
            Print.logMint("openCalender", "OpenCal", e);
        }
    }

    /**
     * Builds an RRULE for recurring events. For example, freq "weekly", days Mon and Wed, and 4
     * weeks give "FREQ=WEEKLY;COUNT=8;WKST=SU;BYDAY=MO,WE" (COUNT counts occurrences). Month dates 1 and 15 add
     * ";BYMONTHDAY=1,15". The method returns the new event id, or -1 when permission is missing or
     * the insert fails.
     */
    public static long addEvent(Context context, long beginTime, long endTime, String eventTitle,
                                String eventDescription, String eventLocation, boolean recurring, FrequencyOption frequencyOption) {

        // Inserts through the calendar provider directly. The event uses the device's default time
        // zone, the calendar chosen by getCalendarId, and HAS_ALARM set to 1.
        try {
            ContentResolver cr = context.getContentResolver();
            ContentValues cv = new ContentValues();

            cv.put(CalendarContract.Events.DTSTART, beginTime);
            cv.put(CalendarContract.Events.DTEND, endTime);
            cv.put(CalendarContract.Events.TITLE, eventTitle);
            cv.put(CalendarContract.Events.DESCRIPTION, eventDescription);
            cv.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
            cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

            cv.put(CalendarContract.Events.CALENDAR_ID, getCalendarId(context));
            cv.put(CalendarContract.Events.HAS_ALARM, 1);

            // With recurring set, frequencyOption must be non-null; a null option throws inside
            // the try and the method returns -1. FREQ takes the upper-cased frequency, so
            // "monthly" becomes FREQ=MONTHLY.
            if (recurring) {
                String rrule = "FREQ=" + frequencyOption.getRecurringFreq().toUpperCase();
                String daysOfWeek = "";
                String daysOfMonth = "";

                ArrayList<String> dayOfWeek = frequencyOption.getDayOfWeek();
                if (dayOfWeek != null && frequencyOption.getDayOfWeek().size() > 0) {
                    String byDay = "WKST=SU;BYDAY=";
                    for (int x = 0; x < frequencyOption.getDayOfWeek().size(); x++) {

                        // Day names are matched case-insensitively against three-letter English
                        // abbreviations. A name outside Sun to Sat adds nothing to BYDAY, and the
                        // trailing comma left by the loop is cut afterwards.
                        if (frequencyOption.getDayOfWeek().get(x).equalsIgnoreCase("Sun"))
                            byDay += "SU,";
                        else if (frequencyOption.getDayOfWeek().get(x).equalsIgnoreCase("Mon"))
                            byDay += "MO,";
                        else if (frequencyOption.getDayOfWeek().get(x).equalsIgnoreCase("Tue"))
                            byDay += "TU,";
                        else if (frequencyOption.getDayOfWeek().get(x).equalsIgnoreCase("Wed"))
                            byDay += "WE,";
                        else if (frequencyOption.getDayOfWeek().get(x).equalsIgnoreCase("Thu"))
                            byDay += "TH,";
                        else if (frequencyOption.getDayOfWeek().get(x).equalsIgnoreCase("Fri"))
                            byDay += "FR,";
                        else if (frequencyOption.getDayOfWeek().get(x).equalsIgnoreCase("Sat"))
                            byDay += "SA,";
                    }
                    if (byDay.endsWith(",")) {
                        byDay = byDay.substring(0, byDay.length() - 1);
                    }
                    daysOfWeek = byDay;
                    // COUNT is weeks times the number of listed days, so 3 weeks on Tue and Thu
                    // gives COUNT=6. A non-numeric week count throws NumberFormatException, which
                    // reaches the outer catch and returns -1.
                    if (frequencyOption.getNumberOfWeeks() != null && frequencyOption.getNumberOfWeeks().length() > 0) {
                        daysOfWeek = "COUNT=" + Integer.parseInt(frequencyOption.getNumberOfWeeks()) * frequencyOption.getDayOfWeek().size() + ";" + daysOfWeek;
                    }

                }
                if (frequencyOption.getMonthDates() != null && frequencyOption.getMonthDates().size() > 0) {
                    String ByMonthDays = "BYMONTHDAY=" + TextUtils.join(",", frequencyOption.getMonthDates());
                    daysOfMonth = ByMonthDays;
                }

                if (daysOfWeek.trim().length() > 0)
                    rrule = rrule + ";" + daysOfWeek;


                if (daysOfMonth.trim().length() > 0) {
                    rrule = rrule + ";" + daysOfMonth;
                }
                cv.put(CalendarContract.Events.RRULE, rrule);
                Print.printMessage("AddEvent", rrule);

            }
            // WRITE_CALENDAR is checked only here, after the values are built; without it nothing
            // is inserted and -1 is returned. The new id is the last path segment of the returned
            // uri, so a uri ending in /57 gives 57.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                Uri newEvent = cr.insert(CalendarContract.Events.CONTENT_URI, cv);
                if (newEvent != null) {
                    long id = Long.parseLong(newEvent.getLastPathSegment());
                    return id;
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
            Print.printMessage("AddEvent", "Failed");
        }
        return -1;
    }

    /**
     * Needs READ_CALENDAR. It takes the row reached by moveToLast, the last calendar in the
     * provider's default order, and caches its _ID in calendarId so later calls skip the query.
     * Without permission, or with no calendars, "-1" is returned and the next call tries again.
     */
    private static String getCalendarId(Context context) {
        if (calendarId.equalsIgnoreCase("-1")) {
            ContentResolver cr = context.getContentResolver();
            Cursor calCursor;
            Uri calUri = CalendarContract.Calendars.CONTENT_URI;

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                calCursor = cr.query(calUri, null, null, null, null);
                if (calCursor.moveToLast()) {
                    calendarId = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Calendars._ID));
                }
            }
        }
        return calendarId;

    }


    /**
     * Returns a circular copy, first scaled without filtering to a defaultWidth square. A circle
     * is drawn on a transparent canvas and the bitmap is composited onto it. With defaultWidth 100
     * the circle is centred at (50.7, 50.7) with radius 50.1. If memory runs out or anything else
     * fails, the input bitmap is returned unchanged. A null input gives null.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap, int defaultWidth) {
        if (bitmap == null)
            return null;
        Bitmap output = bitmap;
        try {
            Bitmap scaled = bitmap;
            // Scaling is skipped when the bitmap is already a defaultWidth square; non-square
            // input is stretched to a square, not cropped.
            if (bitmap.getWidth() != defaultWidth || bitmap.getHeight() != defaultWidth) {
                scaled = Bitmap.createScaledBitmap(bitmap, defaultWidth, defaultWidth, false);
            }
            Bitmap circle = Bitmap.createBitmap(scaled
                    .getWidth(), scaled.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circle);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, scaled.getWidth(), scaled
                    .getHeight());


       /* Circular mask */
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.parseColor("#BAB399"));
            canvas.drawCircle(scaled.getWidth() / 2f + 0.7f, scaled
                    .getHeight() / 2f + 0.7f, scaled.getWidth() / 2f + 0.1f, paint);

            // SRC_IN keeps the bitmap's pixels only where the circle was painted, so the circle's
            // paint colour never shows; only its coverage matters.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(scaled, rect, rect, paint);
            output = circle;
        } catch (OutOfMemoryError e) {
            Print.printMessage("Functions", "getCroppedBitmap out of memory");
        } catch (Exception e) {
            Print.printMessage("Functions", "getCroppedBitmap ", e);
        }
        return output;
    }

    /**
     * Resets the multi-step report form. It removes each saved form section from preferences,
     * including vehicle forms for indexes 0 through Constants.vehicalTotal inclusive, and resets
     * the selections, navigation flags and positions held in static fields. It also sets
     * MainActivity.instance to null, so code that then uses it, such as createShortcut, needs a
     * new instance first.
     */
    public static void clearApplicationData(Context context) {

        AppPreference.getInstance(context).removeLocationForm();
        for (int y = 0; y <= Constants.vehicalTotal; y++) {
            AppPreference.getInstance(context).removeVehicleForm(y);
        }
        AppPreference.getInstance(context).removeInspectionForm();
        AppPreference.getInstance(context).removeOffender();
        AppPreference.getInstance(context).removeVictim();

        AppPreference.getInstance(context).removeWitness();

        AppPreference.getInstance(context).removeCommander();

        AppPreference.getInstance(context).removeFormData();
        Constants.selCategory = -1;
        Constants.selSubcategory = -1;
        Constants.selCategory_id = "";
        Constants.selSubcategory_id = "";
        Constants.selSubcat_autoresponse_text = "";
        Constants.RAI_CategoryName = "";
        Constants.subCat_Name = "";
        Constants.Inspect_street = "";
        Constants.Inspect_cross = "";
        Constants.performOn_zero = true;
        Constants.goto_Location = false;
        Constants.goto_Inspection = false;
        Constants.goto_Vehicle = false;
        Constants.goto_Addnotes = false;
        Constants.goto_Offender = false;
        Constants.goto_Victim = false;
        Constants.goto_Witness = false;
        Constants.goto_CommendOfficer = false;
        Constants.goto_FormData = false;

        Constants.CATEGORY_TYPE = "";
        Constants.CATEGORY_TYPE_ID = "";
        Constants.ISSUE_CAT_ID = "";
        Constants.ISSUE_ACCESS = "";
        Constants.ENABLE_DUPLICATE_ISSUE = false;


        CommonFragment.selectedCategory = 0;
        CommonFragment.selectedSubCategory = 0;
        Constants.SubCat_Pos = 0;
        Constants.Cat_Pos = 0;
        MainActivity.menuSIndex = -1;
        MainActivity.instance = null;
        Constants.businessPager_Pos = 0;
    }

    /**
     * @param childDir file path
     * @return whether directory deleted or not
     */
    public static boolean deleteDir(File childDir) {
        // Deletes depth-first, removing children before their directory. The first child that
        // cannot be deleted stops the walk and returns false, leaving the rest in place. A plain
        // file is just deleted, and null returns false.
        if (childDir != null && childDir.isDirectory()) {
            String[] children = childDir.list();
            if (children != null) {
                for (String aChildern : children) {
                    boolean success = deleteDir(new File(childDir, aChildern));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return childDir != null && childDir.delete();
    }


    /**
     * Creates the path as directories with mkdirs. The message prints only when directories were
     * actually created; an existing path is left alone.
     */
    public static void createFile(File file) {

        // Create the storage directory if it does not exist
        if (file != null && file.mkdirs()) {
            Print.printMessage("File Created.");
        }
    }

    /**
     * Deletes only an existing path. File.delete fails on a non-empty directory, and that failure
     * is silent.
     */
    public static void removeFile(File file) {
        try {
            if (file != null && file.exists() && file.delete()) {
                Print.printMessage("File Removed.");
            }
        } catch (Exception e) {
        }
    }


    /**
     * Removes every space character, not just those at the ends, and turns null into "". Tabs and
     * other whitespace stay, so "a b\tc" becomes "ab\tc".
     */
    public static String trim(String string) {
        string = string != null ? string.replaceAll(" ", "") : "";
        return string;
    }

    /**
     * Returns the real display height minus the usable height. For example, real 2340 and usable
     * 2214 pixels give 126; with no difference it returns 0.
     */
    public static int getSoftButtonHeight(WindowManager windowManager) {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int usableHeight = dm.heightPixels;
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        int realHeight = dm.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }

    /**
     * Builds a directions web service request for JSON output from the two coordinates; for
     * example origin 12.5,77.1 becomes "origin=12.5,77.1".
     */
    public static String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor disabled
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;


        return url;
    }


    /**
     * @param context Clear cache Data
     */
    public static void clearCache(final Context context) {
        // Runs off the main thread through AsyncTask and deletes only cache entries whose names
        // end in .zip or start with temp, which covers the files made by createTemporalFile. Other
        // cache contents survive, and every error is swallowed.
        try {
            new AsyncTask<Void, Void, Void>() {
                /*
       * (non-Javadoc)
       *
       * @see android.os.AsyncTask#doInBackground(Params[])
       */
                @SuppressWarnings("deprecation")
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        final File cachedir = context.getCacheDir();
                        if (cachedir.exists()) {
                            String[] children = cachedir.list();
                            if (children != null) {
                                for (String children1 : children) {
                                    if (children1.endsWith(".zip") || children1.startsWith("temp"))
                                        deleteDir(new File(cachedir, children1));
                                }
                            }

                        }
                    } catch (Exception e) {
                    }
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Checks length only, 14 to 20 characters inclusive. A formatted "(555) 123-4567" has exactly
     * 14 and passes, while the bare digits 5551234567 do not. Null throws.
     */
    public static boolean chkPhoneNumber(String phoneNumber) {
        return phoneNumber.length() >= 14 && phoneNumber.length() <= 20;
    }

    /**
     * Converts the straight-line distance from metres to miles and rounds it to two decimals, so
     * 2500 m gives 1.55 mi. An end location with latitude or longitude exactly 0 counts as
     * unknown. Any result that rounds to 0 hides the view instead of showing a zero distance.
     */
    public static void getDistanceMile(TextView tv_distance, Location startLocation, Location endLocation) {
        double distanceInMiles = 0.00;
        if (startLocation != null && endLocation != null && endLocation.getLatitude() != 0 && endLocation.getLongitude() != 0) {
            distanceInMiles = startLocation.distanceTo(endLocation);
        }
        distanceInMiles = distanceInMiles * 0.000621371;
        distanceInMiles = roundToDecimal(distanceInMiles);
        final String DISTANCE_UNIT = " mi";

        if (distanceInMiles > 0.00) {
            tv_distance.setVisibility(View.VISIBLE);
            tv_distance.setText(distanceInMiles + DISTANCE_UNIT);
        } else {
            tv_distance.setVisibility(View.GONE);
        }
    }

    /**
     * No rounding here, unlike the TextView overload; the same zero-coordinate rule makes the
     * distance 0.
     */
    public static double getDistanceMile(Location startLocation, Location endLocation) {
        return getDistanceInMeter(startLocation, endLocation) * 0.000621371;
    }

    public static double getDistanceInMeter(Location startLocation, Location endLocation) {
        double distance = 0.00;
        if (startLocation != null && endLocation != null && endLocation.getLatitude() != 0 && endLocation.getLongitude() != 0) {
            distance = startLocation.distanceTo(endLocation);
        }
        return distance;
    }

    /**
     * Keeps at most two decimals and drops trailing zeros, using the formatter's half-even
     * rounding. For example 1.234 gives 1.23, 1.5 stays 1.5, and 123.456 gives 123.46.
     */
    public static double roundToDecimal(double value) {
        // Dot-decimal symbols so Double.parseDouble can read the result back
        DecimalFormat decimalFormat = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(decimalFormat.format(value));
    }

    /**
     * Inflates one hours row with a null parent, so layout params from the XML root are not
     * applied. The first text argument goes into hoo_title and the second into hoo_time. Returns
     * null when no inflater is given.
     */
    public static View getHoursItem(LayoutInflater layoutInflater, String time, String day) {

        if (layoutInflater != null) {
            @SuppressLint("InflateParams")
            View view = layoutInflater.inflate(R.layout.ho_operation_item, null);
            CustomTextView am_Pm = view.findViewById(R.id.hoo_title);
            CustomTextView timing = view.findViewById(R.id.hoo_time);

            am_Pm.setText(time);
            timing.setText(day);
            return view;
        } else {
            return null;
        }
    }

    /**
     * Fills tv_hours with an open or closed status for a Business or Places object. It walks
     * Constants.shortWEEK_DAYS in declared order and passes each position to getTimingSlot, where
     * 0 reads Sunday and 6 Saturday, so the enum order must match that switch. It keeps today's
     * slots, the first later day with hours and the earliest earlier day with hours. If today
     * yields no text, for instance after closing, the later day is used, otherwise the earlier
     * day, which recurs next week.
     */
    public static void todayTiming(Context context, Object business, CustomTextView tv_hours) {

        String today = getDayLetter();

        String[] today_time = null;
        String todayHeader = null;

        String[] beforeTimeSlot = null;
        String beforeDay = null;

        String[] afterTimeSlot = null;
        String afterDay = null;
        boolean isTodayFound = false;
        int i = 0;

        for (Constants.shortWEEK_DAYS value : Constants.shortWEEK_DAYS.values()) {
            if (today.equalsIgnoreCase(value.toString())) {
                isTodayFound = true;
                today_time = getTimingSlot(i, business);
                todayHeader = Constants.shortWEEK_DAYS.values()[i].toString();
            } else {
                if (isTodayFound) {
                    String[] slot = getTimingSlot(i, business);
                    if (slot != null && slot[0].trim().length() > 0) {
                        afterTimeSlot = slot;
                        afterDay = Constants.shortWEEK_DAYS.values()[i].toString();
                        break;
                    }
                } else if (beforeTimeSlot == null) {
                    beforeTimeSlot = getTimingSlot(i, business);
                    beforeDay = Constants.shortWEEK_DAYS.values()[i].toString();
                    if (beforeTimeSlot != null && beforeTimeSlot[0].trim().length() == 0) {
                        beforeTimeSlot = null;
                        beforeDay = null;
                    }
                }
            }
            i++;
        }

        String timeToShow = "";

        // getTimeSlotData in current-day mode returns text only when the current time is before or
        // within one of today's slots.
        if (today_time != null && today_time.length > 0 && hasTimeSlotData(today_time)) {
            timeToShow = getTimeSlotData(today_time, false, null);
            tv_hours.setText(formatOpenHoursText(context, timeToShow));
        }

        // Closed - Opens
        if (timeToShow != null && timeToShow.trim().length() == 0) {

            String[] timeToUse = null;
            String dayToUse = null;
            if (afterTimeSlot != null)
                timeToUse = afterTimeSlot;
            else
                timeToUse = beforeTimeSlot;

            if (timeToUse == afterTimeSlot) {
                dayToUse = afterDay;
            } else {
                dayToUse = beforeDay;
            }
            if (timeToShow.trim().length() == 0 && timeToUse != null && hasTimeSlotData(timeToUse)) {
                timeToShow = getTimeSlotData(timeToUse, true, dayToUse);
                tv_hours.setText(formatOpenHoursText(context, timeToShow));
            } else if (afterTimeSlot == null && beforeTimeSlot == null) {
                // When no other day has hours, today's own slot is shown as the next opening under
                // today's name; if a fallback day was found but had no usable data, the text is
                // cleared instead.
                timeToUse = today_time;
                timeToShow = getTimeSlotData(timeToUse, true, todayHeader);
                tv_hours.setText(formatOpenHoursText(context, timeToShow));
            } else
                tv_hours.setText("");
        }

        // The view is made visible in every case, even when the text is empty.
        tv_hours.setVisibility(View.VISIBLE);
    }


    /**
     * Colours the status word: the first 5 characters ("Open ") in green, otherwise the first 6
     * ("Closed") in red. Its only callers pass getTimeSlotData output, which starts with one of
     * those words or is empty; empty text gets no span.
     */
    private static Spannable formatOpenHoursText(Context context, String text) {
        Spannable spannable = new SpannableString(text);
        if (text.trim().length() > 0) {

            if (text.startsWith("Open")) {
                spannable.setSpan(new ForegroundColorSpan(context.getColor(R.color.hours_green)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannable.setSpan(new ForegroundColorSpan(context.getColor(R.color.hours_red)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * True when the first slot has non-blank text. A null or empty array gives false, the latter
     * through the catch.
     */
    private static boolean hasTimeSlotData(String[] slots) {
        boolean validate = false;

        try {
            if (slots != null && slots[0].trim().length() > 0) {
                validate = true;
            } else {
                validate = false;
            }
        } catch (Exception ex) {
            validate = false;
        }
        return validate;
    }

    /**
     * Each slot reads like "09:00 AM to 05:00 PM": "to" becomes "-" and the text is split into
     * from and to, each parsed as "hh:mm aa" onto today's date. In current-day mode, a time within
     * the range gives "Open - Close 05:00 PM" and a time before it gives "Closed - Opens 09:00
     * AM". Later slots overwrite earlier ones. With nextSlot the text is "Closed - Opens <nextDay>
     * 09:00 AM". A slot that fails to parse is skipped.
     */
    private static String getTimeSlotData(String[] timeSlots, boolean nextSlot, String nextDay) {
        String timeSlotData = "";
        if (timeSlots != null) {
            Calendar currentCalendar = Calendar.getInstance();
            Calendar CSFrom = Calendar.getInstance();
            Calendar CSTo = Calendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
            Date date_from;
            Date date_to;
            Calendar latestHour = null;

            for (String time_slot : timeSlots) {
                try {

                    Print.printMessage("getTimeSlotData()", " " + time_slot.trim());
                    String time_slot_data[] = time_slot.trim().replace("to", "-").split("-");
                    String from = time_slot_data[0].trim();
                    String to = time_slot_data[1].trim();
                    Calendar calendar = Calendar.getInstance();
                    date_from = sdf.parse(from);
                    if (date_from != null)
                        calendar.setTime(date_from);

                    CSFrom.set(Calendar.HOUR, calendar.get(Calendar.HOUR));
                    CSFrom.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                    CSFrom.set(Calendar.MILLISECOND, 0);
                    CSFrom.set(Calendar.AM_PM, calendar.get(Calendar.AM_PM));

                    date_to = sdf.parse(to);
                    if (date_to != null)
                        calendar.setTime(date_to);
                    CSTo.set(Calendar.HOUR, calendar.get(Calendar.HOUR));
                    CSTo.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                    CSTo.set(Calendar.MILLISECOND, 0);
                    CSTo.set(Calendar.AM_PM, calendar.get(Calendar.AM_PM));

                    if (currentCalendar.getTimeInMillis() >= CSFrom.getTimeInMillis() && currentCalendar.getTimeInMillis() < CSTo.getTimeInMillis() && currentCalendar.get(Calendar.DATE) == CSFrom.get(Calendar.DATE) && !nextSlot) {
                        timeSlotData = "Open - Close " + time_slot_data[1].trim();
                    } else if (currentCalendar.getTimeInMillis() < CSFrom.getTimeInMillis() && currentCalendar.get(Calendar.DATE) == CSFrom.get(Calendar.DATE) && !nextSlot) {
                        timeSlotData = "Closed - Opens " + time_slot_data[0].trim();
                    } else if ((latestHour == null || latestHour.before(CSFrom)) && nextSlot) {
                        timeSlotData = "Closed - Opens " + nextDay + " " + time_slot_data[0].trim();
                        latestHour = CSFrom;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return timeSlotData;
    }

    /**
     * Splits the stored hours for weekday i (0 Sunday to 6 Saturday) on the literal "||", so
     * "09:00 AM to 12:00 PM||01:00 PM to 05:00 PM" gives two slots. Returns null for any other
     * object type, for an index outside 0 to 6, or when the getter returns null, because that
     * NullPointerException is swallowed.
     */
    private static String[] getTimingSlot(int i, Object business) {
        String[] time_slots = null;
        switch (i) {
            case 0:
                try {
                    if (business instanceof Business)
                        time_slots = ((Business) business).getBusiness_hours_sun().trim().split("\\|\\|");
                    else if (business instanceof Places)
                        time_slots = ((Places) business).getPlaceOpenHoursSun().trim().split("\\|\\|");
                } catch (Exception ignored) {

                }
                break;
            case 1:
                try {
                    if (business instanceof Business)
                        time_slots = ((Business) business).getBusiness_hours_mon().trim().split("\\|\\|");
                    else if (business instanceof Places)
                        time_slots = ((Places) business).getPlaceOpenHoursMon().trim().split("\\|\\|");
                } catch (Exception ignored) {
                }
                break;
            case 2:
                try {
                    if (business instanceof Business)
                        time_slots = ((Business) business).getBusiness_hours_tue().trim().split("\\|\\|");
                    else if (business instanceof Places)
                        time_slots = ((Places) business).getPlaceOpenHoursTue().trim().split("\\|\\|");
                } catch (Exception ignored) {
                }
                break;
            case 3:
                try {
                    if (business instanceof Business)
                        time_slots = ((Business) business).getBusiness_hours_wed().trim().split("\\|\\|");
                    else if (business instanceof Places)
                        time_slots = ((Places) business).getPlaceOpenHoursWed().trim().split("\\|\\|");
                } catch (Exception ignored) {
                }
                break;
            case 4:
                try {
                    if (business instanceof Business)
                        time_slots = ((Business) business).getBusiness_hours_thu().trim().split("\\|\\|");
                    else if (business instanceof Places)
                        time_slots = ((Places) business).getPlaceOpenHoursThu().trim().split("\\|\\|");
                } catch (Exception ignored) {
                }
                break;
            case 5:
                try {
                    if (business instanceof Business)
                        time_slots = ((Business) business).getBusiness_hours_fri().trim().split("\\|\\|");
                    else if (business instanceof Places)
                        time_slots = ((Places) business).getPlaceOpenHoursFri().trim().split("\\|\\|");
                } catch (Exception ignored) {
                }
                break;
            case 6:
                try {
                    if (business instanceof Business)
                        time_slots = ((Business) business).getBusiness_hours_sat().trim().split("\\|\\|");
                    else if (business instanceof Places)
                        time_slots = ((Places) business).getPlaceOpenHoursSat().trim().split("\\|\\|");
                } catch (Exception ignored) {
                }
                break;
        }

        return time_slots;
    }

    /**
     * Returns the upper-cased weekday abbreviation in the US locale. todayTiming compares it
     * case-insensitively with the enum names.
     */
    private static String getDayLetter() {

        SimpleDateFormat formatter = new SimpleDateFormat("EEE", Locale.US);
        Date date = new Date();
        return formatter.format(date).toUpperCase();
    }

    /**
     * Compiles EMAIL_PATTERN on every call and requires the whole string to match; null throws.
     */
    public static boolean validateEmail(String email) {
        Pattern pattern = Pattern.compile(Functions.EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Tries formats in order and stops at the first match. They include plain digit runs of 10, 8,
     * 6 or 7, and 555-123-4567 with dash, dot or whitespace separators. Also accepted are the
     * dashed form with an x or ext extension of 3 to 5 digits, such as "555-123-4567 x123", the
     * form "(555)-123-4567", and 10 to 13 digits with an optional leading plus. A 9-digit run such
     * as 123456789 fails.
     */
    public static boolean validatePhoneNumber(String phoneNumber) {
        if (phoneNumber.matches("\\d{10}")) return true;
        else if (phoneNumber.matches("\\d{8}")) return true;
        else if (phoneNumber.matches("\\d{6}")) return true;
        else if (phoneNumber.matches("\\d{7}")) return true;
        else if (phoneNumber.matches("\\d{3}[-\\.\\s]\\d{3}[-\\.\\s]\\d{4}"))
            return true;
        else if (phoneNumber.matches("\\d{3}-\\d{3}-\\d{4}\\s(x|(ext))\\d{3,5}"))
            return true;
        else if (phoneNumber.matches("\\(\\d{3}\\)-\\d{3}-\\d{4}"))
            return true;
        else if (phoneNumber.matches("^+[1-9]{1}[0-9]{10}$"))
            return true;
        else return phoneNumber.matches("^[+]?[0-9]{10,13}$");
    }


    /**
     * Writes the text into mycity_responses under the external cache. The file name is the city
     * UDID, an underscore, fileName and extension, so the extension must carry its own dot, for
     * example ".json". Existing files are overwritten, bytes use the platform default charset, and
     * write errors are ignored.
     */
    public static void response2File(Context context, String text, String fileName, String extension) {
        String finalFileName = Utils.city_UDID + "_" + fileName + extension;
        // Create the storage directory if it does not exist
        File file = new File(context.getExternalCacheDir(), "mycity_responses");

        if (!file.exists() && file.mkdirs()) {
            Print.printMessage("Create File");
        }

        // Create a media file name
        File mediaFile = new File(file, finalFileName);

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(mediaFile);
            fos.write(text.getBytes());
            fos.close();
        } catch (IOException ignored) {
        }

    }


    /**
     * Stores the background as PNG under mycity_img, named by Constants.Main_bgImage; hasBGImage
     * reads it back. PNG is lossless, so quality 100 has no effect. The stream is closed in
     * finally even when compress throws.
     */
    public static void saveBackground(Context context, Bitmap bitmap) {
        try {
            File file = new File(context.getExternalCacheDir(), "mycity_img");
            if (!file.exists() && file.mkdirs()) {
                Print.printMessage("Create File");
            }

            // Create a media file name
            File mediaFile = new File(file, Constants.Main_bgImage);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mediaFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            } catch (Exception ignored) {
            } finally {
                if (fos != null)
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Print.printMessage(e);
                    }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the absolute path only when the file exists, otherwise "", and the has helpers below
     * pass that on so callers can test for an empty string. It also creates the mycity_img
     * directory as a side effect.
     */
    public static String getSavedImagePath(Context context, String path) {
        String savedImgPath = "";
        try {
            File file = new File(context.getExternalCacheDir(), "mycity_img");
            if (!file.exists() && file.mkdirs()) {
                Print.printMessage("Create A new file");
            }
            File mediaFile = new File(file, path);

            if (mediaFile.exists())
                savedImgPath = mediaFile.getAbsolutePath();

        } catch (Exception e) {
        }

        return savedImgPath;
    }

    /**
     * Uses the same directory as getSavedImagePath, so each save and has pair below shares a file
     * name taken from Constants. try-with-resources closes the stream, and failures are ignored.
     */
    public static void saveImage(Context context, Bitmap bitmap, String path) {
        File file = new File(context.getExternalCacheDir(), "mycity_img");
        if (!file.exists() && file.mkdirs()) {
            Print.printMessage("Create a file");
        }
        File mediaFile = new File(file, path);
        try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception ignored) {
        }
    }


    public static String hasBGImage(Context context) {

        return getSavedImagePath(context, Constants.Main_bgImage);
    }

    public static void savePlaceHolder(Context context, Bitmap bitmap) {
        saveImage(context, bitmap, Constants.default_PlaceHolder);
    }

    public static String hasPlaceHolder(Context context) {
        return getSavedImagePath(context, Constants.default_PlaceHolder);
    }

    public static void save_weatherIcon(Context context, Bitmap bitmap) {
        saveImage(context, bitmap, Constants.weather_icon);
    }

    public static String has_weatherIcon(Context context) {
        return getSavedImagePath(context, Constants.weather_icon);
    }


    /**
     * Picks the loading, empty and failure images for Universal Image Loader. With isRound and a
     * positive radius, the placeholder is cropped to a circle of density times radius pixels, so
     * radius 40 at density 2 gives 80 px. With isRound alone the placeholder is used unchanged;
     * otherwise the launcher icon is used. All options cache in memory and on disk, and any
     * exception falls back to the launcher icon options.
     */
    public static DisplayImageOptions getDisplayOptions(Context context, int radius, boolean isRound) {
        DisplayImageOptions displayImageOptions;
        try {
            if (radius > 0 && isRound) {
                displayImageOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true).showImageOnLoading(new BitmapDrawable(context.getResources(), getCroppedBitmap(Constants.urlPlaceholder, (int) (Global.density * radius))))
                        .showImageForEmptyUri(new BitmapDrawable(context.getResources(), getCroppedBitmap(Constants.urlPlaceholder, (int) (Global.density * radius))))
                        .showImageOnFail(new BitmapDrawable(context.getResources(), getCroppedBitmap(Constants.urlPlaceholder, (int) (Global.density * radius))))
                        .build();
            } else if (isRound) {

                displayImageOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true).showImageForEmptyUri(new BitmapDrawable(Constants.urlPlaceholder))
                        .showImageOnFail(new BitmapDrawable(Constants.urlPlaceholder))
                        .showImageOnLoading(new BitmapDrawable(Constants.urlPlaceholder))
                        .build();
            } else {
                displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory()
                        .showImageOnLoading(R.drawable.ic_launcher)
                        .showImageForEmptyUri(R.drawable.ic_launcher)
                        .showStubImage(R.drawable.ic_launcher)
                        .showImageOnFail(R.drawable.ic_launcher)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
            }
        } catch (Exception e) {
            displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory()
                    .showImageOnLoading(R.drawable.ic_launcher)
                    .showImageForEmptyUri(R.drawable.ic_launcher)
                    .showStubImage(R.drawable.ic_launcher)
                    .showImageOnFail(R.drawable.ic_launcher)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }

        return displayImageOptions;
    }

    /**
     * Looks up a document uri in two steps. It reads the first column of the first row and takes
     * the text after the last colon as a media id, so "image:42" gives "42". It then reads that
     * id's DATA path from external images. Being static synchronized, it locks on the class. Any
     * failure, such as an empty cursor, returns "".
     */
    synchronized public static String getImagePath(Context context, Uri uriFile) {
        String filePath = "";
        Cursor cursor = context.getContentResolver().query(uriFile, null, null, null, null);
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                String imgPath = cursor.getString(0);
                String imgId = imgPath.substring(imgPath.lastIndexOf(":") + 1);
                cursor.close();
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{imgId}, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                }
            }
        } catch (Exception ignore) {
        }

        return filePath;
    }


    /**
     * Chooses by uri. Photo-provider uris are copied to a temp file through
     * getPathFromInputStreamUri, which can yield null. Other content uris repeat the id lookup
     * above but query the same uri with the _ID selection, and copy the stream when no DATA column
     * comes back. Any other scheme, such as file, returns the uri's own path.
     */
    public static String getImagePath(Uri uri, Context context) {
        String imagePath = "";
        if (uri.toString().contains(CONTENT_PHOTOS_URI_PREFIX)) {
            imagePath = getPathFromInputStreamUri(context, uri);
        } else if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                String imgPath;
                try {
                    cursor.moveToFirst();
                    Print.printCursor("Step1", cursor);
                    imgPath = cursor.getString(0);
                    String imgId = imgPath.substring(imgPath.lastIndexOf(":") + 1);
                    cursor.close();
                    cursor = context.getContentResolver().query(uri, null, MediaStore.Images.Media._ID + " = ? ", new String[]{imgId}, null);
                    if (cursor != null) {
                        cursor.moveToFirst();

                        Print.printCursor("Step1", cursor);

                        if (cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            imagePath = cursor.getString(columnIndex);
                        } else {
                            imagePath = getPathFromInputStreamUri(context, uri);
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                imagePath = "";
            }
        } else {
            imagePath = uri.getPath();
        }
        return imagePath;
    }


    /**
     * Copies the content behind the uri into a temporary cache file and returns its path.
     */
    public static String getPathFromInputStreamUri(Context context, Uri uri) {
        // Returns null, not "", when the uri has no authority or the copy fails, so callers must
        // check for both. The input stream is closed in finally, and the temp file is left for
        // clearCache to remove.
        InputStream inputStream = null;
        String filePath = null;
        if (uri.getAuthority() != null) {
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                File photoFile = createTemporalFileFrom(context, inputStream);
                filePath = photoFile.getPath();

            } catch (Exception fne) {
                Print.log(fne);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return filePath;
    }

    /*
     create a temporal file from a media input stream
     */
    private static File createTemporalFileFrom(Context context, InputStream inputStream) throws IOException {
        // Copies in 8 KB chunks until read returns -1. A null stream returns null without creating
        // a file, and I/O errors propagate to the caller.
        File targetFile = null;
        if (inputStream != null) {
            int read;
            byte[] buf = new byte[8 * 1024];
            targetFile = createTemporalFile(context);
            OutputStream outputStream = new FileOutputStream(targetFile);
            while ((read = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, read);
            }
            outputStream.flush();
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return targetFile;
    }

    /**
     * The name is "temp" plus the current time in milliseconds plus ".jpg"; the temp prefix is
     * what clearCache matches when cleaning the cache directory.
     */
    private static File createTemporalFile(Context context) {
        return new File(context.getCacheDir(), "temp" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Reads the DATA column of the first row for the parsed uri; when the resolver returns no
     * cursor, the uri's path is returned instead.
     */
    public static String getRealPathFromURI(Context context, String imageUri) {
        Uri uri = Uri.parse(imageUri);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }


    /**
     * Captures the parent of the given view, not the view itself, from its drawing cache; the
     * bitmap is made before the cache is turned off again.
     */
    public static Bitmap getScreenShot(View view) {
        View screenView = (View) view.getParent();
        screenView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
        screenView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Saves as PNG under Screenshots in the external cache; quality 85 is ignored because PNG is
     * lossless. Nothing is written without a context or an external cache, and errors are ignored.
     */
    public static void store(Context context, Bitmap bm, String fileName) {
        if (context != null && context.getExternalCacheDir() != null) {
            final String dirPath = context.getExternalCacheDir().getAbsolutePath() + "/Screenshots";
            File dir = new File(dirPath);
            if (!dir.exists() && dir.mkdirs())
                Print.printMessage("Create dir");
            File file = new File(dir, fileName);
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                fOut.flush();
                fOut.close();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Animates a view open from 1 px to its measured height. Height 1 is set before making it
     * visible so the first frame does not show it at full size. The last frame sets WRAP_CONTENT
     * so later content changes still resize it. The duration scales with height: 300 px at density
     * 2 runs 150 ms.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // 1dp/ms
        a.setDuration((int) (targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks from the current measured height toward 0 and sets GONE on the last frame instead of
     * applying height 0. The layout height keeps its last animated value until expand overwrites
     * it.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Draws a 50 dp filled circle in the given colour with a 7 dp white ring. The ring radius is
     * reduced by half the stroke width so the stroke stays inside the bitmap. At Global.dp 3 the
     * bitmap is 150 px, the fill radius 75 and the ring radius 75 - 10.5 = 64.5. Any failure falls
     * back to a bundled marker drawable.
     */
    public static BitmapDescriptor getMarkerDescriptor(int color) {

        int markerWidth = (int) (50 * Global.dp); // Converts 50 dp to pixels.
        int markerHeight = (int) (50 * Global.dp);

        BitmapDescriptor bitmapDescriptor;

        try {
            Bitmap bitmap = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color);

            canvas.drawCircle(markerWidth / 2f, markerHeight / 2f, markerWidth / 2, paint);


            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);

            float strokeWidth = paint.getStrokeWidth();
            paint.setStrokeWidth(7 * Global.dp);
            canvas.drawCircle(markerWidth / 2f, markerHeight / 2f, markerWidth / 2 - (paint.getStrokeWidth() / 2), paint);

            paint.setStrokeWidth(strokeWidth);

            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        } catch (Exception e) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_locaotr);
        }

        return bitmapDescriptor;
    }

    /**
     * Draws the same marker in Constants.topBar_Color.
     */
    public static BitmapDescriptor getMarkerDescriptor() {
        int markerWidth = (int) (50 * Global.dp); // Converts 50 dp to pixels.
        int markerHeight = (int) (50 * Global.dp);

        BitmapDescriptor bitmapDescriptor;

        try {
            Bitmap bitmap = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Constants.topBar_Color);

            canvas.drawCircle(markerWidth / 2f, markerHeight / 2f, markerWidth / 2, paint);


            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);

            float strokeWidth = paint.getStrokeWidth();
            paint.setStrokeWidth(7 * Global.dp);
            canvas.drawCircle(markerWidth / 2f, markerHeight / 2f, markerWidth / 2 - (paint.getStrokeWidth() / 2), paint);

            paint.setStrokeWidth(strokeWidth);

            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        } catch (Exception e) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_locaotr);
        }

        return bitmapDescriptor;
    }

    /**
     * Rotates to match the EXIF orientation of the file at path for 90, 180 and 270. Normal,
     * mirrored and unknown orientations return the bitmap unchanged, as does an unreadable file.
     * rotateImage returns null when memory runs out, and that null is passed on.
     */
    public static Bitmap imageOrientationValidator(Bitmap bitmap, String path) {

        ExifInterface ei;
        try {
            ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(bitmap, 270);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public enum MediaCallingType {
        SINGLE_IMAGE,
        MULTIPLE_IMAGE,
        TAKE_PHOTO,
    }

    /**
     * Filtering is on for smoother edges; a 90 or 270 degree rotation swaps width and height in
     * the result.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Bitmap rotatedImage = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try {
            rotatedImage = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        } catch (OutOfMemoryError error) {
            error.printStackTrace();

        }
        return rotatedImage;
    }

    /**
     * Returns {day, time}. day is "Today" when the day-of-year of millis equals today's, otherwise
     * the MM/dd/yyyy text from getDate. time uses the 12-hour field padded to two characters with
     * a space, so 3:07 PM becomes " 3:07 PM".
     */
    public static String[] parseMillis(long millis) {
        Calendar nowCal = Calendar.getInstance();
        int dayOfYear = nowCal.get(Calendar.DAY_OF_YEAR);
        nowCal.setTimeInMillis(millis);
        String day = String.valueOf(dayOfYear).equals(String.valueOf(nowCal.get(Calendar.DAY_OF_YEAR))) ? "Today" : getDate(millis);
        String time = String.format("%2d", nowCal.get(Calendar.HOUR)) + ":" + String.format("%02d", nowCal.get(Calendar.MINUTE)) + " " + (nowCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
        return new String[]{day, time};
    }

    /**
     * Formats in the device's default time zone and locale.
     */
    public static String getDate(long milliSeconds) {
        Date date = new Date(milliSeconds);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        return dateFormat.format(date);

    }


    /**
     * Reads the asset into a buffer sized by available() and decodes it as UTF-8; returns null
     * when the asset cannot be opened or read.
     */
    public static String loadJSONFromAsset(Activity activity, String assetName) {
        String json = null;
        try {

            AssetManager manager = activity.getAssets();
            InputStream is = manager.open(assetName);

            int read;
            int size = is.available();

            byte[] buffer = new byte[size];
            read = is.read(buffer);
            Print.printMessage("Read" + read);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    /**
     * True only when accessibility is on and touch exploration is enabled, as with a screen
     * reader; any lookup failure gives false.
     */
    public static boolean isAccessibleOn(final Context context) {

        try {
            AccessibilityManager am = (AccessibilityManager) context
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
            return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * A calendar's millisecond time is the epoch instant whatever its zone, so the GMT zone does
     * not change the value, which is the current time.
     */
    public static long getOfflineTimestamp() {

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        return cal.getTimeInMillis();
    }

    /**
     * Applies the same 14 to 20 character length rule as chkPhoneNumber.
     */
    public static boolean validatePhoneNumberFormat(String phoneNo) {
        return phoneNo.length() >= 14 && phoneNo.length() <= 20;
    }

    @SuppressLint("InlinedApi")
    public static void openDefaultPDFApplicationFromUrl(Context context, String url) {

        // Asks an installed app to view the url as application/pdf; when no app handles it,
        // ActivityNotFoundException opens the in-app PDFActivity with the same url instead.
        Uri path = Uri.parse(url);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(path, "application/pdf");
        install.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(install);
        } catch (ActivityNotFoundException e) {
            openInternalPDFViewer(context, url);
        }

    }

    /**
     * Marks the url as remote with isFromAsset false and passes an empty title.
     */
    private static void openInternalPDFViewer(Context context, String url) {

        Intent i = new Intent(context, PDFActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", "");
        i.putExtra("isFromAsset", false);
        context.startActivity(i);
    }

    /**
     * Decodes the stream as UTF-8 through a 1 KB buffer and always closes the input stream; if
     * reading fails midway, the text read so far is returned.
     */
    public static String convertIntoString(InputStream inputStream) {
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return writer.toString();
    }

    /**
     * Catches every exception, so null or malformed text gives 0, where getDouble would throw on
     * null.
     */
    public static double parseDouble(String data) {
        try {
            return Double.parseDouble(data);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Removes focusability and hides the cursor so the user cannot type into the field; code can
     * still set its text.
     */
    public static void disableEditTextEditing(EditText editText) {

        try {
            editText.setOnKeyListener(null);
            editText.setCursorVisible(false);
            editText.setFocusable(false);

        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null for unparseable text. The caller's format instance is used as is, so its own
     * leniency and time zone apply.
     */
    public static Date parseDateTime(SimpleDateFormat simpleDateFormat, String time) {
        try {
            return simpleDateFormat.parse(time);
        } catch (ParseException e) {
            Print.printMessage(e);
            return null;
        }
    }

    /**
     * Deletes the local database file and the whole external cache directory, which holds the
     * saved images, responses and screenshots. It then resets the stored database timestamp,
     * version, offline data, issue filters and download status. An exception at any step silently
     * skips the steps after it.
     */
    public static void clearAllCached(BaseActivity context) {
        try {
            if (DBHelper.checkDatabse())
                DBHelper.deleteDBFile();
            deleteDir(context.getExternalCacheDir());
            AppPreference.getInstance(context).removeDBApiTimestamp();
            AppPreference.getInstance(context).setDBVersion("");
            AppPreference.getInstance(context).removeOfflineData();
            AppPreference.getInstance(context).clearFilterIssueTypeIds();
            AppPreference.getInstance(context).saveDBDownloadStatus(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Trims and then drops every remaining space. For a null address the exception is caught and
     * null is returned unchanged.
     */
    public static String removeSpace(String address) {
        try {
            return address.trim().replace(" ", "");
        } catch (Exception ex) {
            Print.printMessage(ex);
            return address;
        }
    }
    public static void openExternalURL(Context context, String clickActionUrl) {
        try {
            if (!clickActionUrl.equalsIgnoreCase("")) {
                if (!clickActionUrl.startsWith("http://")) {

                    //Append http:// with normal url.Now call app externally.
                    if (!clickActionUrl.startsWith("https://")) {
                        clickActionUrl = "http://" + clickActionUrl;
                    }
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickActionUrl));
            context.startActivity(intent);
        } catch (Exception e) {
            Print.e(e);
        }

    }
}
