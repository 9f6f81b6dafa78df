/*
 * Describes a payment's success or failure, status code, message and product id, and serializes
 * them into the JSON string sent to Unity as OnPay.
 */
package com.daltetia.dob.gomo;

import android.util.Log;

import com.daltetia.dob.Utility;

import org.json.JSONObject;

public class PaymentInfo {
    public enum Result{
        Success,
        Failed
    }

    public Result result;
    /**
     * As an int field, this defaults to 0 when the caller never assigns it.
     */
    public int statusCode;
    public String msg;
    public String productID;

    public String ToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            Utility.JsonPutString(jsonObject, "result", result);
            Utility.JsonPutString(jsonObject, "statusCode", statusCode);
            Utility.JsonPutString(jsonObject, "msg", msg);
            Utility.JsonPutString(jsonObject, "productID", productID);
        } catch (Exception e) {
            Log.e("Gravity", e.toString());
        }
        return jsonObject.toString();
    }

}
