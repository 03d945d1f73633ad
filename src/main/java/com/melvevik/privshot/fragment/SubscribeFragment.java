/*
 * Offers sign-up for a storage plan tied to one of the device's Google accounts, or a way to skip
 * it. The account list is read again on each resume and on each checkbox click. A spinner of
 * account names plus an add-account entry shows only while the checkbox is checked. Continue with
 * the box unchecked closes the screen and opens the main activity. With it checked, AddUserTask
 * shows a progress dialog and, on a background thread, sends the chosen email, the master key pair
 * and the plan to the PrivShot API and saves the returned user info; on success it starts the
 * upload service and closes the screen.
 */
package com.melvevik.privshot.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.melvevik.privshot.R;
import com.melvevik.privshot.privShotApi.PrivShotApi;
import com.melvevik.privshot.privShotApi.model.AddUserRequest;
import com.melvevik.privshot.privShotApi.model.ClientInfo;
import com.melvevik.privshot.privShotApi.model.UserInfo;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.Crypto;
import com.melvevik.privshot.utils.Preferences;
import com.melvevik.privshot.utils.Tracker;

public class SubscribeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SubscribeFragment";

    private static final String ARG_SHOW_CHECKBOX = "ARG_SHOW_CHECKBOX";
    private Spinner mSpinner;
    private Button mButtonContinue;
    private Button mButtonAddAccount;
    private CheckBox mSignupCheckBox;
    /**
     * True when the screen is opened as a promotion: the opt-in checkbox shows instead of the
     * choose-account text, and promotion tracking events are added.
     */
    private boolean mShowCheckBox;
    private PrivShotApi mPrivShotApi;
    private UserInfo mUserInfo;

    public static SubscribeFragment newInstance(boolean showCheckBox) {
        SubscribeFragment fragment = new SubscribeFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_CHECKBOX, showCheckBox);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the selected spinner entry; AddUserTask calls this from its background thread.
     */
    private String getEmail() {
        return (String) mSpinner.getSelectedItem();
    }

    private ClientInfo getClientInfo() {
        Crypto crypto = Crypto.getInstance();
        ClientInfo clientInfo = new ClientInfo();
        // Both halves of the Crypto master key pair go into the request, each as Base64 of its
        // encoded form.
        clientInfo.setClientPublicKeyBase64(Base64.encodeToString(crypto.mMasterPublicKey.getEncoded(), Base64.DEFAULT));
        clientInfo.setClientPrivateKeyBase64(Base64.encodeToString(crypto.mMasterPrivateKey.getEncoded(), Base64.DEFAULT));
        return clientInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signupCheckBox:
                updateUiStatus();
                break;
            case R.id.buttonContinue:
                // Runs before either branch, so the dismissed-version preference is set to 16
                // whether the offer is declined or accepted.
                Preferences.setInt(Preferences.SUBSCRIPTION_PROMOTION_DISMISSED_VERSION, 16);
                if (!mSignupCheckBox.isChecked()) {
                    Tracker.trackEvent("Subscription", "Promotion denied");
                    getActivity().finish();
                    Utils.showMainActivity(getActivity());
                } else {
                    String plan = getSelectedPlan();
                    if (plan == null) {
                        Utils.showLongToast(R.string.pleaseChoosePlan);
                        break;
                    }
                    // Stays disabled while the request runs, so a second tap can't start another
                    // task; updateUiStatus enables it again after a failure.
                    mButtonContinue.setEnabled(false);
                    new AddUserTask() {
                        @Override
                        protected void onPostExecute(Exception exception) {
                            super.onPostExecute(exception);
                            // On failure the page stays, so the user can try again.
                            if (exception == null) {
                                getActivity().finish();
                                Utils.showMainActivity(getActivity());
                            }
                        }
                    }.execute();
                    // Logged as soon as the task is queued, before the server answers.
                    Tracker.trackEvent("Subscription", "Start", plan);
                    if (mShowCheckBox) Tracker.trackEvent("Subscription", "Promotion accepted");
                }
                break;
            case R.id.buttonAddAccount:
                addAccount();
                Tracker.trackEvent("Subscription", "Add account");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mShowCheckBox = getArguments().getBoolean(ARG_SHOW_CHECKBOX);
            // Counted each time onCreate runs with arguments, which includes re-creation after a
            // configuration change.
            if (mShowCheckBox) Tracker.trackEvent("Subscription", "Promotion show");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_subscribe, container, false);
        mSpinner = (Spinner) root.findViewById(R.id.spinner);
        mSpinner.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());
        mButtonContinue = (Button) root.findViewById(R.id.buttonContinue);
        mButtonContinue.setOnClickListener(this);
        mButtonAddAccount = (Button) root.findViewById(R.id.buttonAddAccount);
        mButtonAddAccount.setOnClickListener(this);
        mSignupCheckBox = (CheckBox) root.findViewById(R.id.signupCheckBox);
        mSignupCheckBox.setOnClickListener(this);
        mSignupCheckBox.setVisibility(mShowCheckBox ? View.VISIBLE : View.GONE);
        // Exactly one of the checkbox and the choose-account text is visible.
        root.findViewById(R.id.chooseAccountText).setVisibility(!mShowCheckBox ? View.VISIBLE : View.GONE);
        return root;
    }

    @Override
    public void onResume() {
        // Refreshing here picks up an account added on the system settings screen that addAccount
        // opens.
        super.onResume();
        updateUiStatus();
    }

    private void updateUiStatus() {
        // Only Google-type accounts are listed; the hasAccounts and noAccounts views swap
        // depending on whether any exist.
        Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
        boolean hasAccounts = accounts.length > 0;

        getView().findViewById(R.id.hasAccounts).setVisibility(hasAccounts ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.noAccounts).setVisibility(!hasAccounts ? View.VISIBLE : View.GONE);

        // Always enables Continue again, which also undoes the disable from a failed subscription
        // attempt.
        mButtonContinue.setEnabled(true);

        updateSpinner(accounts);
    }

    private void updateSpinner(Account[] accounts) {
        // The spinner and the warning text swap with the checkbox: the spinner shows when it is
        // checked, the warning when it is not.
        mSpinner.setVisibility(mSignupCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.warningText).setVisibility(mSignupCheckBox.isChecked() ? View.GONE : View.VISIBLE);
        if (mSignupCheckBox.isChecked()) {
            // account names followed by an "add account" entry
            String[] strings = new String[accounts.length + 1];
            for (int i = 0; i < accounts.length; i++) {
                strings[i] = accounts[i].name;
            }
            strings[accounts.length] = getString(R.string.addAccount);
            ArrayAdapter<CharSequence> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, strings);
            mSpinner.setAdapter(spinnerArrayAdapter);
        }
    }

    public void addAccount() {
        startActivity(new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT));
    }

    private class SpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // the last entry is "add account"
            if (position == parent.getAdapter().getCount() - 1) {
                addAccount();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private String getSelectedPlan() {
        // Returns the fixed plan id used both in the request and in the tracking events.
        return "storage_1_free";
    }

    private class AddUserTask extends AsyncTask<Void, Void, Exception> {

        /**
         * Set in onPreExecute and nulled after dismissal so it is dismissed only once.
         */
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog with the wait title and the subscribing message, shown on the
            // UI thread before the request starts.
            mProgressDialog = ProgressDialog.show(getActivity(),
                    getActivity().getString(R.string.pleaseWait),
                    getActivity().getString(R.string.subscribing),
                    true);
        }

        @Override
        protected Exception doInBackground(Void... params) {
            // Any exception is returned rather than thrown, so onPostExecute receives null for
            // success and the exception otherwise.
            try {
                mPrivShotApi = Utils.getApi(getActivity(), getEmail());
                AddUserRequest addUserRequest = new AddUserRequest();
                addUserRequest.setClientInfo(getClientInfo());
                addUserRequest.setPlan(getSelectedPlan());
                // Utils.callApi runs the add-user call; its result is kept in a field and saved to
                // Preferences before success is returned.
                mUserInfo = Utils.callApi(mPrivShotApi, mPrivShotApi.user().add(addUserRequest));
                Preferences.setUserInfo(mUserInfo);
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception exception) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (exception == null) {
                // On success the upload service is started with the "Subscribed" reason before the
                // screen closes.
                Utils.startUploadService("Subscribed");
                getActivity().finish();
                Utils.showLongToast(R.string.subscribed);
                Tracker.trackEvent("Subscription", "Subscribed", getSelectedPlan());
            } else {
                Tracker.trackEvent("Subscription", "Error", exception.toString());
                Utils.showLongToast(R.string.networkError);
                // On failure the screen stays, and updateUiStatus enables Continue for another
                // try.
                updateUiStatus();
            }
        }
    }

}
