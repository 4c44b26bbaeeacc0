package android.padidar.madarsho.Network;

import com.google.gson.Gson;

import retrofit2.Response;

public class ErrorUtils {

    /**
     * Reads the error body of a non-2xx response. A body that is missing or not an error object
     * gives an error whose message is null.
     */
    public static APIError parseError(Response<?> response) {
        APIError error = null;
        try {
            error = new Gson().fromJson(response.errorBody().string(), APIError.class);
        } catch (Exception ignored) {
        }
        return error != null ? error : new APIError();
    }
}
