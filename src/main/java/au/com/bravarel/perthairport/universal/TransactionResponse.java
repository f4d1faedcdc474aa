/*
 * Holds the transaction id and booking request string read from a JSON map. Because the
 * constructor is package-private, code outside this package can create one only through fromJson.
 */
package au.com.bravarel.perthairport.universal;

import androidx.annotation.Nullable;

import java.util.Map;

import app.util.JsonPathReader;

public class TransactionResponse
{
    public final String transactionId;
    public final String bookingRequestString;

    TransactionResponse(String transactionId, String bookingRequestString)
    {
        this.transactionId = transactionId;
        this.bookingRequestString = bookingRequestString;
    }

    public static @Nullable TransactionResponse fromJson(Map<String, Object> jsonMap)
    {
        if(jsonMap == null)
            return null;

        // Reads the ID and BookingRequestString keys; a null map gives null rather than an empty
        // response.
        String transactionId = JsonPathReader.getString(jsonMap, "ID");
        String bookingRequestString = JsonPathReader.getString(jsonMap, "BookingRequestString");
        return new TransactionResponse(transactionId, bookingRequestString);
    }
}
