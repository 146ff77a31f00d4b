// Stand-in for the SDK network library's response: sX() the body, sV() the HTTP status.
package g.main;

import retrofit2.Response;

public record afg<T>(Response<T> response) {
    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public T sX() {
        return response.body();
    }

    public int sV() {
        return response.code();
    }
}
