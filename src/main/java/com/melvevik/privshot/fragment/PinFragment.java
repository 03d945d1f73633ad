/*
 * Collects a numeric PIN through on-screen digit buttons in one of four modes (unlock, new,
 * confirm, change). newInstance stores the mode in the arguments, onCreate reads it back, and
 * onCreateView uses it to set the prompt and the labels of the back and next buttons. Every digit
 * or delete tap goes through one shared listener, which edits the text, clears any error and
 * refreshes the button states. getCode, reset and setError override LockFragment so a caller can
 * read the PIN, clear it or flag it as wrong.
 */
package com.melvevik.privshot.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvevik.privshot.R;
import com.melvevik.privshot.ui.Utils;

public class PinFragment extends LockFragment {

    /**
     * One of the LockFragment MODE_ constants; it stays at its default of 0 when the fragment has
     * no arguments.
     */
    private int mMode;
    private EditText mEditTextPin;
    private ImageButton mButtonDelete;
    private Button mButtonBack;
    private Button mButtonNext;
    /**
     * Shared by the ten digit buttons and the delete button, so both kinds of input end in the
     * same error clearing and button update.
     */
    private View.OnClickListener mPinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Editable pin = mEditTextPin.getText();
            switch (v.getId()) {
                case R.id.buttonDelete:
                    // Guards delete on an empty PIN; with "12" the range (1, 2) removes the "2".
                    if (pin.length() > 0) {
                        pin.delete(pin.length() - 1, pin.length());
                    }
                    break;
                default:
                    // digit buttons carry their digit in the view tag
                    String num = v.getTag().toString();
                    pin.append(num);
                    break;
            }
            // Any edit drops an earlier wrong-PIN or mismatch error so it doesn't stay over the
            // new input.
            mEditTextPin.setError(null);
            updateUiStatus();
        }
    };

    public static PinFragment newInstance(int mode) {
        PinFragment fragment = new PinFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setError() {
        mEditTextPin.requestFocus();
        // Only unlock and confirm have an error text; in the other modes the call just focuses the
        // field.
        switch (mMode) {
            case MODE_UNLOCK:
                mEditTextPin.setError(getString(R.string.errorPin));
                break;
            case MODE_CONFIRM:
                mEditTextPin.setError(getString(R.string.pinsDontMatch));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMode = getArguments().getInt(ARG_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pin, container, false);
        mEditTextPin = (EditText) root.findViewById(R.id.editTextPin);
        // A null key listener stops typing into the field, so the PIN changes only through the
        // buttons below.
        mEditTextPin.setKeyListener(null);
        mButtonDelete = (ImageButton) root.findViewById(R.id.buttonDelete);
        mButtonBack = (Button) root.findViewById(R.id.buttonBack);
        mButtonNext = (Button) root.findViewById(R.id.buttonNext);

        TextView message = (TextView) root.findViewById(R.id.message);

        switch (mMode) {
            case MODE_UNLOCK:
                message.setText(R.string.enterPinToUnlock);
                // Unlock has no earlier step, so the back button is hidden but still takes up its
                // space.
                mButtonBack.setVisibility(View.INVISIBLE);
                mButtonNext.setText(android.R.string.ok);
                break;
            case MODE_NEW:
                message.setText(R.string.newPin);
                // In new mode, and in change mode below, the back button carries the use-password
                // label in a smaller text style.
                mButtonBack.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
                mButtonBack.setText(R.string.usePassword);
                mButtonNext.setText(R.string.next);
                break;
            case MODE_CONFIRM:
                message.setText(R.string.confirmPin);
                mButtonBack.setText(R.string.back);
                mButtonNext.setText(R.string.next);
                break;
            case MODE_CHANGE:
                message.setText(R.string.typeNewPin);
                mButtonBack.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
                mButtonBack.setText(R.string.usePassword);
                mButtonNext.setText(R.string.next);
                break;
        }

        // The third argument is the digit appended on tap; the fourth is shown after it as the
        // keypad letters, padded with non-breaking spaces so the labels line up in the monospace
        // face.
        initPinButton(root, R.id.number0, "0", "&nbsp;&nbsp;&nbsp;&nbsp;");
        initPinButton(root, R.id.number1, "1", "&nbsp;&nbsp;&nbsp;&nbsp;");
        initPinButton(root, R.id.number2, "2", "ABC&nbsp;");
        initPinButton(root, R.id.number3, "3", "DEF&nbsp;");
        initPinButton(root, R.id.number4, "4", "GHI&nbsp;");
        initPinButton(root, R.id.number5, "5", "JKL&nbsp;");
        initPinButton(root, R.id.number6, "6", "MNO&nbsp;");
        initPinButton(root, R.id.number7, "7", "PQRS");
        initPinButton(root, R.id.number8, "8", "TUV&nbsp;");
        initPinButton(root, R.id.number9, "9", "WXYZ");
        root.findViewById(R.id.buttonDelete).setOnClickListener(mPinClickListener);
        // Starts with an empty field and with Next and Delete disabled.
        reset();

        return root;
    }

    private void initPinButton(View root, int id, String number, String text) {
        Button button = (Button) root.findViewById(id);
        button.setOnClickListener(mPinClickListener);
        // Builds a two-part label: the digit large and coloured, then the letter hint small and
        // grey.
        button.setText(Html.fromHtml("<font color='#0099cc' face='monospace'><big>" + number + "</big></font> " +
                "<font color='#cccccc' face='monospace'><small>" + text + "</small></font>"));
    }

    private void updateUiStatus() {
        Editable password = mEditTextPin.getText();
        // Next and Delete are enabled only with at least one digit, so an empty code can't be
        // submitted; deleting the last digit disables both again.
        mButtonNext.setEnabled(password.length() > 0);
        mButtonDelete.setEnabled(password.length() > 0);
    }

    @Override
    public String getCode() {
        // Returns the digits as typed, e.g. "0420", with leading zeros kept because it is text.
        return mEditTextPin.getText().toString();
    }

    @Override
    public void reset() {
        mEditTextPin.getText().clear();
        mEditTextPin.setError(null);
        // Hides the soft keyboard, which the button-only field doesn't use.
        Utils.showKeyboard(getActivity(), false);
        updateUiStatus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // workaround for Android bug 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

}
