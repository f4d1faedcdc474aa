/*
 * Holds the transaction id read from the submittedTxId key of a JSON map; fromJson returns null
 * for a null map and a new instance otherwise.
 */
package au.com.bravarel.perthairport.universal;

import androidx.annotation.Nullable;

import java.util.Map;

import app.util.JsonPathReader;

public class TransactionSettlementResponse
{
    public final String transactionId;

    TransactionSettlementResponse(String transactionId)
    {
        this.transactionId = transactionId;
    }

    public static @Nullable TransactionSettlementResponse fromJson(Map<String, Object> jsonMap)
    {
        if(jsonMap == null)
            return null;

        String transactionId = JsonPathReader.getString(jsonMap, "submittedTxId");
        return new TransactionSettlementResponse(transactionId);
    }
}
