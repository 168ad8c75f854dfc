/*
 * Turns Volley errors and server message codes into user-facing strings from the app's resources.
 * getMessage(Object) sorts an error by type: timeouts give an empty string, server and auth
 * failures go to handleServerError, and network failures give the no-connectivity message. Any
 * other VolleyError has its message looked up as a code in getMessage(String). All lookups use the
 * static context stored by getXtrErrorHelperInstance, so that must be called before either
 * getMessage.
 */
package com.selsadex.controller;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsadex.R;

import java.util.Map;

public class XtrErrorHelper {
    private static XtrErrorHelper errorHelper = null;
    private static Context mAppcontext;

    /**
     * Each call replaces the stored context, even when the singleton already exists, so later
     * lookups use the most recent caller's context.
     */
    public static XtrErrorHelper getXtrErrorHelperInstance(Context mappContext) {
        mAppcontext = mappContext;
        if (XtrErrorHelper.errorHelper == null) {
            XtrErrorHelper.errorHelper = new XtrErrorHelper();
        }

        return XtrErrorHelper.errorHelper;
    }

    /**
     * The context argument is passed only to handleServerError; string lookups here go through
     * mAppcontext. TimeoutError is tested first, so a timeout yields an empty string rather than
     * any message.
     */
    public static String getMessage(Object error, Context context) {
        if (error instanceof TimeoutError) {
            return "";
        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return mAppcontext.getResources().getString(R.string.no_internet_connectivity_available);
        }

        if (error instanceof VolleyError) {
            VolleyError err = (VolleyError) error;
            // A VolleyError built from a msgToClient in XtrAPIRequestHandler carries that text as
            // its message, so "1401" here returns the password prompt. A null message, or a
            // non-Volley object via the empty string below, falls to the generic default.
            return getMessage(err.getMessage());
        } else {
            return getMessage("");
        }

    }

    /**
     * Starts from the generic try-again message and replaces it on the first equal code in the
     * chain. Null or unknown codes such as "9999" keep the default, and "1418" and "1400" map to
     * an empty string.
     */
    public static String getMessage(String errorCode) {
        String errorMSG = mAppcontext.getResources().getString(R.string.an_error_occured_please_try_again_in_a_while);

        if (errorCode != null) {
            if (errorCode.equals("1406")) {
                errorMSG = mAppcontext.getResources().getString(R.string.an_error_occured_please_try_again_in_a_while);
            } else if (errorCode.equals("1500")) {
                errorMSG = mAppcontext.getResources().getString(R.string.an_error_occured_please_try_again_in_a_while);
            } else if (errorCode.equals("1418")) {
                errorMSG = "";
            } else if (errorCode.equals("1400")) {
                errorMSG = "";
            } else if (errorCode.equals("1401")) {
                errorMSG = mAppcontext.getResources().getString(R.string.please_enter_correct_password_);
            } else if (errorCode.equals("1716")) {
                errorMSG = mAppcontext.getResources().getString(R.string.already_user_exist_);
            } else if (errorCode.equals("1406")) {
                errorMSG = mAppcontext.getResources().getString(R.string.error_in_parsing_data_);
            } else if (errorCode.equals("1418")) {
                errorMSG = mAppcontext.getResources().getString(R.string.insufficent_data_);
            } else if (errorCode.equals("1402")) {
                errorMSG = mAppcontext.getResources().getString(R.string.user_does_not_exist_);
            } else if (errorCode.equals("1702")) {
                errorMSG = mAppcontext.getResources().getString(R.string.account_does_not_exist_);
            } else if (errorCode.equals("1204")) {
                errorMSG = mAppcontext.getResources().getString(R.string.there_is_no_data_to_display_);
            } else if (errorCode.equals("1713")) {
                errorMSG = mAppcontext.getResources().getString(R.string.already_logged_in_);
            } else if (errorCode.equals("1718")) {
                errorMSG = mAppcontext.getResources().getString(
                        R.string.user_name_already_exists_please_select_a_different_user_name_);
            } else if (errorCode.equals("1404")) {
                errorMSG = mAppcontext.getResources().getString(R.string.method_not_found_);
            } else if (errorCode.equals("1730")) {
                errorMSG = mAppcontext.getResources().getString(R.string.user_already_exist_);
            } else if (errorCode.equals("1403")) {
                errorMSG = mAppcontext.getResources().getString(
                        R.string.please_select_correct_user_to_import_this_information_);
            } else if (errorCode.equals("1719")) {
                errorMSG = mAppcontext.getResources().getString(R.string.please_check_user_name_and_password);
            } else if (errorCode.equals("1743")) {
                errorMSG = mAppcontext.getResources().getString(
                        R.string.can_not_import_health_profile_as_patient_s_mobile_number_does_not_match_with_registered_mobile_in_hospital);
            } else if (errorCode.equals("1744")) {
                errorMSG = mAppcontext.getResources().getString(
                        R.string.data_already_imported_updated_in_patient_s_profile);
            }
        }

        return errorMSG;
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError)
                || (error instanceof NoConnectionError);
    }

    /**
     * AuthFailureError is grouped with ServerError so that HTTP authentication failures also have
     * their body parsed by handleServerError.
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError)
                || (error instanceof AuthFailureError);
    }

    /**
     * Callers pass only ServerError or AuthFailureError, so the cast to VolleyError holds. For
     * 404, 422 and 401 the body is read as a flat JSON string map; {"error":"Bad input"} gives Bad
     * input. If the key is missing or the body is not such a map, the error's own message is used,
     * which may be null. Any other status, or no response at all, gives an empty string.
     */
    private static String handleServerError(Object err, Context context) {
        VolleyError error = (VolleyError) err;
        String errString = "";
        NetworkResponse response = error.networkResponse;

        if (response != null) {
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    try {
                        // Server might return error like this
                        // { "error": "Some error occured" }
                        // Use "Gson" to parse the result
                        Map<String, String> result = new Gson().fromJson(new String(response.data),
                                new TypeToken<Map<String, String>>() {
                                }.getType());

                        if (result != null && result.containsKey("error")) {
                            errString = result.get("error");
                            // This break leaves the switch, skipping the fallback assignment
                            // below.
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // invalid request
                    errString = error.getMessage();
                    break;
                default:
                    errString = "";
                    // unknown error
            }
        } else {
            errString = "";
        }
        return errString;
    }
}
