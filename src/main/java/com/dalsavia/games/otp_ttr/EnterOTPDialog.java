/*
 * Shows a dialog that collects a ten-digit mobile number, an operator, a region and a prepaid or
 * postpaid choice, then verifies the number by SMS. Confirm starts SendSMS on a background thread.
 * SendSMS prefixes the number with "91", makes a token with EncryptionUtil and sends it through
 * SimpleSmsSender. At the same time, a broadcast receiver and a 60-second timer are registered.
 * When an incoming SMS comes from the sender tag, its last five characters go to validateOTPToken,
 * which reports success and tears down the timer and receiver; if the timer fires first, the
 * layout changes depending on isOTPMandatory.
 */
package com.dalsavia.games.otp_ttr;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.ConfigVariable;
import com.dalsavia.games.social.util.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class EnterOTPDialog extends Dialog implements
        android.view.View.OnClickListener {

    private Activity activity;
    private TextView titleTextView, descTextView, hintTextView, prepaidCheck, postpaidCheck;
    private EditText editText;
    /**
     * sender_network is passed as the sender to SimpleSmsSender.send and is the substring an
     * incoming originator address must contain before its body is read as the code.
     */
    private String TAG = "EnterOTPDialog", sender_network = "TGAMES", OTPCode, msisdn, operator, circle;
    /**
     * mobNumEntered and mobForceOTP pick which confirm branch runs. isSMSSentDirectly makes
     * onCreate send at once and makes SendSMS read the number from its argument. isVerified lets
     * confirm succeed with no SMS.
     */
    private boolean mobNumEntered = false, isSmsListenerRegistered = false, isPrepaid = true, mobForceOTP, isVerified = false, isSMSSentDirectly = false, isOTPMandatory = false;
    /**
     * Static, so every dialog instance shares it; with no looper argument it binds to the looper
     * of the thread that first loads this class, and the timeout runs there.
     */
    static Handler mUpdateTimeHandler = new Handler();
    private OnOTPEnterListener onOTPEnterListener;

    /**
     * Overwritten with getKey's result inside each SendSMS run before the message is sent.
     */
    private String gameKey="YOUR_GAME_KEY_HERE";
    

    /**
     * Fires when a minute passes with no valid code. It stops SMS listening, then either offers a
     * manual re-confirm when the OTP is optional, or clears both flags and shows the full entry
     * form with a failure toast when it is mandatory.
     */
    private Runnable mUpdateTimeTask = new Runnable() {

        @Override
        public void run() {
            unregisterSMSListener();
            if (!isOTPMandatory) {
                changeDialogBoxForForceOTPVerification();
            } else {
                mobNumEntered = false;
                mobForceOTP = false;
                changeDialogBoxForRetryOTPVerification();
                Toast.makeText(activity, "Couldn't verify number", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void enterOTPCodeInTextBox(String OTPCode) {
        editText.setText(OTPCode);

    }

    void registerOTPWaitTimer() {
        // 60000 ms is one minute. Each call posts another copy, and removeCallbacks in
        // unRegisterOTPWaitTimer drops every pending copy of this runnable.
        mUpdateTimeHandler.postDelayed(mUpdateTimeTask, 60000);
    }

    void unRegisterOTPWaitTimer() {
        mUpdateTimeHandler.removeCallbacks(mUpdateTimeTask);
    }

    public EnterOTPDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public EnterOTPDialog(Activity activity, OnOTPEnterListener onOTPEnterListener) {
        super(activity);
        this.activity = activity;
        this.onOTPEnterListener = onOTPEnterListener;
    }

    /**
     * Direct-send constructor: onCreate moves straight to the verifying layout and sends to this
     * number. SendSMS prepends "91" to it, so it is expected without that prefix.
     */
    public EnterOTPDialog(String msisdn, Activity activity, OnOTPEnterListener onOTPEnterListener) {
        super(activity);
        this.activity = activity;
        this.onOTPEnterListener = onOTPEnterListener;
        this.isSMSSentDirectly = true;
        this.msisdn = msisdn;
    }

    /**
     * msisdn and isVerified are kept only for a number of exactly ten characters; otherwise they
     * stay null and false, so the verified shortcut in onClick cannot match.
     */
    public EnterOTPDialog(String msisdn, Activity activity, OnOTPEnterListener onOTPEnterListener, boolean isVerified) {
        super(activity);
        if (msisdn != null && msisdn.length() == 10) {
            this.msisdn = msisdn;
            this.isVerified = isVerified;
        }
        this.activity = activity;
        this.onOTPEnterListener = onOTPEnterListener;
    }

    /**
     * Read only when the wait timer expires: true sends the user back to full entry, false offers
     * a manual re-confirm of the number.
     */
    public void setIsOTPMandatory(boolean isOTPMandatory) {
        this.isOTPMandatory = isOTPMandatory;
    }

    public String getOperator() {
        return operator;
    }


    public String getCircle() {
        return circle;
    }

    /**
     * Reported with true after a valid code, an unchanged verified number or a manual re-confirm;
     * false is sent only when the re-confirm branch throws.
     */
    public interface OnOTPEnterListener {
        void onOTPEnter(boolean success, String msisdn, String operator, String circle, boolean isPrepaid);
    }

    public boolean isPrepaid() {
        return isPrepaid;
    }

    /**
     * Resolves resources by type and name at run time instead of through generated constants;
     * getIdentifier returns 0 when the activity's package has no such resource.
     */
    public int getResourceIdByName(String className, String name) {
        String packageName = activity.getPackageName();
        Resources res = activity.getResources();
        return res.getIdentifier(name, className, packageName);
    }

    /**
     * Starts the send, then registers the timer and the receiver at once, without waiting for the
     * send's result.
     */
    public void SendSMSFromExternalDirect(String mobNumber){
        try
        {
            new SendSMS().execute(mobNumber);
            registerOTPWaitTimer();
            registerSMSListener();

        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and every view below are found by name through getResourceIdByName.
        this.setContentView(getResourceIdByName("layout", "dialog_mob_num"));
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        titleTextView = (TextView) findViewById(getResourceIdByName("id", "title_dialog_textview"));
        descTextView = (TextView) findViewById(getResourceIdByName("id", "desc_dialog_textview"));            hintTextView = (TextView) findViewById(getResourceIdByName("id","hint_dialogbox_textview"));
        editText = (EditText) findViewById(getResourceIdByName("id", "editable_dialogbox"));
        // Limits input to ten characters, which matches the length checks in onClick.
        InputFilter filter = new InputFilter.LengthFilter(10);
        editText.setFilters(new InputFilter[]{filter});
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        Log.d("EnterOTPDialog", "+setupOperatorSpinner");
        setupOperatorSpinner();
        Log.d("EnterOTPDialog", "-setupOperatorSpinner");
        setupCircleSpinner();
        Log.d("EnterOTPDialog", "-setupCircleSpinner");

        // Prefills the box. With the verified constructor, leaving this text unchanged lets
        // confirm pass straight through.
        if (msisdn != null) {
            editText.setText(msisdn);
        }

        prepaidCheck = (TextView) findViewById(getResourceIdByName("id", "op_prepaid"));
        postpaidCheck = (TextView) findViewById(getResourceIdByName("id", "op_postpaid"));
        // Must run after both check views are found, because it sets their drawables.
        changePrepaidPostpaidPref();
        prepaidCheck.setOnClickListener(this);
        postpaidCheck.setOnClickListener(this);

        (findViewById(getResourceIdByName("id", "btn_back"))).setOnClickListener(this);
        (findViewById(getResourceIdByName("id", "btn_confirm"))).setOnClickListener(this);
        // The verifying layout is shown before sending; its substring needs msisdn non-null and at
        // least ten characters long.
        if(isSMSSentDirectly){

            changeDialogBoxForOTPVerification();
            SendSMSFromExternalDirect(msisdn);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the pending timeout and the receiver so neither acts on a stopped dialog.
        unRegisterOTPWaitTimer();
        unregisterSMSListener();
    }

    /**
     * Puts the checked drawable on the selected plan and the unchecked one on the other, based on
     * isPrepaid.
     */
    private void changePrepaidPostpaidPref() {
        if(isPrepaid){
            Log.d(TAG, "Prepaid: true");
            prepaidCheck.setCompoundDrawablesWithIntrinsicBounds(
                    getResourceIdByName("drawable", "op_checked_box_checked"),0,0,0);
            postpaidCheck.setCompoundDrawablesWithIntrinsicBounds(
                    getResourceIdByName("drawable", "op_checkbox_unchecked"), 0, 0, 0);
        } else {
            Log.d(TAG, "Prepaid: false");
            postpaidCheck.setCompoundDrawablesWithIntrinsicBounds(
                    getResourceIdByName("drawable", "op_checked_box_checked"),0,0,0);
            prepaidCheck.setCompoundDrawablesWithIntrinsicBounds(
                    getResourceIdByName("drawable", "op_checkbox_unchecked"),0,0,0);
            
        }
    }
    
    public String getMsisdn(){
    	return msisdn;
    }

    /**
     * Verifying layout: hides the pickers and both buttons and locks the box on the last ten
     * characters of msisdn, e.g. "910123456789" shows "0123456789". Setting mobNumEntered stops a
     * later confirm from starting another send. It runs after a successful send and on the direct
     * path.
     */
    private void changeDialogBoxForOTPVerification() {
        findViewById(getResourceIdByName("id", "operatorSpinner")).setVisibility(View.GONE);
        findViewById(getResourceIdByName("id", "circleSpinner")).setVisibility(View.GONE);
        findViewById(getResourceIdByName("id", "prepaid_or_postpaid_layout")).setVisibility(View.GONE);

        titleTextView.setVisibility(View.GONE);
        descTextView.setText("The number is being verified");
        hintTextView.setTextSize(16);
        editText.setText(""+msisdn.substring(msisdn.length()-10));
        editText.setEnabled(false);
        hintTextView.setText("Verifying your number...");
        hintTextView.setTextSize(16);
        mobNumEntered = true;

        Button conf = (Button) findViewById(getResourceIdByName("id", "btn_confirm"));
        conf.setVisibility(View.INVISIBLE);

        Button back = (Button) findViewById(getResourceIdByName("id", "btn_back"));
        back.setVisibility(View.INVISIBLE);

    }

    /**
     * Manual re-confirm layout for an optional OTP that timed out. The pickers stay hidden, the
     * box is editable and both buttons return. mobForceOTP routes the next confirm to accept the
     * typed number without an SMS.
     */
    private void changeDialogBoxForForceOTPVerification() {
        findViewById(getResourceIdByName("id", "operatorSpinner")).setVisibility(View.GONE);
        findViewById(getResourceIdByName("id", "circleSpinner")).setVisibility(View.GONE);
        findViewById(getResourceIdByName("id", "prepaid_or_postpaid_layout")).setVisibility(View.GONE);
        titleTextView.setVisibility(View.GONE);
        descTextView.setText("Please re-confirm your number");
        hintTextView.setTextSize(16);
        if(editText!=null) {
            Log.d("EnterOTPDialog", "Msisdn in changeDialogBoxforForceOTPVerification : " + msisdn);
        }
        editText.setText(""+msisdn.substring(msisdn.length()-10));

        editText.setEnabled(true);
        hintTextView.setText("");
        hintTextView.setVisibility(View.INVISIBLE);
        mobNumEntered = true;
        mobForceOTP = true;

        Button conf = (Button) findViewById(getResourceIdByName("id", "btn_confirm"));
        conf.setText("Confirm");
        conf.setVisibility(View.VISIBLE);

        Button back = (Button) findViewById(getResourceIdByName("id", "btn_back"));
        back.setVisibility(View.VISIBLE);


    }

     /**
      * Retry layout for a mandatory OTP that timed out. It restores the pickers and title and
      * clears both flags, so the next confirm takes the send branch again.
      */
     private void changeDialogBoxForRetryOTPVerification() {
        findViewById(getResourceIdByName("id", "operatorSpinner")).setVisibility(View.VISIBLE);
        findViewById(getResourceIdByName("id", "circleSpinner")).setVisibility(View.VISIBLE);
        findViewById(getResourceIdByName("id", "prepaid_or_postpaid_layout")).setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.VISIBLE);
        descTextView.setText("Please enter your mobile number");
        if(editText!=null) {
            Log.d("EnterOTPDialog", "Msisdn in changeDialogBoxforForceOTPVerification : " + msisdn);
        }
        editText.setText(""+msisdn.substring(msisdn.length()-10));

        editText.setEnabled(true);
        hintTextView.setText("");
        hintTextView.setVisibility(View.VISIBLE);
        mobNumEntered = false;
        mobForceOTP = false;

        Button conf = (Button) findViewById(getResourceIdByName("id", "btn_confirm"));
        conf.setText("Confirm");
        conf.setVisibility(View.VISIBLE);

        Button back = (Button) findViewById(getResourceIdByName("id", "btn_back"));
        back.setVisibility(View.VISIBLE);


    }

    /**
     * Fills the operator picker from a fixed list and stores the selected label in operator. The
     * spinner reports its initial selection after layout, so operator is normally set even if the
     * user never touches it.
     */
    private void setupOperatorSpinner() {
        // Spinner element
        Spinner spinner = (Spinner) findViewById(getResourceIdByName("id", "operatorSpinner"));

        // Spinner click listener
        spinner.setPrompt("Select Mobile Operator");
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                operator = parent.getItemAtPosition(position).toString();
                Log.d(TAG, "Operator Selected: " + operator);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Log.d("EnterOTPDialog", "in setupOperatorSpinner()");

        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        // The order here is the display order, and the selected label itself is what reaches the
        // listener as operator.
        categories.add("Aircel");
        categories.add("Airtel");
        categories.add("BSNL");
        categories.add("Cheers");
        categories.add("Idea");
        categories.add("Loop Mobile");
        categories.add("MTNL");
        categories.add("MTS");
        categories.add("Ping");
        categories.add("Reliance CDMA");
        categories.add("Reliance GSM");
        categories.add("S Tel");
        categories.add("Tata DOCOMO");
        categories.add("Uninor");
        categories.add("Videocon");
        categories.add("Virgin CDMA");
        categories.add("Virgin GSM");
        categories.add("Vodafone");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity,
                getResourceIdByName("layout", "simple_spinner_otp_item"), categories);

        // If setting the dropdown layout throws, the error is only logged and the adapter is still
        // attached below.
        try {
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
    }

    /**
     * Same pattern as the operator picker, storing the selected region label in circle.
     */
    private void setupCircleSpinner() {
        // Spinner element
        Spinner spinner = (Spinner) findViewById(getResourceIdByName("id", "circleSpinner"));

        // Spinner click listener
        spinner.setPrompt("Select Region");
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                circle = parent.getItemAtPosition(position).toString();
                Log.d(TAG, "Circle Selected: " + circle);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        categories.add("Andhra Pradesh");
        categories.add("Assam");
        categories.add("Bihar Jharkhand");
        categories.add("Chennai");
        categories.add("Delhi NCR");
        categories.add("Gujarat");
        categories.add("Haryana");
        categories.add("Himachal Pradesh");
        categories.add("Jammu Kashmir");
        categories.add("Karnataka");
        categories.add("Kerala");
        categories.add("Kolkata");
        categories.add("Madhya Pradesh Chhattisgarh");
        categories.add("Maharashtra");
        categories.add("Mumbai");
        categories.add("North East");
        categories.add("Orissa");
        categories.add("Punjab");
        categories.add("Rajasthan");
        categories.add("Tamil Nadu");
        categories.add("UP East");
        categories.add("UP West");
        categories.add("West Bengal");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity,
                getResourceIdByName("layout", "simple_spinner_otp_item"), categories);

        // Drop down layout style - list view with radio button
        try {
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == getResourceIdByName("id", "btn_confirm")) {
            // Verified shortcut: a number passed in as verified and left unchanged in the box
            // succeeds at once, with no SMS and no timer.
            if (isVerified && msisdn != null && msisdn.equals(editText.getText().toString())) {
                if (onOTPEnterListener != null) {
                    onOTPEnterListener.onOTPEnter(true, msisdn, operator, circle, isPrepaid);
                }
                dismiss();
            } else if (!mobNumEntered && operator != null && circle != null) {

                // First entry needs both pickers set and exactly ten characters. The receiver and
                // timer are registered right after the task starts, not after the send succeeds.
                if (editText.getText().length() == 10) {
                    try {
                           // From Honeycomb on, plain execute runs tasks one at a time on a shared
                           // serial executor, and the thread pool avoids that queue. No argument
                           // is passed, so doInBackground reads the box.
                           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new SendSMS().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new SendSMS().execute();
                        }

                        registerSMSListener();
                        registerOTPWaitTimer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(activity, "Please enter the correct mobile number", Toast.LENGTH_SHORT).show();
                }
            }else if(mobForceOTP){

                // Re-confirm: takes the typed number as msisdn with the "91" prefix and reports
                // success without a new SMS, e.g. 0123456789 becomes 910123456789.
                if (editText.getText().length() == 10) {
                    try {
                        msisdn="91"+editText.getText().toString();
                        if (onOTPEnterListener != null) {
                            onOTPEnterListener.onOTPEnter(true, msisdn, operator, circle, isPrepaid);
                        }
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (onOTPEnterListener != null) {
                            onOTPEnterListener.onOTPEnter(false, msisdn, operator, circle, isPrepaid);
                            dismiss();
                        }
                    }
                } else {
                    Toast.makeText(activity, "Please enter the correct mobile number", Toast.LENGTH_SHORT).show();
                }

            }
        } else if (v.getId() == getResourceIdByName("id", "btn_back")) {
            dismiss();
        } else if (v.getId() == getResourceIdByName("id", "op_prepaid")){
            isPrepaid = true;
            changePrepaidPostpaidPref();
        } else if (v.getId() == getResourceIdByName("id", "op_postpaid")){
            isPrepaid = false;
            changePrepaidPostpaidPref();
        }

    }

    /**
     * Sends the code off the main thread behind a progress dialog that cannot be cancelled.
     * onPostExecute runs on the main thread, hides the progress dialog and shows either the
     * verifying layout or a failure toast. An exception or a false send result both yield false.
     */
    private class SendSMS extends AsyncTask<String, Void, Boolean> {

        /**
         * Created along with each task, so every send gets its own progress dialog.
         */
        ProgressDialog pdia = new ProgressDialog(activity);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "in sendSMS preExecute");
            pdia.setMessage("Reaching server");
            pdia.setCancelable(false);
            pdia.setCanceledOnTouchOutside(false);
            pdia.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                Log.d(TAG, "in sendSMS doinBackground");
                // The number comes from the box, or from the task argument on the direct path.
                // Either way msisdn is rewritten with the "91" prefix, and validateOTPToken later
                // checks against that value.
                if(!isSMSSentDirectly) {
                    msisdn = "91" + editText.getText().toString();
                }else{
                    msisdn = "91" + params[0];
                }
                // The token is derived from the prefixed number, so validation must use the same
                // msisdn.
                String otp = EncryptionUtil.getOtpToken(msisdn);
                Log.d(TAG, "MSISDN : " + msisdn);

                String gameId = ConfigManager.getString(activity, ConfigVariable.GAME_ID);
      
                // The key is fetched on every send, so the current app mode and config apply each
                // time.
                gameKey=getKey(activity);
                // The text ends with the token, and the receiver takes the last five characters of
                // an incoming body as the code.
                boolean response = SimpleSmsSender.send(sender_network, msisdn , "Your Talk Time redemption code for " + activity.getResources().getString(getResourceIdByName("string", "app_name")) + " is: " + otp, null, gameId,gameKey, activity.getApplicationContext());


                Log.d(TAG, "Response of SMS send is: " + response);
                if (!response) {
                    Log.d(TAG, "Something went wrong: "+response);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Both branches cancel the progress dialog; only success switches the layout.
            if (result){
                pdia.cancel();
                changeDialogBoxForOTPVerification();
            } else {
                pdia.cancel();
                Toast.makeText(activity, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Listens for the SMS_RECEIVED broadcast on the activity's context. The flag lets
     * unregisterSMSListener skip unregisterReceiver when nothing is registered, since that call
     * would otherwise throw.
     */
    private void registerSMSListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        activity.registerReceiver(mBroadcastReceiver, intentFilter);
        isSmsListenerRegistered = true;
    }
    
    /**
     * In PROD mode the key is G_KEY with EncryptionUtil's generated part appended; in any other
     * mode it is G_KEY alone. On an incomplete config the exception is logged and null is
     * returned.
     */
    public String getKey(Context ctx){

        String key=null;

        try {

            ConfigManager.AppMode appMode = ConfigManager.getAppMode(ctx);
            if(appMode.equals(ConfigManager.AppMode.PROD)){
                key = ConfigManager.getString(ctx, ConfigVariable.G_KEY)+ EncryptionUtil.generateKey(ctx);
            }else{
                key = ConfigManager.getString(ctx, ConfigVariable.G_KEY);
            }
        } catch (IncompleteConfigException e) {
            e.printStackTrace();
        }

        return key;
    }

    /**
     * Can be called repeatedly: only the first call after a registration actually unregisters.
     */
    public void unregisterSMSListener() {
        if (isSmsListenerRegistered)
            activity.unregisterReceiver(mBroadcastReceiver);
        isSmsListenerRegistered = false;
    }

    /**
     * Builds each message from the PDUs in the broadcast. For an originator containing
     * sender_network, it keeps the last five characters as OTPCode; Math.max makes a shorter body
     * be used whole. validateOTPToken runs for every message with the latest OTPCode.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                Log.d(TAG, "Received SMS ");
                SmsMessage[] msgs = null;
                String msg_from;
                if (bundle != null) {
                    //---retrieve the SMS message received---
                    try {

                        // The "pdus" extra holds one byte array per message part.
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        msgs = new SmsMessage[pdus.length];
                        for (int i = 0; i < msgs.length; i++) {
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            msg_from = msgs[i].getOriginatingAddress();
                            String msgBody = msgs[i].getMessageBody();
                            Log.d(TAG, "Received SMS and the sender is " + msg_from + " and the msg is " + msgBody);
                            if (msg_from.contains(sender_network)) {
                                // The OTP is the last five characters of the message
                                OTPCode = msgBody.substring(Math.max(0, msgBody.length() - 5));
                                Log.d(TAG, "OTPCode is " + OTPCode);
                            }

                            validateOTPToken(OTPCode);

                        }
                    } catch (Exception e) {
                        // After any parsing failure, listening stops and only the timer can end
                        // the wait.
                        e.printStackTrace();
                        unregisterSMSListener();
                    }
                }
            }
        }
    };

    /**
     * Checks the token against the prefixed msisdn. On success it notifies the listener, dismisses
     * the dialog and cancels the timer and receiver so the timeout cannot fire later. An invalid
     * token changes nothing, and the wait continues.
     */
    void validateOTPToken(String token) {
        try {
            boolean isValid = EncryptionUtil.isValidOtpToken(msisdn, token);
            Log.d(TAG, "isValid: " + isValid);
            if (isValid){
                if (onOTPEnterListener != null) {
                    Log.d(TAG, "onOtpEnterListener is not null");
                    onOTPEnterListener.onOTPEnter(isValid, msisdn, operator, circle, isPrepaid);
                }
                dismiss();
                unRegisterOTPWaitTimer();
                unregisterSMSListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
