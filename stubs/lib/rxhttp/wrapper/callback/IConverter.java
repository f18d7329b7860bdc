// Stand-in for RxHttp's IConverter: turns response bodies into objects and objects into request bodies.
package rxhttp.wrapper.callback;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface IConverter {
    <T> T convert(ResponseBody body, Type type) throws IOException;

    RequestBody convert(Object value) throws IOException;
}
