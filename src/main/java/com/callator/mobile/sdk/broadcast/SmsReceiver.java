package com.callator.mobile.sdk.broadcast;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.callator.mobile.sdk.model.SMSData;
import com.callator.mobile.sdk.service.ad.ShowAdService;

/** A received SMS: its sender and text go to ShowAdService, for ads whose SMS trigger they match. */
public class SmsReceiver extends CallatorBroadcastReceiver {

    @Override
    protected void onReceiveImpl(Context context, Intent intent) {
        new ReceiverHelper().handleHookEvent(context, ReceiverHelper.HOOK_SOURCE_SMS_RECEIVER, null);
        // A long SMS arrives in several parts; their bodies are joined in order into one text.
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null || parts.length == 0) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : parts) {
            body.append(part.getMessageBody());
        }
        // The sender is taken from the first part, since all the parts come from one message.
        ShowAdService.showAdAfterSmsEvent(context, new SMSData(parts[0].getOriginatingAddress(), body.toString()));
    }
}
