// Small stand-in for br.com.sapereaude.maskedEditText.MaskedEditText (no registry serves it): an
// EditText that formats what is typed through a mask. Only the behaviour the app relies on
// (setText/getText of a masked phone number) is provided.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Formats input with a mask in which each '#' takes one digit and every other character is
 * copied as is, e.g. "5551234567" with "(###) ###-####" shows "(555) 123-4567". Literal
 * characters are written only up to the last typed digit, so an empty field stays empty. The
 * mask comes from the optional layout attribute "mask" (app namespace), otherwise the US phone
 * mask is used.
 */
public class MaskedEditText extends AppCompatEditText {

    private static final String DEFAULT_MASK = "(###) ###-####";
    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";

    private String mask = DEFAULT_MASK;
    private boolean formatting;

    public MaskedEditText(Context context) {
        super(context);
        init(null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            String fromLayout = attrs.getAttributeValue(APP_NAMESPACE, "mask");
            if (fromLayout != null && fromLayout.indexOf('#') >= 0) {
                mask = fromLayout;
            }
        }
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String formatted = applyMask(s.toString());
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
            }
        });
        // Text set from the layout before the watcher existed is formatted too.
        CharSequence current = getText();
        if (current != null && current.length() > 0) {
            setText(current);
        }
    }

    private String applyMask(String input) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            char m = mask.charAt(i);
            if (m == '#') {
                out.append(digits.charAt(next++));
            } else {
                out.append(m);
            }
        }
        return out.toString();
    }
}
