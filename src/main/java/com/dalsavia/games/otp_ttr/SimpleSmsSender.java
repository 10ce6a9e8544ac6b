/*
 * Sends one SMS through PromoApi at the configured store base path. The sender, recipient, text
 * and account are each encrypted with PromoAES under the given key and packed into a MessagingKey
 * with the game id. Returns true only when the result lists at least one successful number.
 */
package com.dalsavia.games.otp_ttr;

import android.content.Context;
import android.util.Log;

import com.dalsavia.games.Promotion.PromoAES;
import com.dalsavia.games.client.PromoApi;
import com.dalsavia.games.client.model.MessagingKey;
import com.dalsavia.games.client.model.MessagingOperationResultSummary;
import com.dalsavia.games.social.impl.ConfigVariable;
import com.dalsavia.games.social.util.ConfigManager;

import java.util.HashMap;
import java.util.Map;

public class SimpleSmsSender {
    public static boolean send(String from, String to, String txt, String callBackUrl, String gameId,String key, Context context) throws Exception
    {
        String basePath=ConfigManager.getString(context, ConfigVariable.STORE_BASEPATH);
        PromoAES paes=new PromoAES();
        PromoApi api = new PromoApi();
        Map<String, String> messagemap=new HashMap<String, String>();
        api.setBasePath(basePath);
        Log.v("send sms","total length"+key.length());
        MessagingKey mk= new MessagingKey();
        String encodeSender= paes.encryptData("TGAMES", key);
        String encodeRcvr= paes.encryptData(to, key);
        String encodeTxt= paes.encryptData(txt, key);


       mk.setGameId(gameId);
       mk.setSenderId(encodeSender);
       // The message map has a single entry: the encrypted recipient as the key and the encrypted
       // text as the value.
       messagemap.put(encodeRcvr, encodeTxt);
       mk.setMessage(messagemap);
       mk.setSmsAccount(paes.encryptData("1", key));
       MessagingOperationResultSummary ms=  api.sendTextMessage_json(mk);
       if(ms.getSuccessfulMsisdns().size()==0)
       {
           return false;
       }
       return true;
    }
}
