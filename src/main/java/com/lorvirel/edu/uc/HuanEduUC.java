/*
 * Provides a single shared sign-in helper for a TV client: it reports device details to a web
 * service, logs a user in or registers them, and reports the resulting eduId through a UcCallback.
 * Credentials can come from saved preferences (a silent login), from a dialog with typed fields,
 * or from a QR code that a phone scans; a timestamp signId links the QR code to a later poll for
 * the result. Every network call runs in an AsyncTask, which posts form data or builds a GET query
 * through HttpUtil. The outcome is then handled on the UI thread, where success stores the eduId
 * and credentials in the default SharedPreferences and one dialog at a time is swapped in. Because
 * the instance is shared, the context, callback, credentials and current dialog are overwritten by
 * whichever public method was called last.
 */
package com.lorvirel.edu.uc;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.dravazo.devicesinfo.devices.Device;
import com.dravazo.devicesinfo.devices.DeviceFactory;
import com.lorvirel.edu.task.utils.GlobalMethod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class HuanEduUC implements OnClickListener {

    private static final String TAG = HuanEduUC.class.getSimpleName();

    /**
     * Created eagerly and never replaced, so every caller shares the same fields; each public
     * entry point overwrites mContext and, for login and getEduIdByMac, mCallback.
     */
    static HuanEduUC instance = new HuanEduUC();
    /**
     * Only space characters are removed after trimming, so a model reported as "A B 1" becomes
     * "AB1"; this value goes into every request and into the QR code text.
     */
    String deviceType = android.os.Build.MODEL.trim().replaceAll(" ", "");

    private HuanEduUC() {
    }

    public static HuanEduUC getInstance() {
        return instance;
    }

    Activity mContext;
    Dialog dialog;

    ImageView title;
    TextView QRInfo_tv;
    ImageView QR_iv;
    Button confirmBtn;
    Button cancelBtn;
    Button goBtn;
    Button scannedBtn;

    /**
     * Selects which dialog texts, QR target page and callback type are used; only LOGIN and
     * REGISTER are handled by the switches below.
     */
    enum Status {
        EMPTY,
        LOGIN,
        REGISTER;
    }

    /**
     * Starts as LOGIN and is changed only by setStatus, so a new login dialog reopens in whichever
     * mode was last shown.
     */
    Status currentStatus = Status.LOGIN;
    String mUserIp;
    String mMac;
    String mVersions;
    String mSignId;
    String eduId = "";

    /**
     * Set by login(Activity, UcCallback); when true, a successful login shows no result dialog,
     * but a failure still shows the failure dialog.
     */
    boolean isSilent = false;

    /**
     * Stores the IP, MAC and version strings that later QR codes and login requests read, then
     * posts them with the device type to the notes endpoint. The server reply is ignored. Call
     * this before login or getEduIdByMac: until then mMac and mVersions are null, which string
     * concatenation writes as "null" in the QR text, and getEduIdByMac returns at once.
     */
    public void initUserNotes(final Activity context, final String userIp, final String mac, final String versions) {

        mContext = context;
        mUserIp = userIp;
        mMac = mac;
        mVersions = versions;
        Log.i(TAG, "userIp=" + userIp + " ; MAC=" + mac + " ; versions=" + versions);
        // The request runs off the UI thread; any exception is printed and leaves the result
        // empty, and the empty onPostExecute means nothing reports the outcome.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    Bundle param = new Bundle();
                    param.putString(UcParams.VERSIONS, versions);
                    param.putString(UcParams.MAC, mac);
                    param.putString(UcParams.DEVICE_TYPE, deviceType);
                    param.putString(UcParams.CLIENT_IP, userIp);
                    Log.i(TAG, "登陆post==========" + mSignId);
                    result = getResult(true, UcUrl.USER_SAVE_NOTES, param);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
            }
        }.execute("");
    }

    public void initUserNotes(final Activity context, final String versions) {

        // Convenience overload that takes the local IP and MAC from GlobalMethod and then behaves
        // exactly like the four-argument version.
        final String userIp = GlobalMethod.getLocalIPAddress();
        final String mac = GlobalMethod.getMacAddress(context);

        initUserNotes(context, userIp, mac, versions);

    }

    /**
     * Assigned only in login and getEduIdByMac; savePreference does nothing while it is still
     * null.
     */
    private SharedPreferences prefs = null;
    UcCallback mCallback;

    /**
     * Entry point for interactive sign-in. If both a saved user name and a saved password exist,
     * it logs in silently with them; otherwise it opens the login dialog. Either way the result
     * reaches the callback through postResult.
     */
    public void login(final Activity context, UcCallback callback) {

        mContext = context;
        mCallback = callback;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        userName = prefs.getString(UcParams.USER_NAME, "");
        password = prefs.getString(UcParams.PASSWORD, "");
        // Both values must be non-empty for the silent path; a saved name without a password falls
        // through to the dialog, with the name prefilled by setStatus.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            isSilent = true;
            connectLogin();
        } else {
            isSilent = false;
            creatLoginDialog().show();
        }

    }

    /**
     * Builds a fresh login/register dialog and rebinds all view fields to it, so those fields
     * always refer to the latest dialog. The final setStatus call renders the current mode and
     * generates a new signId and QR code each time, so any earlier QR code no longer matches the
     * signId that scannedResult polls with.
     */
    private Dialog creatLoginDialog() {

        // Only one dialog is kept in the shared field, so the previous one (progress, result or
        // login) is cancelled before being replaced.
        if (dialog != null) {
            dialog.cancel();
        }

        dialog = new Dialog(mContext, R.style.huan_edu_uc_dialog);
        dialog.setContentView(R.layout.huan_edu_uc_login);

        title = (ImageView) dialog.findViewById(R.id.huan_edu_uc_login_title);
        QRInfo_tv = (TextView) dialog.findViewById(R.id.huan_edu_uc_QRInfo_tv);
        QR_iv = (ImageView) dialog.findViewById(R.id.huan_edu_uc_QR_iv);

        confirmBtn = (Button) dialog.findViewById(R.id.huan_edu_uc_login_confirm_btn);
        cancelBtn = (Button) dialog.findViewById(R.id.huan_edu_uc_login_cancel_btn);
        goBtn = (Button) dialog.findViewById(R.id.huan_edu_uc_login_go_btn);
        scannedBtn = (Button) dialog.findViewById(R.id.huan_edu_uc_scanned_btn);

        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        goBtn.setOnClickListener(this);
        scannedBtn.setOnClickListener(this);

        // Must come after the view lookups above, because setStatus writes to title, QRInfo_tv,
        // QR_iv and the buttons.
        setStatus(currentStatus);
        return dialog;
    }

    private void show() {
        dialog.show();
    }

    /**
     * Replaces the current dialog with a spinner while a request runs; storing it in dialog lets
     * the next result dialog cancel it.
     */
    private void creatProgressDialog() {
        ProgressDialog progress = new ProgressDialog(mContext);

        if (dialog != null) {
            dialog.cancel();
        }

        progress.show();
        dialog = progress;
    }

    /**
     * Shows the success message for the current mode, unless the login was silent. In both cases
     * the progress dialog is cancelled first, so a silent login leaves no dialog open.
     */
    private void showSucceedAlreatDialog() {
        if (dialog != null) {
            dialog.cancel();
        }
        if (!isSilent) {
            dialog = new Dialog(mContext, R.style.huan_edu_uc_dialog);
            dialog.setContentView(R.layout.huan_edu_uc_info);

            ImageView title = (ImageView) dialog.findViewById(R.id.huan_edu_uc_info_title);
            TextView responseTitle = (TextView) dialog.findViewById(R.id.huan_edu_uc_info_response_title);
            TextView info = (TextView) dialog.findViewById(R.id.huan_edu_uc_info_response_info);

            // The confirm button tag is 0 for login and 1 for register, matching the type codes
            // passed to UcCallback.
            switch (currentStatus) {
                case LOGIN:
                    title.setBackgroundResource(R.drawable.dl_yhdl_top);
                    responseTitle.setText(R.string.huan_edu_uc_success_login_response_title);
                    info.setText(R.string.huan_edu_uc_success_login_response_info);
                    dialog.findViewById(R.id.huan_edu_uc_info_confirm_btn).setTag(0);
                    break;
                case REGISTER:
                    title.setBackgroundResource(R.drawable.dl_yhzc_top);
                    responseTitle.setText(R.string.huan_edu_uc_success_register_response_title);
                    info.setText(R.string.huan_edu_uc_success_register_response_info);
                    dialog.findViewById(R.id.huan_edu_uc_info_confirm_btn).setTag(1);

                default:
                    break;
            }

            dialog.findViewById(R.id.huan_edu_uc_info_confirm_btn).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            dialog.show();
        }
    }

    /**
     * Shows the failure message for the current mode. Its confirm button reopens a fresh login
     * dialog, so the user can retry even after a failed silent login.
     */
    private void showFailedAlreatDialog(String result) {
        if (dialog != null) {
            dialog.cancel();
        }

        dialog = new Dialog(mContext, R.style.huan_edu_uc_dialog);
        dialog.setContentView(R.layout.huan_edu_uc_info);

        ImageView title = (ImageView) dialog.findViewById(R.id.huan_edu_uc_info_title);
        TextView responseTitle = (TextView) dialog.findViewById(R.id.huan_edu_uc_info_response_title);
        TextView info = (TextView) dialog.findViewById(R.id.huan_edu_uc_info_response_info);

        switch (currentStatus) {
            case LOGIN:
                title.setBackgroundResource(R.drawable.dl_yhdl_top);
                responseTitle.setText(R.string.huan_edu_uc_error_login_response_title);
                // The server code "-2" selects the first message; any other failure (empty reply,
                // "-1", or a reply that did not parse as expected) selects the second.
                if ("-2".equals(result)) {
                    info.setText(R.string.huan_edu_uc_error_login_response_info1);
                } else {
                    info.setText(R.string.huan_edu_uc_error_login_response_info2);
                }
                break;
            case REGISTER:
                title.setBackgroundResource(R.drawable.dl_yhzc_top);
                responseTitle.setText(R.string.huan_edu_uc_error_register_response_title);
                if ("-2".equals(result)) {
                    info.setText(R.string.huan_edu_uc_error_register_response_info1);
                } else {
                    info.setText(R.string.huan_edu_uc_error_register_response_info2);
                }
            default:
                break;
        }

        dialog.findViewById(R.id.huan_edu_uc_info_confirm_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                creatLoginDialog().show();
            }
        });

        dialog.show();
    }

    /**
     * Reconfigures the already-built login dialog for one mode and records that mode. It returns
     * early when no dialog exists, which also avoids touching view fields that were never bound.
     */
    private void setStatus(Status status) {
        if (dialog == null) {
            return;
        }
        switch (status) {
            case LOGIN:
                dialog.findViewById(R.id.huanuc_register_confirm_row).setVisibility(View.GONE);
                title.setBackgroundResource(R.drawable.dl_yhdl_top);
                QRInfo_tv.setText(R.string.huan_edu_uc_login_qrinfo);
                confirmBtn.setText(R.string.huan_edu_uc_login_btn);
                goBtn.setText(R.string.huan_edu_uc_goto_register_btn);

                EditText user_edit = (EditText) dialog.findViewById(R.id.huan_edu_uc_user_edit);
                EditText password_edit = (EditText) dialog.findViewById(R.id.huan_edu_uc_password_edit);
                password_edit.setNextFocusDownId(R.id.huan_edu_uc_login_confirm_btn);

                user_edit.setText(userName);
                if (!TextUtils.isEmpty(userName)) {
                    password_edit.requestFocus();
                } else {
                    user_edit.requestFocus();
                }

                // Only a WriterException from the QR encoder is caught here, in which case the QR
                // image is simply left unchanged.
                try {

                    // A fresh signId is made on every mode switch, so the QR code shown and the
                    // signId later sent by scannedResult always belong to the same rendering.
                    mSignId = getTime();

                    // The phone opens this login page with the device MAC, signId, version and
                    // model as query parameters; these values are concatenated without URL
                    // encoding.
                    String QR_Contents = UcUrl.USER_2QR_LOGIN + "?" + "mac=" + mMac + "&signId=" + mSignId + "&versions=" + mVersions + "&deviceType=" + deviceType;
                    // Asks for a 160x160 QR code; the bitmap's real size comes from the encoder's
                    // matrix.
                    Bitmap QR_Bitmap = encodeAsBitmap(QR_Contents, 160, 160);
                    Drawable qr_drawable = new BitmapDrawable(QR_Bitmap);

                    QR_iv.setBackgroundDrawable(qr_drawable);
                    Log.i(TAG, "生成登录   mSignId=" + mSignId);
                    Log.i(TAG, "登录二维码信息====" + QR_Contents);

                } catch (WriterException e) {
                    e.printStackTrace();
                }

                break;
            case REGISTER:
                dialog.findViewById(R.id.huanuc_register_confirm_row).setVisibility(View.VISIBLE);
                title.setBackgroundResource(R.drawable.dl_yhzc_top);
                QRInfo_tv.setText(R.string.huan_edu_uc_register_qrinfo);
                confirmBtn.setText(R.string.huan_edu_uc_register_btn);
                goBtn.setText(R.string.huan_edu_uc_goto_login_btn);

                EditText user_edit_r = (EditText) dialog.findViewById(R.id.huan_edu_uc_user_edit);
                EditText password_edit_r = (EditText) dialog.findViewById(R.id.huan_edu_uc_password_edit);
                EditText password_confirm_edit = (EditText) dialog.findViewById(R.id.huan_edu_uc_password_confirm_edit);

                password_edit_r.setNextFocusDownId(R.id.huan_edu_uc_password_confirm_edit);
                password_confirm_edit.setNextFocusDownId(R.id.huan_edu_uc_login_confirm_btn);

                password_edit_r.setText(password);
                password_confirm_edit.setText(password);
                user_edit_r.requestFocus();
                try {

                    mSignId = getTime();

                    String QR_Contents = UcUrl.USER_2QR_REGISTER + "?" + "mac=" + mMac + "&signId=" + mSignId + "&versions=" + mVersions + "&deviceType=" + deviceType;
                    Bitmap QR_Bitmap = encodeAsBitmap(QR_Contents, 160, 160);
                    Drawable qr_drawable = new BitmapDrawable(QR_Bitmap);

                    QR_iv.setBackgroundDrawable(qr_drawable);
                    Log.i(TAG, "生成注册   mSignId=" + mSignId);
                    Log.i(TAG, "注册二维码信息====" + QR_Contents);

                } catch (WriterException e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
        // Recorded after the views are updated, so onClick and the result handlers see the mode
        // that is actually shown.
        currentStatus = status;

    }

    /**
     * Returns the current time to the millisecond as a 17-digit string in
     * year-month-day-hour-minute-second-millisecond order; it serves as the signId that ties a QR
     * code to its later result query.
     */
    private String getTime() {

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return format.format(new Date());
    }

    /**
     * Single listener for all four dialog buttons, dispatched by view id. The go button toggles
     * between login and register; the scanned button polls for a phone-side result.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.huan_edu_uc_login_confirm_btn) {
            login(currentStatus);
        } else if (v.getId() == R.id.huan_edu_uc_login_cancel_btn) {
            if (dialog != null) {
                dialog.cancel();
            }
        } else if (v.getId() == R.id.huan_edu_uc_login_go_btn) {
            switch (currentStatus) {
                case LOGIN:
                    setStatus(Status.REGISTER);
                    break;
                case REGISTER:
                    setStatus(Status.LOGIN);
                default:
                    break;
            }
        } else if (v.getId() == R.id.huan_edu_uc_scanned_btn) {
            scannedResult();
        }
    }

    /**
     * Polls the server with the current signId after the user says the phone has scanned the code.
     * Empty or "-1" replies show one toast and "-2" shows another; otherwise the JSON supplies
     * eduId and phone. The callback always fires, and then either the success dialog or a fresh
     * login dialog (with a new QR code) is shown.
     */
    private void scannedResult() {
        creatProgressDialog();
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    Bundle param = new Bundle();
                    param.putString(UcParams.SIGN_ID, mSignId);
                    result = getResult(true, UcUrl.USER_2QR_GET_RESULT, param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                Log.i(TAG, "scannedResult...result=" + result + "   mSignId=" + mSignId);
                boolean isSucceed = false;
                // Toasts use the context of the current dialog, which here is the progress dialog
                // created just before the request.
                if (TextUtils.isEmpty(result) || "-1".equals(result)) {

                    Toast.makeText(dialog.getContext(), R.string.huan_edu_uc_error_2qr_info2, Toast.LENGTH_SHORT).show();
                } else if ("-2".equals(result)) {
                    Toast.makeText(dialog.getContext(), R.string.huan_edu_uc_error_2qr_info1, Toast.LENGTH_SHORT).show();

                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        eduId = json.getString("eduId");
                        userName = json.getString("phone");
                        savePreference("eduId", eduId);
                        isSucceed = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Callback type is 1 only when the dialog was in register mode and 0 otherwise,
                // following the UcCallback convention.
                int what = 0;
                switch (currentStatus) {
                    case REGISTER:
                        what = 1;
                        break;
                    default:
                        break;
                }
                // eduId is the shared field, so on failure the callback receives whatever value it
                // held before, which is the empty string if nothing has succeeded yet.
                if (mCallback != null) {
                    mCallback.postResult(what, isSucceed, eduId);
                }

                // On success the phone number from the reply becomes userName, but no password is
                // saved on this path, so a later login call will still open the dialog.
                if (isSucceed) {
                    showSucceedAlreatDialog();
                } else {
                    creatLoginDialog().show();
                }
            }
        }.execute("");
    }

    /**
     * Shared between the dialog, the saved preferences and the background requests; set from
     * preferences in login(Activity, UcCallback) or from the text fields in login(Status).
     */
    String userName;
    String password;

    /**
     * Validates the dialog fields for the given mode and starts the matching request only if every
     * check passes; each failed check shows one toast and stops.
     */
    private void login(final Status status) {

        EditText user_edit = (EditText) dialog.findViewById(R.id.huan_edu_uc_user_edit);
        EditText password_edit = (EditText) dialog.findViewById(R.id.huan_edu_uc_password_edit);

        // The emptiness check looks at the raw text; the values stored below are trimmed, so a
        // field holding only spaces passes here and becomes an empty string.
        if (TextUtils.isEmpty(user_edit.getText()) || TextUtils.isEmpty(password_edit.getText())) {
            Toast.makeText(dialog.getContext(), R.string.huan_edu_uc_error_info, Toast.LENGTH_LONG).show();
        } else {
            userName = user_edit.getText().toString().trim();
            password = password_edit.getText().toString().trim();
            // Register rules: the name must be exactly 11 characters, match a leading 1 followed
            // by ten digits, and have a matching confirmation; the trimmed password must then be 6
            // to 11 characters. For example "12345678901" with password "abc123" entered twice
            // passes every check.
            if (status == Status.REGISTER) {
                if (userName.length() != 11) {
                    Toast.makeText(dialog.getContext(), R.string.huan_edu_uc_error_phone_info, Toast.LENGTH_LONG).show();
                } else {
                    if (isMobileNO(userName)) {

                        EditText password_confirm_edit = (EditText) dialog.findViewById(R.id.huan_edu_uc_password_confirm_edit);
                        // Compares the raw, untrimmed texts of both password fields, while the
                        // length check below uses the trimmed password.
                        if (TextUtils.isEmpty(password_confirm_edit.getText()) || !password_confirm_edit.getText().toString().equals(password_edit.getText().toString())) {
                            Toast.makeText(dialog.getContext(), R.string.huan_edu_uc_error_pwd_confirm_info, Toast.LENGTH_LONG).show();
                        } else {
                            if (password.length() < 6 || password.length() > 11) {
                                Toast.makeText(dialog.getContext(), R.string.huan_edu_uc_error_password_info, Toast.LENGTH_LONG).show();

                            } else {

                                connectRegister();
                            }
                        }

                    } else {
                        Toast.makeText(dialog.getContext(), "当前手机号输入不合法，请重新输入！", Toast.LENGTH_LONG).show();
                    }

                }
            } else if (status == Status.LOGIN) {
                // Login rules: the name must be all digits and at least 5 characters, so "1234"
                // fails on length and "12a45" fails as non-numeric, while "12345" is accepted.
                if (!isNumeric(userName) || userName.length() < 5) {
                    Toast.makeText(dialog.getContext(), "输入不合法，用户名为手机号或注册时的ID号，请重新输入！", Toast.LENGTH_LONG).show();
                } else {

                    connectLogin();
                }

            }
        }
    }

    /**
     * The pattern allows zero digits, so an empty string counts as numeric; callers rule out empty
     * input beforehand.
     */
    private boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * Requires exactly eleven characters: a 1 followed by ten digits.
     */
    private boolean isMobileNO(String mobiles) {
        Pattern p = Pattern.compile("^(1)\\d{10}$");

        Matcher m = p.matcher(mobiles);

        return m.matches();
    }

    /**
     * Posts phone, password, version and device type to the register endpoint. Only a reply that
     * is not empty, "-1" or "-2" and parses as JSON with an eduId counts as success. On success
     * the credentials and eduId are saved, so the next login call can sign in silently.
     */
    private void connectRegister() {
        creatProgressDialog();
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    Bundle param = new Bundle();
                    param.putString(UcParams.PHONE, userName);
                    param.putString(UcParams.PASSWORD, password);
                    param.putString(UcParams.VERSIONS, mVersions);
                    param.putString(UcParams.DEVICE_TYPE, deviceType);
                    result = getResult(true, UcUrl.USER_REGISTER_EDUID, param);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                Log.i(TAG, "connectRegister...result=" + result);
                boolean isSucceed = false;
                if (TextUtils.isEmpty(result) || "-1".equals(result) || "-2".equals(result)) {

                } else {

                    try {

                        JSONObject json = new JSONObject(result);
                        eduId = json.getString("eduId");

                        savePreference(UcParams.USER_NAME, userName);
                        savePreference(UcParams.PASSWORD, password);
                        savePreference("eduId", eduId);

                        isSucceed = true;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Register results are always reported as type 1, whatever currentStatus holds.
                if (mCallback != null) {
                    mCallback.postResult(1, isSucceed, eduId);
                }

                if (isSucceed) {
                    showSucceedAlreatDialog();
                } else {
                    showFailedAlreatDialog(result);
                }
            }
        }.execute("");
    }

    /**
     * Posts the current userName and password, plus MAC, version, device type and the fixed login
     * type "tv", to the login endpoint. It is used both for silent login with saved values and for
     * the dialog's login button. The success test and saved keys match connectRegister, and the
     * result is reported as type 0.
     */
    private void connectLogin() {
        creatProgressDialog();
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    Bundle param = new Bundle();
                    param.putString(UcParams.USER_NAME, userName);
                    param.putString(UcParams.PASSWORD, password);
                    param.putString(UcParams.VERSIONS, mVersions);
                    param.putString(UcParams.MAC, mMac);
                    param.putString(UcParams.DEVICE_TYPE, deviceType);
                    param.putString(UcParams.LOGIN_TYPE, "tv");
                    result = getResult(true, UcUrl.USER_LOGIN, param);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                Log.i(TAG, "connectLogin...result=" + result);
                boolean isSucceed = false;
                // Empty replies (including any swallowed network exception), "-1" and "-2" skip
                // parsing and count as failure.
                if (TextUtils.isEmpty(result) || "-1".equals(result) || "-2".equals(result)) {

                } else {

                    try {

                        JSONObject json = new JSONObject(result);
                        eduId = json.getString("eduId");
                        savePreference(UcParams.USER_NAME, userName);
                        savePreference(UcParams.PASSWORD, password);
                        savePreference("eduId", eduId);
                        isSucceed = true;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (mCallback != null) {
                    mCallback.postResult(0, isSucceed, eduId);
                }

                if (isSucceed) {
                    showSucceedAlreatDialog();
                } else {
                    showFailedAlreatDialog(result);
                }
            }
        }.execute("");
    }

    /**
     * Renders text as a QR code bitmap. The matrix is copied row by row into an ARGB array, so
     * module (x, y) goes to index y * width + x; with a width of 160, (3, 2) lands at index 323.
     */
    private Bitmap encodeAsBitmap(String contents, int desiredWidth, int desiredHeight) throws WriterException {

        // Hints are only set when the text has a character above 0xFF, so the one-module margin
        // applies only to UTF-8 content; otherwise the encoder defaults are used.
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);

        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
            hints.put(EncodeHintType.MARGIN, 1);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = writer.encode(contents, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight, hints);

        // Fully opaque ARGB values: set modules become black and unset ones white.
        final int BLACK = 0xFF000000;
        final int WHITE = 0xFFFFFFFF;
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        // Uses the matrix dimensions rather than desiredWidth and desiredHeight, so the pixel
        // array and the bitmap always have matching sizes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    /**
     * A URL built only from ASCII, or one containing Latin-1 characters such as 'é' (0xE9),
     * returns null; a single CJK character returns "UTF-8".
     */
    private String guessAppropriateEncoding(CharSequence contents) {
        // UTF-8 only when a character lies outside Latin-1
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Writes one string entry to the default SharedPreferences. commit runs synchronously on the
     * calling thread, which here is always the UI thread in onPostExecute.
     */
    private void savePreference(String preferenceKey, String preferenceValue) {

        // Ignored when prefs has not been set yet, which happens when neither login nor
        // getEduIdByMac ran before.
        if (prefs == null) {
            return;
        }
        Editor edit = prefs.edit();
        edit.putString(preferenceKey, preferenceValue);
        edit.commit();
    }

    /**
     * Converts the Bundle into request parameters and runs the request on the caller's thread, so
     * it must be called from doInBackground. POST sends the entries as a form body, in the
     * Bundle's key-set order. GET leaves the Bundle to HttpUtil.doGet, which appends it as a query
     * string.
     */
    private String getResult(boolean isPost, String url, Bundle param) throws Exception {
        String result = "";
        if (isPost) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            if (param != null) {
                // Every value is read with getString, so only String entries are sent as intended.
                for (String key : param.keySet()) {
                    list.add(new BasicNameValuePair(key, param.getString(key)));
                }
            }
            result = HttpUtil.doPost(mContext, url, list);
        } else {

            result = HttpUtil.doGet(mContext, url, param);
        }

        return result;
    }

    /**
     * Endpoint addresses. These fields are public and not final, but each one is concatenated from
     * HOST when the class initialises, so a later change to HOST does not update the others.
     */
    public static class UcUrl {

        // 环朋web WS接口地址
        public static String HOST = "http://uc-service.example/interface2/";

        // 用户保存机顶盒信息
        public static String USER_SAVE_NOTES = HOST + "user_saveNotes.ws";
        // 根据手机号获取账号
        public static String USER_REGISTER_EDUID = HOST + "user_registerEduId.ws";
        // 登录
        public static String USER_LOGIN = HOST + "user_logIn.ws";

        // 手机端登录
        public static String USER_2QR_LOGIN = HOST + "jsp/eduLogin.jsp";
        // 手机端注册
        public static String USER_2QR_REGISTER = HOST + "jsp/eduRegister.jsp";
        // 获取二维码登录或者注册结果
        public static String USER_2QR_GET_RESULT = HOST + "user_getPhoneLoginResult.ws";

        /**
         * Looks up an eduId from the device MAC; getEduIdByMac is the only shown caller, and it
         * uses GET rather than POST.
         */
        public static String USER_GET_EDUID_BY_MAC = HOST + "user_logInByMac.ws";

    }

    /**
     * Parameter names sent to the server; USER_NAME and PASSWORD also serve as SharedPreferences
     * keys for saved credentials.
     */
    public static class UcParams {

        public static final String SN = "sn";
        public static final String DEVICE_CODE = "deviceCode";
        // 登录的用户
        public static final String USER_NAME = "userName";
        public static final String PHONE = "phone";
        // 登录的密码
        public static final String PASSWORD = "password";
        // 登录的客户端类型
        public static final String LOGIN_TYPE = "loginType";
        // 登录的mac
        public static final String MAC = "mac";
        // 登录的版本
        public static final String VERSIONS = "versions";
        // 登录的ip
        public static final String CLIENT_IP = "clientIp";
        // 设备型号
        public static final String DEVICE_TYPE = "deviceType";
        // 手机登录或者注册信息
        public static final String SIGN_ID = "signId";
    }

    /**
     * Looks up an eduId bound to this device's MAC and, on success, saves it under both "eduId"
     * and "huanId" before reporting it as type 0. It relies on mMac from an earlier initUserNotes
     * call and shows no dialogs.
     */
    public void getEduIdByMac(final Activity context, final String UPDATE_TAG, UcCallback callback) {

        mContext = context;
        mCallback = callback;
        // Returns before the callback is ever invoked when the MAC is missing or the all-zero
        // string, so callers get no result at all in that case.
        if (TextUtils.isEmpty(mMac) || "00:00:00:00:00:00".equals(mMac)) {
            return;
        }
        // Prefs must be set before the task runs, because savePreference in onPostExecute does
        // nothing while prefs is null.
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    Bundle param = new Bundle();
                    param.putString(UcParams.VERSIONS, mVersions);
                    param.putString(UcParams.MAC, mMac);
                    param.putString(UcParams.DEVICE_TYPE, deviceType);
                    param.putString(UcParams.LOGIN_TYPE, "tv");
                    // DOMY builds also send the device serial number and device code
                    if (!UPDATE_TAG.isEmpty() && UPDATE_TAG.contains("DOMY")) {
                        param.putString(UcParams.SN, DeviceFactory.getInstance().getDevice().getSN());
                        param.putString(UcParams.DEVICE_CODE, Device.getDeviceCode());
                    }
                    // The only GET request here; parameters are appended as a GBK-encoded query
                    // string by HttpUtil.encodeUrl.
                    result = getResult(false, UcUrl.USER_GET_EDUID_BY_MAC, param);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                Log.i(TAG, "connectLogin...result=" + result);
                boolean isSucceed = false;
                // Uses the same failure codes as login and register.
                if (TextUtils.isEmpty(result) || "-1".equals(result) || "-2".equals(result)) {

                } else {

                    try {

                        JSONObject json = new JSONObject(result);
                        eduId = json.getString("eduId");
                        savePreference("eduId", eduId);
                        // Stores the same value under a second key alongside "eduId".
                        savePreference("huanId", eduId);
                        isSucceed = true;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The callback type is always 0 here, even though this is a device lookup rather
                // than a user login.
                if (mCallback != null) {
                    mCallback.postResult(0, isSucceed, eduId);
                }

            }
        }.execute("");
    }

    /**
     * Single result channel for login, registration, QR polling and the MAC lookup; it is always
     * invoked on the UI thread from onPostExecute.
     */
    public interface UcCallback {
        /**
         * @param type
         *            0、登录；1注册
         * @param isSucceed
         * @param eduId
         */
        void postResult(int type, boolean isSucceed, String eduId);
    }

    /**
     * Blocking HTTP helpers built on the Apache client. Each call creates its own client and shuts
     * down that client's connection manager when finished, so no connections are reused between
     * requests.
     */
    private static class HttpUtil {
        /**
         * HTTP Post 请求
         * 
         * @param context
         * @param urlStr
         * @param nameValuePairs
         * @return
         * @throws Exception
         */
        public static String doPost(Context context, String urlStr, List<NameValuePair> nameValuePairs) throws Exception {
            // Sends the pairs as a UTF-8 form body. The status code is not checked here, so the
            // body of any response is returned as a string, and a thrown exception propagates to
            // getResult's caller.
            HttpClient httpclient = onCreateHttpClient(context);
            try {
                HttpPost httppost = new HttpPost(urlStr);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                return EntityUtils.toString(entity);
            } finally {
                // Runs after EntityUtils.toString has already read the body, because the return
                // expression is evaluated before the finally block.
                httpclient.getConnectionManager().shutdown();
            }
        }

        /**
         * HTTP Get 请求
         * 
         * @param context
         * @param url
         * @return
         * @throws Exception
         */
        public static String doGet(Context context, String url) throws Exception {

            // Any status other than 200 is turned into an exception, so callers never see an error
            // body. A present entity is read as UTF-8.
            HttpClient httpClient = onCreateHttpClient(context);
            try {
                HttpGet request = new HttpGet();
                request.setURI(new URI(url));
                HttpResponse response = httpClient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                if (statusLine != null && statusLine.getStatusCode() != HttpStatus.SC_OK) {
                    throw new Exception("Argument is error");
                }
                return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            } finally {
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }

        /**
         * Appends the encoded Bundle after a '?' and then behaves like doGet(Context, String). An
         * empty or null Bundle still leaves a trailing '?'.
         */
        public static String doGet(Context context, String url, Bundle params) throws Exception {
            url += "?" + encodeUrl(params);

            // Only the address is logged, not the query
            Log.i(TAG, "doGet...url=" + url.substring(0, url.indexOf('?')));
            // indexOf always finds a '?' because one was just appended, so the substring in the
            // log line above cannot fail.
            HttpClient httpClient = onCreateHttpClient(context);
            try {
                HttpGet request = new HttpGet();
                request.setURI(new URI(url));
                HttpResponse response = httpClient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                if (statusLine != null && statusLine.getStatusCode() != HttpStatus.SC_OK) {
                    throw new Exception("Argument is error");
                }
                return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            } finally {
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }

        /**
         * Builds a new HTTP/1.1 client with plain and TLS schemes on ports 80 and 443 and a
         * thread-safe connection manager. When the active network is missing or not Wi-Fi, it
         * routes through the system default proxy if one is set.
         */
        private static HttpClient onCreateHttpClient(Context context) {
            HttpParams params = new BasicHttpParams();

            // Timeouts are in milliseconds: 30 seconds to connect and 55 seconds of socket
            // inactivity while reading.
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 55000);

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            // This is the default body charset only; doPost sets UTF-8 explicitly on its entity,
            // and doGet decodes with UTF-8.
            HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
            HttpProtocolParams.setUseExpectContinue(params, true);

            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

            DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, params);

            ConnectivityManager connMng = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInf = connMng.getActiveNetworkInfo();

            // The proxy host is read twice from the system; the first null check only decides
            // whether a proxy is applied.
            if (netInf == null || !"WIFI".equals(netInf.getTypeName())) {
                String proxyHost = android.net.Proxy.getDefaultHost();
                if (proxyHost != null) {
                    HttpHost proxy = new HttpHost(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort());
                    httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
            }

            return httpClient;
        }

        /**
         * Writes the JSON string as the request body and reads the response as UTF-8. Lines are
         * joined without separators, so "a\nb" comes back as "ab". Any IO error is printed and the
         * text gathered so far (possibly empty) is returned.
         */
        public static String getURLContent(String url, String param_json) {
            URL sUrl = null;
            OutputStream os = null;
            BufferedReader in = null;
            String sResult = "";
            try {
                sUrl = new URL(url);
                URLConnection urlConnection = sUrl.openConnection();
                // Five-second limits apply separately to connecting and to each read.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(5000);

                urlConnection.setDoOutput(true);
                os = urlConnection.getOutputStream();
                // getBytes uses the platform default charset, not the UTF-8 used for reading the
                // reply.
                os.write(param_json.getBytes());
                os.flush();

                in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf8"));
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                    sResult += inputLine;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return sResult;
        }

        /**
         * Builds a URL query string from a bundle; values are encoded as GBK.
         * 
         * @param parameters
         *            the key-value bundle to encode
         * @return the query string, or an empty string for a null bundle
         */
        public static String encodeUrl(Bundle parameters) {
            // Joins the entries as key=value pairs separated by '&', in the Bundle's key-set
            // order; a null Bundle yields an empty string.
            if (parameters != null) {
                StringBuilder sb = new StringBuilder();
                boolean first = true;
                for (String key : parameters.keySet()) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append("&");
                    }
                    try {
                        // The key goes through the single-argument URLEncoder.encode, which uses
                        // the platform default encoding, while the value uses GBK. If GBK is
                        // unsupported, that pair is left incomplete after its '&'.
                        sb.append(URLEncoder.encode(key) + "=").append(URLEncoder.encode(parameters.getString(key), "GBK"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return sb.toString();
            }
            return "";
        }

    }
}
