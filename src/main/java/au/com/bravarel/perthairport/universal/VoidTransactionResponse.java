/*
 * Holds the transaction id read from the refundedTxId key of a JSON map; fromJson returns null for
 * a null map.
 */
package au.com.bravarel.perthairport.universal;

import androidx.annotation.Nullable;

import java.util.Map;

import app.util.JsonPathReader;

public class VoidTransactionResponse
{
    public final String transactionId;

    VoidTransactionResponse(String transactionId)
    {
        this.transactionId = transactionId;
    }

    public static @Nullable VoidTransactionResponse fromJson(Map<String, Object> jsonMap)
    {
        if(jsonMap == null)
            return null;

        String transactionId = JsonPathReader.getString(jsonMap, "refundedTxId");
        return new VoidTransactionResponse(transactionId);
    }
}
