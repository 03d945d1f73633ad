/*
 * Password entry screen for the lock flow. newInstance stores the mode in the arguments, onCreate
 * reads it back, and onCreateView sets the message and button labels for that mode, then resets
 * the field. A text watcher keeps the next button enabled only while the field holds text. The
 * host works with the screen through LockFragment's setError, getCode and reset.
 */
package com.melvevik.privshot.fragment;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvevik.privshot.R;
import com.melvevik.privshot.ui.Utils;

public class PasswordFragment extends LockFragment{

    private EditText mEditPassword;
    private Button mButtonBack;
    private Button mButtonNext;
    private int mMode;

    /**
     * An empty public constructor lets the framework recreate the fragment; the mode travels in
     * the arguments instead.
     */
    public PasswordFragment() {
    }

    public static PasswordFragment newInstance(int mode) {
        PasswordFragment fragment = new PasswordFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE,mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mMode stays 0. No case in onCreateView matches 0, so the texts stay as
        // the layout inflated them.
        if (getArguments() != null) {
            mMode = getArguments().getInt(ARG_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password, container, false);
        mEditPassword = (EditText)view.findViewById(R.id.editPassword);
        mEditPassword.addTextChangedListener(mTextWatcher);
        mButtonBack = (Button)view.findViewById(R.id.buttonBack);
        mButtonNext = (Button)view.findViewById(R.id.buttonNext);
        TextView message = (TextView)view.findViewById(R.id.message);

        switch(mMode){
            case MODE_UNLOCK:
                message.setText(R.string.enterPasswordToUnlock);
                // Unlocking has no back action; INVISIBLE hides the button but keeps its space in
                // the layout.
                mButtonBack.setVisibility(View.INVISIBLE);
                mButtonNext.setText(android.R.string.ok);
                break;
            case MODE_NEW:
                message.setText(R.string.newPassword);
                mButtonBack.setText(R.string.usePin);
                mButtonNext.setText(R.string.next);
                break;
            case MODE_CONFIRM:
                message.setText(R.string.confirmPassword);
                mButtonBack.setText(R.string.back);
                mButtonNext.setText(R.string.next);
                break;
            case MODE_CHANGE:
                message.setText(R.string.typeNewPassword);
                mButtonBack.setText(R.string.usePin);
                mButtonNext.setText(R.string.next);
                break;
        }

        // Starts every mode with an empty field, no error, focus and keyboard shown, and next
        // disabled.
        reset();

        return view;
    }

    @Override
    public void setError() {
        mEditPassword.setError(getString(R.string.errorPassword));
    }

    @Override
    public String getCode() {
        return mEditPassword.getText().toString();
    }

    @Override
    public void reset() {
        mEditPassword.getText().clear();
        mEditPassword.setError(null);
        mEditPassword.requestFocus();
        Utils.showKeyboard(getActivity(), true);
        updateUiStatus();
    }

    private void updateUiStatus() {
        // Next is enabled only for a non-empty entry, so getCode is never read as an empty string
        // through this button.
        mButtonNext.setEnabled(mEditPassword.getText().length() > 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the saved state non-empty as a workaround for Android issue 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * As a field initializer, this runs when the fragment is constructed, so the watcher already
     * exists when onCreateView adds it to the field.
     */
    private TextWatcher mTextWatcher = Utils.newTextChangedHandler(new Runnable() {
        @Override
        public void run() {
            updateUiStatus();
        }
    });
}
