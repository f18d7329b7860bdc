// Stand-in for RxHttp's AbstractParser: a Parser that knows its result type (mType), taken either
// from the constructor or from the type argument of an anonymous/concrete subclass, and converts
// successful response bodies with the converter installed by RxHttp.setConverter.
package rxhttp.wrapper.parse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.exception.HttpStatusCodeException;

public abstract class AbstractParser<T> implements Parser<T> {
    protected Type mType;

    /** Reads T from the subclass declaration, e.g. {@code object : ResponseParser<List<X>>() {}}. */
    protected AbstractParser() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalArgumentException(getClass() + " must give the parser's type argument");
        }
        mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public AbstractParser(Type type) {
        mType = type;
    }

    /** The body of a 2xx response; any other status throws HttpStatusCodeException. */
    protected static ResponseBody successBody(Response response) throws IOException {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) throw new HttpStatusCodeException(response);
        return body;
    }

    public <R> R convert(Response response, Type type) throws IOException {
        return RxHttpPlugins.getConverter().convert(successBody(response), type);
    }
}
