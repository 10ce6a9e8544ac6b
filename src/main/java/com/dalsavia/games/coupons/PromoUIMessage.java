/*
 * Gson model for a message carrying aid, status and msg under those JSON keys. getJsonData
 * serializes the object with a fresh Gson; on any exception it prints the stack trace and returns
 * null, so callers must handle null.
 */
package com.dalsavia.games.coupons;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/******************************************
 * Class will Contain request/Response Data *
 ******************************************/
public class PromoUIMessage {

    @SerializedName("aid")
    String aid;

    @SerializedName("status")
    String status;

    @SerializedName("msg")
    String msg;

    public PromoUIMessage(String aid, String status, String msg){
        this.aid = aid;
        this.status = status;
        this.msg = msg;
    }

    String getAid() {
        return aid;
    }

    void setAid(String aid) {
        this.aid = aid;
    }

    String getStatus() {
        return status;
    }

    void setStatus(String status) {
        this.status = status;
    }

    String getMsg() {
        return msg;
    }

    void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Default Gson omits null fields, so a message whose msg is null produces JSON with no msg
     * key.
     */
    String getJsonData() {
        String json = null;
        try {
            Gson gson = new Gson();
            json = gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
