// Stand-in for the SDK network library's call callback (obfuscated name kept).
package g.main;

import com.bytedance.retrofit2.Call;

public interface aem<T> {
    void a(Call<T> call, afg<T> response);

    void a(Call<T> call, Throwable t);
}
