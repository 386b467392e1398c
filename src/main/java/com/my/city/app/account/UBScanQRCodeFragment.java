/*
 * Turns the QR code on a bill into registration answers and submits them. The user can type the
 * code into an EditText, which onViewCreated puts in place of the layout's question views, or take
 * a photo. onActivityResult decodes the photo with ZXing, writes the text into that field and runs
 * the same register click. parseCode turns the text into a map with lower-cased keys, and
 * registerAccount posts it with RegisterExistingUBAccountAPIController. A non-null Account result
 * replaces this page with AccountFoundFragment. pictureUri is saved in the instance state because
 * the camera app runs while this fragment may be recreated.
 */
package com.my.city.app.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.adapter.DisplayHelper;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.RegisterExistingUBAccountAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.utils.UILApplication;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.Collections;

import java.util.HashMap;
import java.util.Map;

/**
 * Links an existing utility account from the QR code printed on the bill: "Scan QR code" takes a
 * picture of it with the camera app and decodes it (the code's text may also be typed). The text
 * holds the registration answers as "field=value" pairs separated by "&", ";" or new lines; they
 * are sent like the answers of the question form, and a found account opens AccountFoundFragment.
 */
public class UBScanQRCodeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Matched in onActivityResult to tell this page's camera result apart from any other result.
     */
    private static final int REQUEST_SCAN = 431;
    private EditText codeText;
    /**
     * The MediaStore entry the camera writes into. takePicture sets it and onActivityResult reads
     * it back.
     */
    private Uri pictureUri;

    public UBScanQRCodeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring it lets a result that arrives after the fragment was recreated still find
            // the picture.
            pictureUri = savedInstanceState.getParcelable("pictureUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pictureUri", pictureUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ub_add_existing_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_qrCode).setOnClickListener(this);
        view.findViewById(R.id.tv_skip).setOnClickListener(this);
        view.findViewById(R.id.btn_register).setOnClickListener(this);

        LinearLayout container = view.findViewById(R.id.ll_registrationQuestions);
        codeText = new EditText(getContext());
        // 10 dp margins at the sides and 20 dp at the top, converted to pixels for the current
        // screen.
        int margin = DisplayHelper.convertDpToPx(getContext(), 10f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin * 2, margin, 0);
        codeText.setLayoutParams(params);
        codeText.setMinLines(3);
        codeText.setHint("Code from the QR code on your bill");
        // The layout's question views are cleared, so the code field is the only input in the
        // container.
        container.removeAllViews();
        container.addView(codeText);
        MainActivity.actionbar_tv_title.setText("Scan QR Code");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_qrCode) {
            takePicture();
        } else if (v.getId() == R.id.tv_skip) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (v.getId() == R.id.btn_register) {
            Map<String, String> answers = parseCode(codeText.getText().toString());
            // An empty map covers empty text and text with no usable pair, such as "abc" or "=x".
            if (answers.isEmpty()) {
                showToast("This code does not hold account details.");
            } else {
                registerAccount(answers);
            }
        }
    }

    /**
     * The camera app writes the picture into a new MediaStore entry, as the report's photo step
     * does.
     */
    private void takePicture() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "bill_qr_code.jpg");
            // insert can return null. The capture intent then carries no output location, and
            // onActivityResult returns early because pictureUri is null.
            pictureUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
            if (UILApplication.application != null) {
                UILApplication.application.setIsOpenCameraGalleryApp(true);
            }
            startActivityForResult(intent, REQUEST_SCAN);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * The QR code of the picture fills the code field and is sent at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, a cancelled capture and a missing picture location
        // are all ignored without a message.
        if (requestCode != REQUEST_SCAN || resultCode != Activity.RESULT_OK || pictureUri == null) {
            return;
        }
        String code = decode(pictureUri);
        if (code == null) {
            showToast("No QR code was found in the picture.");
            return;
        }
        codeText.setText(code);
        // The decoded text goes through the register button's click path, so it is checked and
        // sent exactly like a typed code.
        onClick(getView().findViewById(R.id.btn_register));
    }

    /**
     * The text of the QR code in the picture, or null when it holds none.
     */
    private String decode(Uri uri) {
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data it cannot read as an image. The getWidth call
            // then throws, and the catch turns that into a null result.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One int per pixel, so a 1000 x 800 photo needs 800,000 ints.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // HybridBinarizer turns the luminance into black and white using local thresholds,
            // which copes with uneven light on a photographed bill.
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            // TRY_HARDER makes the reader search harder for a code. A failed decode throws, and
            // the catch returns null.
            return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            Print.printMessage(e);
            return null;
        }
    }

    /**
     * "field=value" pairs; field names are lower-cased like the question form's answers.
     */
    private static Map<String, String> parseCode(String code) {
        Map<String, String> answers = new HashMap<>();
        // For example, "Account=123&Zip= 90210" gives {account=123, zip=90210}. A "\r" left from
        // Windows line ends is removed by trim.
        for (String pair : code.split("[&;\\n]")) {
            int index = pair.indexOf('=');
            // index > 0 drops pieces that have no "=" or nothing before it. Only the first "="
            // splits a piece, so a value may itself contain "=".
            if (index > 0) {
                String key = pair.substring(0, index).trim().toLowerCase();
                String value = pair.substring(index + 1).trim();
                if (key.length() > 0 && value.length() > 0) {
                    // A later duplicate key overwrites an earlier one. Pairs whose key or value is
                    // empty after trimming are skipped.
                    answers.put(key, value);
                }
            }
        }
        return answers;
    }

    private void registerAccount(Map<String, String> answers) {
        try {
            RegisterExistingUBAccountAPIController controller = RegisterExistingUBAccountAPIController.newInstance(getContext());
            controller.postData(answers);
            // Here the callback is handed straight to startWebService, whereas the removal flow in
            // EditUtilityAccountInfoFragment sets its callback first.
            controller.startWebService(new WebControllerCallback<Account>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(Account result) {
                    dismissProgressDialog();
                    // A success with no Account body leaves the user on this page with no message.
                    if (result != null) {
                        openAccountFoundPage(result);
                    }
                }

                @Override
                public void postFail(APIController controller, String message) {
                    dismissProgressDialog();
                    showToast(message);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    // Network errors and expired tokens show the same generic message.
                    showToast(getString(R.string.something_wrong_try_again_later));
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                    showToast(getString(R.string.something_wrong_try_again_later));
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Back from AccountFoundFragment returns to this page because the replace is put on the back
     * stack.
     */
    private void openAccountFoundPage(Account account) {
        AccountFoundFragment fragment = new AccountFoundFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("account", account);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
